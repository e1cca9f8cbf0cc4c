/*
 * Runs a network-check indicator of seven CircleView circles found in an activity's layout. A
 * handler starts scale animations from the centre circle outward, and the listeners on the
 * animations of circles 4 to 7 post the next step, so the ripple loops and counts each full sweep
 * against a limit. Text animations then either fade the circles out or show a not-available
 * message, and both paths report through BodyCheckNetworkViewListener.onHideView. The handler, the
 * listeners and the public methods share the isContinue, isStop and stopCheckNetwork flags and the
 * sweep counter. Set the listener before any sweep ends or any hide starts, because it is called
 * without a null check.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.utils.NetworkUtils;

public class BodyCheckNetworkView {
	private BodyCheckNetworkViewListener bodyCheckNetworkViewListener;
	private Activity parent_act = null;
	/**
	 * Milliseconds the chain sleeps before it posts each next ripple step, so one full sweep adds
	 * four waits of 100 ms.
	 */
	private int waitTime = 100;
	/**
	 * Message codes for progressHandler, one for each step the handler can run.
	 */
	private final int msg_play_scale_anim1 = 2001;
	private final int msg_play_scale_anim2 = 2002;
	private final int msg_play_scale_anim3 = 2003;
	private final int msg_play_scale_anim4 = 2004;
	private final int msg_play_alpha_anim = 2005;
	private final int msg_play_available_anim = 2006;
	private final int msg_play_not_available_anim = 2007;
	private final int msg_hide_network_view = 2008;
	/**
	 * Each chaining listener checks this before it posts the next step, so setting it to false
	 * lets the running animations finish but starts no new ones.
	 */
	private boolean isContinue = true;
	/**
	 * Only used to decide the isShowAnim value passed to onHideView after the fade.
	 */
	private boolean isStop = false;
	/**
	 * Number of sweeps before onReachLimit fires. The counter is incremented before the equality
	 * check, so it starts comparing at 1 and the default of 0 does not match.
	 */
	private int limit = 0;
	private int current_time = 0;
	public boolean beginCheckNetwork = false;
	/**
	 * Set true when the fade ends or the not-available text is shown, and never reset in this
	 * class.
	 */
	public boolean stopCheckNetwork = false;

	@SuppressLint("HandlerLeak")
	private final Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Step 1 starts only the centre circle (view 4). The later steps pair circles equally
			// far from it.
			case msg_play_scale_anim1:
				progressBarView4.startAnimation(scale_anim4);
				break;
			case msg_play_scale_anim2:
				progressBarView3.startAnimation(scale_anim3);
				progressBarView5.startAnimation(scale_anim5);
				break;
			case msg_play_scale_anim3:
				progressBarView2.startAnimation(scale_anim2);
				progressBarView6.startAnimation(scale_anim6);
				break;
			case msg_play_scale_anim4:
				progressBarView1.startAnimation(scale_anim1);
				progressBarView7.startAnimation(scale_anim7);
				break;
			// The fade leaves out circle 4, so the centre circle is not faded with the rest.
			case msg_play_alpha_anim:
				progressBarView1.startAnimation(alpha_anim);
				progressBarView2.startAnimation(alpha_anim);
				progressBarView3.startAnimation(alpha_anim);
				progressBarView5.startAnimation(alpha_anim);
				progressBarView6.startAnimation(alpha_anim);
				progressBarView7.startAnimation(alpha_anim);
				break;
			case msg_play_available_anim:
				bodycheck_network_available
						.startAnimation(network_available_anim);
				break;
			case msg_play_not_available_anim:
				bodycheck_network_not_available
						.startAnimation(network_not_available_anim);
				break;
			case msg_hide_network_view:
				// Reached only after the not-available text is shown. It reports the hide with no
				// animation and then falls through to default, which only breaks.
				bodyCheckNetworkViewListener.onHideView(
						BodyCheckNetworkView.this, false);
			default:
				break;
			}
		}
	};

	private CircleView progressBarView1 = null;
	private CircleView progressBarView2 = null;
	private CircleView progressBarView3 = null;
	private CircleView progressBarView4 = null;
	private CircleView progressBarView5 = null;
	private CircleView progressBarView6 = null;
	private CircleView progressBarView7 = null;

	private RelativeLayout bodycheck_network_view_layout = null;
	private TextView bodycheck_network_available = null;
	private TextView bodycheck_network_not_available = null;

	// Loading circles animate outward from the centre: 4, then 3/5, 2/6, 1/7, and repeat
	private Animation scale_anim1 = null;
	private Animation scale_anim2 = null;
	private Animation scale_anim3 = null;
	private Animation scale_anim4 = null;
	private Animation scale_anim5 = null;
	private Animation scale_anim6 = null;
	private Animation scale_anim7 = null;
	private Animation alpha_anim = null;
	private Animation network_available_anim = null;
	private Animation network_not_available_anim = null;

	/**
	 * Looks up the views in the activity, so the activity's content view must already hold these
	 * ids. Otherwise the fields stay null and later calls fail.
	 */
	public BodyCheckNetworkView(Activity parent_act) {
		this.parent_act = parent_act;
		progressBarView1 = ((CircleView) parent_act
				.findViewById(R.id.checkProgressBarView_1));
		progressBarView2 = ((CircleView) parent_act
				.findViewById(R.id.checkProgressBarView_2));
		progressBarView3 = ((CircleView) parent_act
				.findViewById(R.id.checkProgressBarView_3));
		progressBarView4 = ((CircleView) parent_act
				.findViewById(R.id.checkProgressBarView_4));
		progressBarView5 = ((CircleView) parent_act
				.findViewById(R.id.checkProgressBarView_5));
		progressBarView6 = ((CircleView) parent_act
				.findViewById(R.id.checkProgressBarView_6));
		progressBarView7 = ((CircleView) parent_act
				.findViewById(R.id.checkProgressBarView_7));

		bodycheck_network_view_layout = ((RelativeLayout) parent_act
				.findViewById(R.id.bodycheck_network_view_layout));
		bodycheck_network_available = ((TextView) parent_act
				.findViewById(R.id.bodycheck_network_available));
		bodycheck_network_not_available = ((TextView) parent_act
				.findViewById(R.id.bodycheck_network_not_available));

		// Each circle gets its own Animation from the same resource, so a listener fires only for
		// its own circle. Circles 1 to 3 need no listener because their partners 7, 6 and 5 drive
		// the chain.
		scale_anim1 = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_scale_anim);
		scale_anim2 = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_scale_anim);
		scale_anim3 = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_scale_anim);
		scale_anim4 = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_scale_anim);
		scale_anim4.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (isContinue) {
					// The next ring is posted about 100 ms after the centre starts scaling, so the
					// rings overlap and form a ripple instead of running one after another.
					waitForTime(waitTime);
					progressHandler.sendEmptyMessage(msg_play_scale_anim2);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		scale_anim5 = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_scale_anim);
		scale_anim5.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (isContinue) {
					waitForTime(waitTime);
					progressHandler.sendEmptyMessage(msg_play_scale_anim3);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		scale_anim6 = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_scale_anim);
		scale_anim6.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (isContinue) {
					waitForTime(waitTime);
					progressHandler.sendEmptyMessage(msg_play_scale_anim4);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		scale_anim7 = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_scale_anim);
		scale_anim7.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The end of circle 7 closes a sweep. For example, with limit 3 the third end
				// makes current_time 3, onReachLimit fires once, and the loop still goes on if
				// isContinue is true.
				current_time++;
				if (current_time == limit) {
					bodyCheckNetworkViewListener
							.onReachLimit(BodyCheckNetworkView.this);
				}
				if (isContinue) {
					waitForTime(waitTime);
					progressHandler.sendEmptyMessage(msg_play_scale_anim1);
				}
			}
		});

		alpha_anim = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.network_progress_bar_alpha_anim);
		alpha_anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Asks for an animated hide unless setStop(true) was called. It then hides the six
				// outer circles, leaves circle 4 unchanged, and clears every circle's animation.
				bodyCheckNetworkViewListener.onHideView(
						BodyCheckNetworkView.this, !isStop);
				showLoadingView(View.INVISIBLE, false);
				clearLoadingAnim();
				stopCheckNetwork = true;
			}
		});

		network_available_anim = AnimationUtils.loadAnimation(this.parent_act,
				R.anim.bodycheck_text_hide_anim);
		network_available_anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bodycheck_network_available.setVisibility(View.INVISIBLE);
				// Connectivity is checked again after the text hides. If the network is down by
				// then, no fade is posted and the circles keep cycling.
				if (NetworkUtils.isNetworkAvailable(parent_act)) {
					hideLoadingView();
				}
			}
		});
		network_not_available_anim = AnimationUtils.loadAnimation(
				this.parent_act, R.anim.bodycheck_text_display_anim);
		network_not_available_anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bodycheck_network_not_available.setVisibility(View.VISIBLE);
				stopCheckNetwork = true;
				// Tells the shared BodyCheckView instance, if one exists and its check animation
				// has begun, before the hide message is posted.
				if (BodyCheckView.bcv != null && BodyCheckView.bcv.isBeginBodyCheckAnim()) {
					BodyCheckView.bcv.handleNetworkProblem();
				}
				progressHandler.sendEmptyMessage(msg_hide_network_view);
			}
		});
	}

	/**
	 * Sleeps on the calling thread, which for the listeners is the thread that delivers animation
	 * callbacks. An interrupt only prints the stack trace and ends the wait early.
	 */
	private void waitForTime(int sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void changeLoadingViewColor(int color) {
		progressBarView1.changeColor(color);
		progressBarView2.changeColor(color);
		progressBarView3.changeColor(color);
		progressBarView4.changeColor(color);
		progressBarView5.changeColor(color);
		progressBarView6.changeColor(color);
		progressBarView7.changeColor(color);
	}

	public void clearLoadingAnim() {
		progressBarView1.clearAnimation();
		progressBarView2.clearAnimation();
		progressBarView3.clearAnimation();
		progressBarView4.clearAnimation();
		progressBarView5.clearAnimation();
		progressBarView6.clearAnimation();
		progressBarView7.clearAnimation();
	}

	public int getCurrent_time() {
		return current_time;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Posts the fade through the handler instead of starting it directly, so it runs on the
	 * handler's thread.
	 */
	public void hideLoadingView() {
		progressHandler.sendEmptyMessage(msg_play_alpha_anim);
	}

	public boolean isContinue() {
		return isContinue;
	}

	public boolean isStop() {
		return isStop;
	}

	public void playAvailableTxtAnim() {
		progressHandler.sendEmptyMessage(msg_play_available_anim);
	}

	/**
	 * Restarts a run: it resets the colour, shows all seven circles including the centre, hides
	 * the not-available text, clears the counter and re-enables chaining. isStop and
	 * stopCheckNetwork are left as they are.
	 */
	public void playLoadingAnim() {
		changeLoadingViewColor(parent_act.getResources()
				.getColor(R.color.bodycheck_progress_circle));
		showLoadingView(View.VISIBLE, true);
		bodycheck_network_not_available.setVisibility(View.INVISIBLE);
		isContinue = true;
		current_time = 0;
		progressHandler.sendEmptyMessage(msg_play_scale_anim1);
	}

	public void playNotAvailableTxtAnim() {
		progressHandler.sendEmptyMessage(msg_play_not_available_anim);
	}

	public void setBodyCheckNetworkViewListener(
			BodyCheckNetworkViewListener bodyCheckNetworkViewListener) {
		this.bodyCheckNetworkViewListener = bodyCheckNetworkViewListener;
	}

	public void setContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	/**
	 * onReachLimit fires only when the counter equals limit. A value at or above limit skips it
	 * for this run.
	 */
	public void setCurrent_time(int current_time) {
		this.current_time = current_time;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Sets visibility on the layout and the available text only, not on the not-available text.
	 */
	public void setNetworkCtrlVisibility(int visibility) {
		bodycheck_network_view_layout.setVisibility(visibility);
		bodycheck_network_available.setVisibility(visibility);
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * Passing false for isShowFourth leaves circle 4's visibility unchanged, as the fade-end path
	 * does.
	 */
	public void showLoadingView(int visibility, boolean isShowFourth) {
		progressBarView1.setVisibility(visibility);
		progressBarView2.setVisibility(visibility);
		progressBarView3.setVisibility(visibility);
		progressBarView5.setVisibility(visibility);
		progressBarView6.setVisibility(visibility);
		progressBarView7.setVisibility(visibility);
		if (isShowFourth) {
			progressBarView4.setVisibility(visibility);
		}
	}

	/**
	 * onHideView receives true after a fade unless stopped, and false on the not-available path.
	 * onReachLimit fires once when the sweep count reaches the limit.
	 */
	public interface BodyCheckNetworkViewListener {
		public void onHideView(BodyCheckNetworkView bcnv, boolean isShowAnim);

		public abstract void onReachLimit(BodyCheckNetworkView bcnv);
	}
}
