/*
 * Drives the check screen's animation: seven circle views spin in a wave that starts at the center
 * circle and moves outward in pairs, and it repeats until running is cleared, while two text views
 * show whether the network is reachable. Every step passes through the handler: a public method or
 * an animation callback posts a message code, and handleMessage starts the matching animation,
 * whose listener posts the next code. Callers must call setListener before start, since the
 * listener is called without a null check, and can call setTotalSteps to get onProgressDone after
 * that many full waves. The run ends in one of two ways: hideNetworkAvailable leads to
 * fadeOutCircles and then onResult with the negated error flag, and showNetworkUnavailable ends
 * with onResult(false).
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.utils.NetworkUtils;

public class BodyCheckAnimator {
    /**
     * onResult gets true only from the fade path when no network error was set, and false from the
     * unavailable path; onProgressDone fires when completedSteps first equals totalSteps.
     */
    public interface BodyCheckListener {
        public void onResult(BodyCheckAnimator animator, boolean hasResult);
        public void onProgressDone(BodyCheckAnimator animator);
    }

    private BodyCheckListener listener;
    private Activity activity = null;
    /**
     * Pause in milliseconds that each chaining callback takes before it posts the next wave step,
     * which sets the gap between the pairs of circles.
     */
    private int frameDelayMs = 100;
    /**
     * Message codes read by handleMessage; the four spin codes form one wave from circle 4
     * outward, and the rest handle the ending.
     */
    private final int msgSpinStart = 2001;
    private final int msgSpinSecond = 2002;
    private final int msgSpinThird = 2003;
    private final int msgSpinFourth = 2004;
    private final int msgFadeAll = 2005;
    /**
     * Runs textHideAnim on the available text; it does not show anything.
     */
    private final int msgShowAvailable = 2006;
    private final int msgShowUnavailable = 2007;
    private final int msgComplete = 2008;

    /**
     * Every chaining callback checks this before posting, so setRunning(false) lets the step
     * already started play but posts no further code; start sets it back to true.
     */
    private boolean running = true;
    /**
     * Set through setNetworkError and read only when the fade ends, where its negation goes to
     * onResult.
     */
    private boolean hasNetworkError = false;
    /**
     * completedSteps counts the ends of spinAnim7, one per full wave, and start resets it to 0;
     * with the default totalSteps of 0 the equality never holds, so onProgressDone never fires,
     * and with 3 it fires once, at the third wave.
     */
    private int totalSteps = 0;
    private int completedSteps = 0;
    public boolean started = false;
    /**
     * Set true by the fade end and by the end of the unavailable text; start does not reset it.
     */
    public boolean completed = false;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSpinStart:
                    // Step one: only the center circle.
                    circleView4.startAnimation(spinAnim4);
                    break;
                case msgSpinSecond:
                    // Step two starts circles 3 and 5.
                    circleView3.startAnimation(spinAnim3);
                    circleView5.startAnimation(spinAnim5);
                    break;
                case msgSpinThird:
                    circleView2.startAnimation(spinAnim2);
                    circleView6.startAnimation(spinAnim6);
                    break;
                case msgSpinFourth:
                    // Last step; the end of spinAnim7 restarts the wave.
                    circleView1.startAnimation(spinAnim1);
                    circleView7.startAnimation(spinAnim7);
                    break;
                case msgFadeAll:
                    // Circle 4 is left out, so the center stays on screen; one shared Animation
                    // instance runs on all six views.
                    circleView1.startAnimation(fadeAllAnim);
                    circleView2.startAnimation(fadeAllAnim);
                    circleView3.startAnimation(fadeAllAnim);
                    circleView5.startAnimation(fadeAllAnim);
                    circleView6.startAnimation(fadeAllAnim);
                    circleView7.startAnimation(fadeAllAnim);
                    break;
                case msgShowAvailable:
                    networkAvailableText.startAnimation(textHideAnim);
                    break;
                case msgShowUnavailable:
                    networkUnavailableText.startAnimation(textDisplayAnim);
                    break;
                case msgComplete:
                    // Reached after the unavailable text has appeared; reports no result.
                    listener.onResult(BodyCheckAnimator.this, false);
                    break;
            }
        }
    };

    private CircleView circleView1;
    private CircleView circleView2;
    private CircleView circleView3;
    private CircleView circleView4;
    private CircleView circleView5;
    private CircleView circleView6;
    private CircleView circleView7;

    private RelativeLayout networkLayout;
    private TextView networkAvailableText;
    private TextView networkUnavailableText;

    private Animation spinAnim1;
    private Animation spinAnim2;
    private Animation spinAnim3;
    private Animation spinAnim4;
    private Animation spinAnim5;
    private Animation spinAnim6;
    private Animation spinAnim7;
    private Animation fadeAllAnim;
    private Animation textHideAnim;
    private Animation textDisplayAnim;

    /**
     * Blocks the calling thread for periodMs; if interrupted, the stack trace is printed, the
     * sleep ends early and the caller carries on.
     */
    private void sleepFor(int periodMs) {
        try {
            Thread.sleep(periodMs);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Looks views up in the activity's current layout, so its content view must already be set;
     * each circle gets its own loaded Animation so that each can carry a different listener.
     */
    public BodyCheckAnimator(Activity activity) {
        super();
        
        this.activity = activity;

        this.circleView1 = (CircleView) activity.findViewById(R.id.checkProgressBarView_1);
        this.circleView2 = (CircleView) activity.findViewById(R.id.checkProgressBarView_2);
        this.circleView3 = (CircleView) activity.findViewById(R.id.checkProgressBarView_3);
        this.circleView4 = (CircleView) activity.findViewById(R.id.checkProgressBarView_4);
        this.circleView5 = (CircleView) activity.findViewById(R.id.checkProgressBarView_5);
        this.circleView6 = (CircleView) activity.findViewById(R.id.checkProgressBarView_6);
        this.circleView7 = (CircleView) activity.findViewById(R.id.checkProgressBarView_7);
        
        this.networkLayout = (RelativeLayout) activity.findViewById(R.id.bodycheck_network_view_layout);
        this.networkAvailableText = (TextView) activity.findViewById(R.id.bodycheck_network_available);
        this.networkUnavailableText = (TextView) activity.findViewById(R.id.bodycheck_network_not_available);
        
        // spinAnim1 to spinAnim3 have no listener; spinAnim4, 5 and 6 each post the next step when
        // they start, and spinAnim7 closes the wave when it ends.
        this.spinAnim1 = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_scale_anim);
        this.spinAnim2 = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_scale_anim);
        this.spinAnim3 = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_scale_anim);
        this.spinAnim4 = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_scale_anim);
        this.spinAnim4.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationStart(Animation animation) {
                // The chain moves on at the start, not the end, so the next pair begins while this
                // one is still playing, offset by frameDelayMs.
                if (running) {
                    sleepFor(frameDelayMs);
                    handler.sendEmptyMessage(msgSpinSecond);
                }
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        
        this.spinAnim5 = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_scale_anim);
        this.spinAnim5.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (running) {
                    sleepFor(frameDelayMs);
                    handler.sendEmptyMessage(msgSpinThird);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        
        this.spinAnim6 = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_scale_anim);
        this.spinAnim6.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (running) {
                    sleepFor(frameDelayMs);
                    handler.sendEmptyMessage(msgSpinFourth);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        
        this.spinAnim7 = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_scale_anim);
        this.spinAnim7.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With an equality test, onProgressDone fires only once per start, when the count
                // first reaches totalSteps.
                completedSteps++;
                if (completedSteps == totalSteps)
                    listener.onProgressDone(BodyCheckAnimator.this);

                // The only place the wave repeats; it goes back to the center circle.
                if (running) {
                    sleepFor(frameDelayMs);
                    handler.sendEmptyMessage(msgSpinStart);
                }
            }
        });
        
        this.fadeAllAnim = AnimationUtils.loadAnimation(this.activity, R.anim.network_progress_bar_alpha_anim);
        this.fadeAllAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onResult(BodyCheckAnimator.this, !hasNetworkError);
                // Hides the six outer circles only; the center keeps its visibility.
                setCircleVisibility(View.INVISIBLE, false);
                clearCircleAnimations();
                completed = true;
            }
        });
        
        this.textHideAnim = AnimationUtils.loadAnimation(this.activity, R.anim.bodycheck_text_hide_anim);
        this.textHideAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                networkAvailableText.setVisibility(View.INVISIBLE);
                // The circles fade only if the device reports a connection at this moment;
                // otherwise nothing here stops the wave, which keeps looping while running is
                // true.
                if (NetworkUtils.isNetworkAvailable(activity))
                    fadeOutCircles();
            }
        });
        
        this.textDisplayAnim = AnimationUtils.loadAnimation(this.activity, R.anim.bodycheck_text_display_anim);
        this.textDisplayAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                networkUnavailableText.setVisibility(View.VISIBLE);

                completed = true;
                // BodyCheckThread is told only when its instance exists and detection has begun.
                if (BodyCheckThread.instance != null && BodyCheckThread.instance.isDetectionBegun())
                    BodyCheckThread.instance.showNetworkError();

                // Posted rather than called directly, so onResult runs on the handler after this
                // callback returns.
                handler.sendEmptyMessage(msgComplete);
            }
        });
    }

    /**
     * Can restart after setRunning(false): it resets running and completedSteps but leaves
     * completed and hasNetworkError as they were.
     */
    public void start() {
        this.setProgressColor(this.activity.getResources().getColor(R.color.bodycheck_progress_circle));

        // make all visible
        this.setCircleVisibility(View.VISIBLE, true);
        // Hides any unavailable text left from an earlier run.
        this.networkUnavailableText.setVisibility(View.INVISIBLE);

        // remove interruption
        this.running = true;
        
        // loop spin
        this.completedSteps = 0;
        this.handler.sendEmptyMessage(msgSpinStart);
    }

    /**
     * Changes the container and the available text together; the unavailable text is handled only
     * by start and its own animation.
     */
    public void setNetworkVisibility(int visibility) {
        this.networkLayout.setVisibility(visibility);
        this.networkAvailableText.setVisibility(visibility);
    }
    
    /**
     * Circle 4 is the center; passing false leaves it alone, which the fade end relies on to keep
     * it shown.
     */
    public void setCircleVisibility(int visibility, boolean includingCenter) {
        
        this.circleView1.setVisibility(visibility);
        this.circleView2.setVisibility(visibility);
        this.circleView3.setVisibility(visibility);
        this.circleView5.setVisibility(visibility);
        this.circleView6.setVisibility(visibility);
        this.circleView7.setVisibility(visibility);
        if (includingCenter) 
            this.circleView4.setVisibility(visibility);

    }

    public void setListener(BodyCheckListener l) {
        this.listener = l;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Posts rather than starting the fade here, so the animation starts on the handler's thread.
     */
    public void fadeOutCircles() {
        this.handler.sendEmptyMessage(msgFadeAll);
    }

    /**
     * Colors all seven circles, the center included; start passes the progress circle color
     * resource.
     */
    public void setProgressColor(int color) {
        this.circleView1.setCircleColor(color);
        this.circleView2.setCircleColor(color);
        this.circleView3.setCircleColor(color);
        this.circleView4.setCircleColor(color);
        this.circleView5.setCircleColor(color);
        this.circleView6.setCircleColor(color);
        this.circleView7.setCircleColor(color);
    }

    public void setNetworkError(boolean hasError) {
        this.hasNetworkError = hasError;
    }
    
    /**
     * Once the hide animation ends and the network is reachable, this leads to fadeOutCircles and
     * then onResult.
     */
    public void hideNetworkAvailable() {
        this.handler.sendEmptyMessage(msgShowAvailable);
    }
    
    public void setTotalSteps(int total) {
        this.totalSteps = total;
    }
    
    /**
     * Leads to completed being set, a BodyCheckThread notice if detection has begun, and
     * onResult(false).
     */
    public void showNetworkUnavailable() {
        this.handler.sendEmptyMessage(msgShowUnavailable);
    }
    
    /**
     * Stops the animations on all seven circles, the center included; the fade end calls it after
     * hiding the outer circles.
     */
    public void clearCircleAnimations() {
        this.circleView1.clearAnimation();
        this.circleView2.clearAnimation();
        this.circleView3.clearAnimation();
        this.circleView4.clearAnimation();
        this.circleView5.clearAnimation();
        this.circleView6.clearAnimation();
        this.circleView7.clearAnimation();
    }
    
}
