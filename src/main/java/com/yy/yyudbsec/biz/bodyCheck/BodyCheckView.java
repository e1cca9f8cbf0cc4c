/*
 * Drives an animated account-check screen: it binds score, status, progress and result views,
 * steps through eight check items on a worker thread, and lowers the shown score by each item's
 * deduction one point at a time. The worker in run() never touches views itself; it posts numbered
 * messages to bodyCheckMsgHandler, which applies them in posting order. The expected order of
 * calls is: initBodyCheckView binds views and builds the item list; updateBccList fills each
 * item's result from JSON; playMidCircleAnim starts a chain of intro animations that ends by
 * calling the listener's onRequest; then run() performs the check. The worker and the handler
 * share flags (pause, stop, hasBodyCheck, networkAvailble) and current_score. On timeout or
 * network loss the screen switches to a network panel, and once a connection returns the listener
 * is asked to restart.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.report.HiidoUtil;
import com.yy.yyudbsec.report.ReportAction;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.ToastEx;
import com.yy.yyudbsec.widget.LedProgressBar;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * run() performs one check and exits, so a Java Thread object can be started only once; a later
 * check needs a new instance or a direct call to run().
 */
public class BodyCheckView extends Thread {


  /**
   * Both callbacks run on the handler's thread. onRequest fires from the play-progress message at
   * the end of the intro animations, and restart fires from the restart message. The listener must
   * be set before either message arrives.
   */
  public interface BodyCheckViewListener{
    public void onRequest();
    public void restart();
  }


  /**
   * Length of the sleep at the end of each outer pass of run(), and the amount each pass takes off
   * bodyCheckTimeleft.
   */
  private static final int bodyCheckContentTime = 500;
  /**
   * The sleep follows every item, the last one included, so eight items add 8 × 500 = 4000 ms on
   * top of the score animation.
   */
  private static final int bodyCheckTime = 500;/*每一项的体检时间*/
  /**
   * Counted in passes of 500 ms: 15000 / 500 = 30 passes while networkAvailble is true before the
   * network panel is forced. A whole check pass counts as only one step.
   */
  private static final int bodyCheckTimeout = 15000;/*体检的超时时间*/
  /**
   * run() waits this long before posting the restart message. It enters this wait when the network
   * is up again after networkAvailble was cleared.
   */
  private static final int bodyCheckRestartTime = 10000;/*体检超时以后会提示网络重新连接*/

  /**
   * Message codes for bodyCheckMsgHandler; they only need to be distinct within that switch.
   */
  private final int msg_bodycheck_network_not_available = 1001;
  private final int msg_bodycheck_begin = 1002;
  private final int msg_bodycheck_update_score = 1003;
  private final int msg_bodycheck_update_progress = 1004;
  private final int msg_bodycheck_finish = 1005;
  private final int msg_bodycheck_display_btn = 1006;
  private final int msg_bodycheck_play_progress = 1007;
  private final int msg_bodycheck_stop_progress = 1008;
  private final int msg_bodycheck_display_progress = 1009;
  private final int msg_bodycheck_hide_progress = 1010;
  private final int msg_bodycheck_display_result = 1011;
  private final int msg_bodycheck_hide_result = 1012;
  private final int msg_bodycheck_restart = 1013;

  /**
   * The score starts at 100 and only goes down, clamped at 0 by updateScoreSmooth.
   */
  private static final int initial_score = 100;
  private int current_score = initial_score;

  /**
   * Time per one-point score step: a 20-point deduction takes 20 × 80 = 1600 ms.
   */
  private final int scoreChangeTime = 80;
  /**
   * Delay on the worker thread before the result text gives way to the strengthen button when the
   * final score is below 100.
   */
  private final int displayBtnTime = 2000;


  /**
   * Shared instance created when the class loads. The strengthen button treats a null value here
   * as an expired result.
   */
  public static BodyCheckView bcv = new BodyCheckView();
  private Activity parent_act = null;
  private TextView scoreText = null;
  private TextView statusText = null;
  private TextView progressText = null;
  private TextView progressResultText = null;
  private Button btn_strengthen = null;
  private ImageView mid_circle = null;
  private ImageView outter_circle = null;
  private ImageView inner_circle = null;
  private ImageView progressResultIcon = null;
  private ImageView progressBar = null;
  private LedProgressBar progressBarLed = null;
  private RelativeLayout progressBarLayout = null;
  private RelativeLayout body_check_score_layout = null;
  private RelativeLayout body_check_progress_layout = null;
  private RelativeLayout body_check_progress_result_layout = null;
  private RelativeLayout bodycheck_network_not_available_layout = null;
  private RelativeLayout body_check_view = null;
  private TextView bodycheck_network_not_available_text = null;


  private String msg_context = null;
  private LinkedList<AbstractBodyCheckContent> bcc_list = null;

  private BodyCheckViewListener bodyCheckViewListener = null;

  /**
   * When true, run()'s loop ends. It is set right after the last item is processed.
   */
  private boolean hasBodyCheck = false;/*是否进行了体检操作*/
  private boolean beginBodyCheck = false;/*是否体检功能开启*/
  private boolean pauseBodyCheck = false;/*是否体检暂停*/
  private boolean stopBodyCheck = false;/*体检停止，退出体检时使用*/
  /**
   * Set only when updateBccList(String, String) parses without a JSONException. It lets the
   * network-failure message clear the pause flag.
   */
  private boolean hasNewData = false;
  /**
   * Set when the intro chain starts and cleared by the finish message.
   */
  private boolean beginBodyCheckAnim = false;
  /**
   * These animations are static, so they are loaded once and reused by every initBodyCheckView
   * call. Their listeners are attached again on each call, and setAnimationListener replaces the
   * previous listener, so the chain always drives the views bound by the latest call.
   */
  private static Animation mid_circle_scale_anim = null;
  private static Animation outter_circle_alpha_anim = null;
  private static Animation inner_circle_scale_anim = null;
  private static Animation score_anim = null;
  private static Animation progress_bar_anim = null;
  private static Animation progress_text_display_anim = null;
  private static Animation progress_text_hide_anim = null;
  private static Animation result_text_display_anim = null;
  private static Animation result_text_hide_anim = null;
  private static Animation result_icon_display_anim = null;
  private static Animation result_icon_hide_anim = null;
  private static Animation btn_strengthen_display_anim = null;


  /**
   * These record that stopProgress or hideProgress has already run, so the finish message does not
   * repeat them. Both are cleared at the start of run() and at the end of the finish message.
   */
  private static boolean sProgressStop = false;
  private static boolean sProgressHide = false;

  private String username = null;

  /**
   * Start time in milliseconds, set outside the code shown here. run() reports the elapsed seconds
   * measured from it.
   */
  public static long beginTime = 0;

  public boolean isBeginBodyCheckAnim() {
    return beginBodyCheckAnim;
  }

  public void setBeginBodyCheckAnim(boolean beginBodyCheckAnim) {
    this.beginBodyCheckAnim = beginBodyCheckAnim;
  }

  public boolean isPauseBodyCheck() {
    return pauseBodyCheck;
  }

  public void setPauseBodyCheck(boolean pauseBodyCheck) {
    this.pauseBodyCheck = pauseBodyCheck;
  }

  /**
   * Cleared by the network-not-available message on the handler's thread and never set back to
   * true here. Once it is false, run() stops counting the timeout and, as soon as a connection is
   * seen again, waits and asks for a restart.
   */
  private boolean networkAvailble = true;

  public boolean isBeginBodyCheck() {
    return beginBodyCheck;
  }

  public void setBeginBodyCheck(boolean beginBodyCheck) {
    this.beginBodyCheck = beginBodyCheck;
  }

  public boolean isStopBodyCheck() {
    return stopBodyCheck;
  }

  public void setStopBodyCheck(boolean stopBodyCheck) {
    this.stopBodyCheck = stopBodyCheck;
  }

  public boolean isHasBodyCheck() {
    return hasBodyCheck;
  }

  public void setHasBodyCheck(boolean hasBodyCheck) {
    this.hasBodyCheck = hasBodyCheck;
  }

  public void setBodyCheckViewListener(BodyCheckViewListener bodyCheckViewListener) {
    this.bodyCheckViewListener = bodyCheckViewListener;
  }

  /**
   * Remaining timeout budget, reset to 15000 at the start of run().
   */
  private int bodyCheckTimeleft = bodyCheckTimeout;

  public int getInitial_score() {
    return initial_score;
  }

  /**
   * Posts a message instead of switching layouts directly, so it can be called from the worker. It
   * may be posted several times before the handler clears networkAvailble.
   */
  public void handleNetworkProblem(){
    bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_network_not_available);
  }

  public int getCurrent_score() {
    return current_score;
  }

  public void setCurrent_score(int current_score) {
    this.current_score = current_score;
  }

  /**
   * The root view's context must be an Activity. This method resets the score display to 100 with
   * matching LED colours, hides the button, wires the animation chain and rebuilds the item list.
   * playMidCircleAnim and run() dereference these fields, so this must run before them.
   */
  public void initBodyCheckView(View view) {
    parent_act = (Activity) view.getContext();
    scoreText = (TextView) view.findViewById(R.id.bodycheck_score);
    statusText = (TextView) view.findViewById(R.id.bodycheck_status);
    progressText = (TextView) view.findViewById(R.id.bodycheck_progress);
    progressResultText = (TextView) view.findViewById(R.id.bodycheck_progress_result);
    statusText.setText(R.string.bodycheck_status_in_progress);
    progressText.setText(null);
    scoreText.setText(String.valueOf(initial_score));
    scoreText.setTextColor(BodyCheckColorUtil.getScoreColorFix(parent_act, initial_score));
    current_score = initial_score;
    btn_strengthen = (Button) view.findViewById(R.id.btn_strengthen);
    btn_strengthen.setVisibility(View.INVISIBLE);
    btn_strengthen.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        HiidoUtil.statEvent(ReportAction.ACTION_strengthen_button_click);
        // With no shared instance there is nothing to show, so it shows a toast and broadcasts a
        // request for a new check instead of opening the result page.
        if (bcv == null) {
          ToastEx.show("体检结果已过期，将重新体检");
          Intent intent = new Intent("yy.intent.action.START_BODY_CHECK");
          LocalBroadcastManager.getInstance(GalneDexApplication.sContext).
              sendBroadcast(intent);
        } else {
          Intent intent = new Intent(
              parent_act,
              BodyCheckResultActivity.class);
          // The extra carries the click time in milliseconds.
          intent.putExtra("firstpage_to_strengthen_page",
              System.currentTimeMillis());
          parent_act.startActivity(intent);
        }
      }
    });

    mid_circle = (ImageView) view.findViewById(R.id.body_check_mid_circle);
    outter_circle = (ImageView) view.findViewById(R.id.body_check_outter_circle);
    inner_circle = (ImageView) view.findViewById(R.id.body_check_inner_circle);
    progressResultIcon = (ImageView) view.findViewById(R.id.bodycheck_progress_result_icon);
    progressBar = (ImageView) view.findViewById(R.id.bodycheck_progress_bar);
    progressBarLayout = (RelativeLayout) view.findViewById(R.id.body_check_mid_circle_layout);
    progressBarLed = (LedProgressBar) view.findViewById(R.id.bodycheck_progress_bar_led);
    int[] progressBarLedBg = BodyCheckColorUtil.getProgressBarLedBgFix(initial_score);
    progressBarLed.changeColor(
        progressBarLedBg[0],
        progressBarLedBg[1],
        progressBarLedBg[2]);
    body_check_view = (RelativeLayout) view.findViewById(R.id.rl_bodycheck_view);
    body_check_score_layout = (RelativeLayout) view.findViewById(R.id.body_check_score_layout);
    body_check_progress_layout = (RelativeLayout) view.findViewById(R.id.body_check_progress_layout);
    body_check_progress_result_layout = (RelativeLayout) view.findViewById(R.id.body_check_progress_result_layout);

    bodycheck_network_not_available_layout = (RelativeLayout) view.findViewById(R.id.bodycheck_network_not_available_layout);
    bodycheck_network_not_available_text = (TextView) view.findViewById(R.id.bodycheck_network_not_available_text);

    // Intro chain: the mid circle ends, the outer circle fades, the inner circle scales, then the
    // score appears, and finally a play-progress message is posted. Each step makes its own view
    // visible when its animation ends, before starting the next one.
    if (mid_circle_scale_anim == null)
      mid_circle_scale_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_mid_circle_anim);
    mid_circle_scale_anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        mid_circle.setVisibility(View.VISIBLE);
        outter_circle.startAnimation(outter_circle_alpha_anim);
      }
    });
    if (outter_circle_alpha_anim == null)
      outter_circle_alpha_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_outter_circle_anim);
    outter_circle_alpha_anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        outter_circle.setVisibility(View.VISIBLE);
        progressBarLed.setVisibility(View.VISIBLE);
        inner_circle.startAnimation(inner_circle_scale_anim);
      }
    });
    if (inner_circle_scale_anim == null)
      inner_circle_scale_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_inner_circle_anim);
    inner_circle_scale_anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        inner_circle.setVisibility(View.VISIBLE);
        scoreText.startAnimation(score_anim);
      }
    });
    if (score_anim == null)
      score_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_score_anim);
    score_anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        scoreText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_play_progress);
      }
    });
    // The linear interpolator makes the progress animation run at a constant rate instead of the
    // default easing.
    if (progress_bar_anim == null) {
      progress_bar_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_progress_bar_anim);
      LinearInterpolator lin = new LinearInterpolator();
      progress_bar_anim.setInterpolator(lin);
    }
    if (progress_text_display_anim == null)
      progress_text_display_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_text_display_anim);
    if (progress_text_hide_anim == null)
      progress_text_hide_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_text_hide_anim);
    // Marks the text INVISIBLE when the fade ends, so it stays hidden after the animation.
    progress_text_hide_anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        progressText.setVisibility(View.INVISIBLE);
      }
    });
    // The result icon, result text and button load the same resource into separate Animation
    // objects. Each can then run at the same time, and each hide animation carries its own end
    // listener.
    if (result_text_display_anim == null)
      result_text_display_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_text_display_anim);
    if (result_text_hide_anim == null)
      result_text_hide_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_text_hide_anim);
    result_text_hide_anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        progressResultText.setVisibility(View.INVISIBLE);
      }
    });
    if (result_icon_display_anim == null)
      result_icon_display_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_text_display_anim);
    if (result_icon_hide_anim == null)
      result_icon_hide_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_text_hide_anim);
    result_icon_hide_anim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation arg0) {
      }

      @Override
      public void onAnimationRepeat(Animation arg0) {
      }

      @Override
      public void onAnimationEnd(Animation arg0) {
        progressResultIcon.setVisibility(View.INVISIBLE);
      }
    });
    if (btn_strengthen_display_anim == null)
      btn_strengthen_display_anim = AnimationUtils.loadAnimation(parent_act, R.anim.bodycheck_text_display_anim);

    // The list is rebuilt so the items hold the current Activity. Any results written by
    // updateBccList before this call are discarded.
    initBccList();
  }

  /**
   * The null checks allow this to be called before initBodyCheckView. The result icon and text are
   * always hidden, whatever the argument.
   */
  public void setScoreCtrlVisibility(int visability) {
    if (progressResultIcon != null)
      progressResultIcon.setVisibility(View.INVISIBLE);
    if (progressResultText != null)
      progressResultText.setVisibility(View.INVISIBLE);
    if (mid_circle != null)
      mid_circle.setVisibility(visability);
    if (outter_circle != null)
      outter_circle.setVisibility(visability);
    if (inner_circle != null)
      inner_circle.setVisibility(visability);
    if (scoreText != null)
      scoreText.setVisibility(visability);
    if (statusText != null)
      statusText.setVisibility(visability);
    if (progressBar != null)
      progressBar.setVisibility(visability);
    if (progressBarLed != null)
      progressBarLed.setVisibility(visability);
  }

  public String getMsg_context() {
    return msg_context;
  }

  public void setMsg_context(String msg_context) {
    this.msg_context = msg_context;
  }

  public LinkedList<AbstractBodyCheckContent> getBcc_list() {
    return bcc_list;
  }

  public void setBcc_list(LinkedList<AbstractBodyCheckContent> bcc_list) {
    this.bcc_list = bcc_list;
  }

  /**
   * Eight items in a fixed order, each given its own index. updateBccList writes to these
   * positions by index, so the order must stay as it is.
   */
  private void initBccList() {
    bcc_list = new LinkedList<AbstractBodyCheckContent>();
    bcc_list.add(new BccPhoneBinding(parent_act, 0));
    bcc_list.add(new BccEmailBinding(parent_act, 1));
    bcc_list.add(new BccPwdSafe(parent_act, 2));
    bcc_list.add(new BccLoginProtect(parent_act, 3));
    bcc_list.add(new BccBehaviorLog(parent_act, 4));
    bcc_list.add(new BccLoginLog(parent_act, 5));
    bcc_list.add(new BccPaymentLog(parent_act, 6));
    bcc_list.add(new BccConsumptionLog(parent_act, 7));
  }

  /**
   * true shows only the network panel; false hides the panel and restores the score, progress and
   * result layouts.
   */
  public void setLayoutVisibility(boolean networkunavaible) {
    if (networkunavaible) {
      body_check_score_layout.setVisibility(View.INVISIBLE);
      body_check_progress_layout.setVisibility(View.INVISIBLE);
      body_check_progress_result_layout.setVisibility(View.INVISIBLE);

      bodycheck_network_not_available_layout.setVisibility(View.VISIBLE);
      bodycheck_network_not_available_text.setVisibility(View.VISIBLE);

    } else {
      bodycheck_network_not_available_layout.setVisibility(View.INVISIBLE);
      bodycheck_network_not_available_text.setVisibility(View.INVISIBLE);
      body_check_score_layout.setVisibility(View.VISIBLE);
      body_check_progress_layout.setVisibility(View.VISIBLE);
      body_check_progress_result_layout.setVisibility(View.VISIBLE);

    }
  }

  /**
   * Redraws the result area for a score without animation. Exactly 100 shows the tick and safe
   * text with no button; 90–99 shows a green-styled button, 50–89 orange, and anything lower red.
   * For example, 72 gives the orange style.
   */
  private void updateCheckResultStr(int score) {
    if (score == 100) {
      btn_strengthen.setVisibility(View.INVISIBLE);
      progressResultIcon.setImageResource(R.drawable.icon_right);
      progressResultIcon.setVisibility(View.VISIBLE);
      progressResultText.setText(R.string.bodycheck_finish_safe);
      progressResultText.setTextColor(parent_act.getResources().getColor(R.color.bodycheck_score_green));
      progressResultText.setVisibility(View.VISIBLE);
    } else if (score < 100 && score >= 90) {
      btn_strengthen.setVisibility(View.VISIBLE);
      btn_strengthen.setTextAppearance(parent_act, R.style.bodycheck_btn_strengthen_green);
    } else if (score < 90 && score >= 50) {
      btn_strengthen.setVisibility(View.VISIBLE);
      btn_strengthen.setTextAppearance(parent_act, R.style.bodycheck_btn_strengthen_orange);
    } else {
      btn_strengthen.setVisibility(View.VISIBLE);
      btn_strengthen.setTextAppearance(parent_act, R.style.bodycheck_btn_strengthen_red);
    }
  }

  /**
   * Animated counterpart used by the finish message. It picks the icon and text by the same bands,
   * recolours the score text and LED with the Fix colour variants, and then posts display-result
   * so the fade-in starts after these settings. For example, 95 gives the tick icon with the
   * not-safe text in green.
   */
  private void setCheckResultStr(int score) {
    if (score == 100) {
      btn_strengthen.setVisibility(View.INVISIBLE);
      progressResultIcon.setImageResource(R.drawable.icon_right);
      progressResultText.setText(R.string.bodycheck_finish_safe);
      progressResultText.setTextColor(parent_act.getResources().getColor(R.color.bodycheck_score_green));
    } else if (score < 100 && score >= 90) {
      progressResultIcon.setImageResource(R.drawable.icon_right);
      progressResultText.setText(R.string.bodycheck_finish_not_safe);
      progressResultText.setTextColor(parent_act.getResources().getColor(R.color.bodycheck_score_green));
    } else if (score < 90 && score >= 50) {
      progressResultIcon.setImageResource(R.drawable.icon_info);
      progressResultText.setText(R.string.bodycheck_finish_need_strengthen);
      progressResultText.setTextColor(parent_act.getResources().getColor(R.color.bodycheck_score_orange));
    } else {
      progressResultIcon.setImageResource(R.drawable.icon_thunder);
      progressResultText.setText(R.string.bodycheck_finish_danger);
      progressResultText.setTextColor(parent_act.getResources().getColor(R.color.bodycheck_score_red));
    }
    scoreText.setTextColor(BodyCheckColorUtil.getScoreColorFix(parent_act, score));
    int[] progressBarLedBg = BodyCheckColorUtil.getProgressBarLedBgFix(score);
    progressBarLed.changeColor(
        progressBarLedBg[0],
        progressBarLedBg[1],
        progressBarLedBg[2]);

    bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_display_result);
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Handler() binds to the Looper of the thread that constructs this object. Every case touches
   * views, so that thread must be the main thread. Messages posted by the worker run in the order
   * they were posted.
   */
  @SuppressLint("HandlerLeak")
  private final Handler bodyCheckMsgHandler = new Handler() {

    private void hideProgress() {
      progressText.startAnimation(progress_text_hide_anim);
      sProgressHide = true;
    }

    // Hides the bar, cancels the layout animation and stops the LED. The flag lets the finish
    // message skip doing this twice.
    private void stopProgress() {
      progressBar.setVisibility(View.INVISIBLE);
      progressBarLayout.clearAnimation();
      progressBarLed.stopLedProgress(true);
      sProgressStop = true;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // The stop-progress message is queued behind this one rather than run inline. Pause is
        // cleared only when parsed data has already arrived.
        case msg_bodycheck_network_not_available: {
          setLayoutVisibility(true);
          bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_stop_progress);
          if (hasNewData)
            setPauseBodyCheck(false);
          networkAvailble = false;
          break;
        }
        // Restores the normal layout and resets both the display and current_score to 100. It is
        // also posted after a stop, which returns the screen to its starting state.
        case msg_bodycheck_begin: {
          setLayoutVisibility(false);
          statusText.setText(R.string.bodycheck_status_in_progress);
          resetScore();
          break;
        }
        // arg1 is the new score, coloured with the non-Fix colour variants.
        case msg_bodycheck_update_score: {
          scoreText.setText(String.valueOf(msg.arg1));
          scoreText.setTextColor(BodyCheckColorUtil.getScoreColor(parent_act, msg.arg1));
          int[] progressBarLedBg = BodyCheckColorUtil.getProgressBarLedBg(msg.arg1);
          progressBarLed.changeColor(
              progressBarLedBg[0],
              progressBarLedBg[1],
              progressBarLedBg[2]);
          // A result of 0 means no drawable change for this score. Only the orange and red
          // drawables switch the background gradient; any other drawable keeps the current
          // background.
          int res = BodyCheckColorUtil.getProgressBarBg(msg.arg1);
          if (res == 0)
            break;

          progressBar.setImageResource(res);
          if (body_check_view == null)
            break;
          if (res == R.drawable.bodycheck_progress_orange) {
            body_check_view.setBackground(ContextCompat.getDrawable(parent_act, R.drawable.ae_bg_gradient_orange));
          } else if (res == R.drawable.bodycheck_progress_red) {
            body_check_view.setBackground(ContextCompat.getDrawable(parent_act, R.drawable.ae_bg_gradient_red));
          } else {
            break;
          }
          break;
        }
        case msg_bodycheck_update_progress: {
          // arg1 goes to setText(int), so it must be a string resource id, as returned by
          // getProgressStr.
          progressText.setText(msg.arg1);
          break;
        }
        // The worker normally posts stop and hide before finish, so the flags skip those steps
        // here. When finish arrives alone through finishProgress, both run here. The result uses
        // current_score as the worker left it.
        case msg_bodycheck_finish: {
          if (!sProgressHide) {
            hideProgress();
          }
          if (!sProgressStop) {
            stopProgress();
          }
          statusText.setText(R.string.bodycheck_status_finish);
          setCheckResultStr(current_score);
          beginBodyCheckAnim = false;
          sProgressHide = false;
          sProgressStop = false;
          break;
        }
        case msg_bodycheck_display_btn: {
          // arg2 carries the style that changeProgressToBtn picked for the score band.
          btn_strengthen.setTextAppearance(parent_act, msg.arg2);
          btn_strengthen.setVisibility(View.VISIBLE);
          btn_strengthen.startAnimation(btn_strengthen_display_anim);
          break;
        }
        case msg_bodycheck_play_progress: {
          // Each progress run starts with the green drawable; score updates may later switch it.
          progressBar.setImageResource(R.drawable.bodycheck_progress_green);

          progressBar.setVisibility(View.VISIBLE);
          progressBarLayout.startAnimation(progress_bar_anim);
          progressBarLed.startLedProgress();
          // Asks the host to fetch results once the intro animations have finished.
          bodyCheckViewListener.onRequest();
          break;
        }
        case msg_bodycheck_stop_progress: {
          stopProgress();
          break;
        }
        case msg_bodycheck_display_progress: {
          progressText.setVisibility(View.VISIBLE);
          progressText.startAnimation(progress_text_display_anim);
          break;
        }
        case msg_bodycheck_hide_progress: {
          hideProgress();
          break;
        }
        case msg_bodycheck_display_result: {
          progressResultIcon.setVisibility(View.VISIBLE);
          progressResultText.setVisibility(View.VISIBLE);
          progressResultIcon.startAnimation(result_icon_display_anim);
          progressResultText.startAnimation(result_text_display_anim);
          break;
        }
        case msg_bodycheck_hide_result: {
          progressResultIcon.startAnimation(result_icon_hide_anim);
          progressResultText.startAnimation(result_text_hide_anim);
          break;
        }
        case msg_bodycheck_restart:{
          // Reached after run() has waited bodyCheckRestartTime following a network loss.
          bodyCheckViewListener.restart();
        }
        default:
          break;
      }
    }
  };


  @Override
  public void run() {
    setBeginBodyCheck(true);
    // Clears the flags left by an earlier run, so this run's finish message hides and stops the
    // progress afresh.
    sProgressHide = false;
    sProgressStop = false;
    resetBodyCheckTimeleft();

    // If hasBodyCheck is already true on entry, the loop is skipped and statistics are reported
    // straight away.
    while (!isHasBodyCheck()) {
      if (NetworkUtils.isNetworkAvailable(parent_act)) {
        // A connection is back after a failure was handled, so instead of checking again the
        // worker waits, asks the listener to restart, and ends without reporting.
        if(!networkAvailble){
          waitForTime(bodyCheckRestartTime);
          bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_restart);
          return;
        }
        // While paused, a pass only sleeps and counts toward the timeout.
        if (isPauseBodyCheck()) {
        } else {
          bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_begin);
          bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_display_progress);
          // For each item: post its progress label, lower the score point by point by its
          // deduction, then sleep. For example, deductions of 20, 10, 0 and 5 with the rest at 0
          // end at 65, which falls in the orange band.
          for (int idx = 0; idx < bcc_list.size(); idx++) {
            AbstractBodyCheckContent item = bcc_list.get(idx);
            updateProgressStr(item.getProgressStr());
            updateScoreSmooth(current_score - item.getDeductionScore());
            // Stop, hide and finish are posted in that order. hasBodyCheck ends the outer loop
            // after this pass. changeProgressToBtn then blocks this thread for 2 s before the
            // button appears.
            if (idx == bcc_list.size() - 1) {
              bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_stop_progress);
              bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_hide_progress);
              bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_finish);
              setHasBodyCheck(true);
              changeProgressToBtn(current_score);
            }
            // Stop is checked both before and after the sleep, so the worker exits within one
            // item. Posting begin puts the display back to 100.
            if (stopBodyCheck) {
              bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_stop_progress);
              bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_begin);
              return;
            } else {
              waitForTime(bodyCheckTime);
            }
            if (stopBodyCheck) {
              bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_stop_progress);
              bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_begin);
              return;
            }
          }
        }
      } else {
        // Only the first failure posts a message. Once the handler clears networkAvailble, this
        // branch stays quiet.
        if (networkAvailble)
          handleNetworkProblem();
      }

      waitForTime(bodyCheckContentTime);

      // The timeout counts down only while networkAvailble is true. For example, 30 paused passes
      // take 15000 to 0, and the network panel is then shown.
      if (networkAvailble) {
        bodyCheckTimeleft -= bodyCheckContentTime;

        if (bodyCheckTimeleft <= 0) {
          if (isPauseBodyCheck()) {
          } else {
            handleNetworkProblem();
          }
        }
      }
      if (stopBodyCheck)
        return;
    }
    // Elapsed time in seconds: 12500 ms after beginTime is reported as 12.5. The final score and a
    // finish event are reported after it.
    double endTime = System.currentTimeMillis();
    double usetime = (endTime - beginTime) / 1000;
    HiidoUtil.statEventByNumber(ReportAction.ACTION_detection_time, usetime);
    HiidoUtil.statEventByNumber(ReportAction.ACTION_detection_mark, current_score);
    HiidoUtil.statEvent(ReportAction.ACTION_detection_finish);
  }

  private void updateProgressStr(int progress) {
    Message msg = new Message();
    msg.what = msg_bodycheck_update_progress;
    msg.arg1 = progress;
    bodyCheckMsgHandler.sendMessage(msg);
  }

  @SuppressLint("SimpleDateFormat")
  public void updateBccList(Object bccResultObj) {
    bcc_list.get(0).setCheckResult(new Object[]{20, false});
    bcc_list.get(1).setCheckResult(new Object[]{10, false, false});
    bcc_list.get(2).setCheckResult(new Object[]{20});
    bcc_list.get(3).setCheckResult(new Object[]{5, false});
    bcc_list.get(4).setCheckResult(new Object[]{0, true, "YY手机客户端", "广东深圳", "123456789"});
    bcc_list.get(5).setCheckResult(new Object[]{0, true, "YY手机客户端", "广东茂名", "123456790"});
    bcc_list.get(6).setCheckResult(new Object[]{0, true, "YY手机客户端", "广东江门", "123456789"});
    bcc_list.get(7).setCheckResult(new Object[]{0, true, "YY手机客户端", "广东佛山", "123456789"});
  }

  @SuppressLint("SimpleDateFormat")
  public void updateBccList(String bccResultStr,String logResultStr) {
    try {
      Map<String, JSONObject> map = new HashMap<String, JSONObject>();
      JSONArray jsonArray = new JSONArray(bccResultStr);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject obj = (JSONObject) jsonArray.get(i);
        // If an id appears twice, the later object replaces the earlier one.
        map.put(obj.getString("id"), obj);
      }
      // Ids 0–3 are required; a missing one throws into the catch, which resets every item. Ids
      // 4–7 may be absent.
      for (String id : new String[]{"0", "1", "2", "3"}) {
        if (!map.containsKey(id))
          throw new JSONException("missing id " + id);
      }

      // Status "1" sets the flag to true; "deduct" is parsed as a decimal, so "20" becomes 20.
      if (map.containsKey("0") && map.get("0").getString("status").equals("1")) {
        bcc_list.get(0).setCheckResult(new Object[]{Integer.parseInt(map.get("0").getString("deduct")), true});
      } else {
        bcc_list.get(0).setCheckResult(new Object[]{Integer.parseInt(map.get("0").getString("deduct")), false});
      }

      if (map.containsKey("1") && map.get("1").getString("status").equals("1")) {
        // Item 1 also takes item 0's check status, read after item 0 was set just above, so these
        // blocks must stay in this order.
        bcc_list.get(1).setCheckResult(new Object[]{Integer.parseInt(map.get("1").getString("deduct")),
            bcc_list.get(0).getCheckStatus(), true});
      } else {
        bcc_list.get(1).setCheckResult(new Object[]{Integer.parseInt(map.get("1").getString("deduct")),
            bcc_list.get(0).getCheckStatus(), false});
      }

      if (map.containsKey("2") && map.get("2").getString("status").equals("1")) {
        bcc_list.get(2).setCheckResult(new Object[]{Integer.parseInt(map.get("2").getString("deduct"))});
      } else {
        bcc_list.get(2).setCheckResult(new Object[]{Integer.parseInt(map.get("2").getString("deduct"))});
      }

      if (map.containsKey("3") && map.get("3").getString("status").equals("1")) {
        bcc_list.get(3).setCheckResult(new Object[]{Integer.parseInt(map.get("3").getString("deduct")), true});
      } else {
        bcc_list.get(3).setCheckResult(new Object[]{Integer.parseInt(map.get("3").getString("deduct")), false});
      }
      // Log type codes: item 4 uses "2", item 5 "3", item 6 "4", and item 7 "1". A missing id
      // passes null, which the helper's catch turns into a zero result.
      setLogStatusHelper(map.get("4"), logResultStr, "2", 4);
      setLogStatusHelper(map.get("5"), logResultStr, "3", 5);
      setLogStatusHelper(map.get("6"), logResultStr, "4", 6);
      setLogStatusHelper(map.get("7"), logResultStr, "1", 7);
      hasNewData = true;
    } catch (JSONException e) {
      e.printStackTrace();
      // Fallback: every item gets no deduction, so the score stays at 100.
      bcc_list.get(0).setCheckResult(new Object[]{0, true});
      bcc_list.get(1).setCheckResult(new Object[]{0, true, true});
      bcc_list.get(2).setCheckResult(new Object[]{0});
      bcc_list.get(3).setCheckResult(new Object[]{0, true});
      bcc_list.get(4).setCheckResult(new Object[]{0, false, "", "", ""});
      bcc_list.get(5).setCheckResult(new Object[]{0, false, "", "", ""});
      bcc_list.get(6).setCheckResult(new Object[]{0, false, "", "", ""});
      bcc_list.get(7).setCheckResult(new Object[]{0, false, "", "", ""});
    }
  }
  /**
   * Status "1" gives the deduction with flag false and empty strings. Otherwise it scans the log
   * for entries whose "type" equals checkCode; each match overwrites the last, so the final match
   * wins, with flag true plus title, place and time. If nothing matches, the item keeps its
   * earlier result, and any exception gives {0, false, "", "", ""}. Example:
   * {"status":"0","deduct":"5"} with one log entry of type "2", for checkCode "2", gives {5, true,
   * title, place, time}.
   */
  private void setLogStatusHelper(JSONObject json,String logResultStr,String checkCode,int bcc_idx){
    try {
      JSONArray jsonArrayLog = new JSONArray(logResultStr);
      if (json.getString("status").equals("1")) {
        bcc_list.get(bcc_idx).setCheckResult(new Object[]{Integer.parseInt(json.getString("deduct")), false, "", "", ""});
      } else {
        for (int j = 0; j < jsonArrayLog.length(); j++) {
          JSONObject obj = (JSONObject) jsonArrayLog.get(j);
          if (obj.getString("type").equals(checkCode)) {
            bcc_list.get(bcc_idx)
                .setCheckResult(new Object[]{Integer.parseInt(json.getString("deduct")), true,
                    obj.getString("title"),
                    obj.getString("place"),
                    obj.getString("time")});
          }
        }
      }
    }catch (Exception exp){
      bcc_list.get(bcc_idx).setCheckResult(new Object[]{0, false, "", "", ""});
    }
  }
  /**
   * A negative target is clamped to 0, and a target at or above the current score does nothing.
   * The score is decremented before each post, so the UI receives every value down to the target;
   * a stop leaves current_score partway down.
   */
  private void updateScoreSmooth(int updatedScore) {
    if (updatedScore < 0)
      updatedScore = 0;
    if (updatedScore < current_score) {
      while (true) {
        Message msg = new Message();
        msg.what = msg_bodycheck_update_score;
        msg.arg1 = --current_score;
        bodyCheckMsgHandler.sendMessage(msg);
        waitForTime(scoreChangeTime);
        if (stopBodyCheck)
          return;
        if (current_score == updatedScore)
          break;
      }
    }
  }

  /**
   * An interruption is only printed: the sleep ends early and the caller carries on as if the full
   * time had passed.
   */
  private void waitForTime(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private void resetBodyCheckTimeleft() {
    bodyCheckTimeleft = bodyCheckTimeout;
  }

  /**
   * Runs on the handler's thread through the begin message.
   */
  private void resetScore() {
    scoreText.setText(String.valueOf(initial_score));
    scoreText.setTextColor(BodyCheckColorUtil.getScoreColorFix(parent_act, initial_score));
    current_score = initial_score;
  }

  /**
   * These public wrappers only queue a message, so they can be called from any thread.
   */
  public void stopProgress() {
    bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_stop_progress);
  }

  public void finishProgress() {
    bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_finish);
  }

  public void playProgress() {
    bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_play_progress);
  }

  /**
   * Hides the score controls and then starts the intro chain. It needs initBodyCheckView to have
   * run first.
   */
  public void playMidCircleAnim() {
    setBeginBodyCheckAnim(true);
    setScoreCtrlVisibility(View.INVISIBLE);
    mid_circle.startAnimation(mid_circle_scale_anim);
  }

  /**
   * Runs on the worker thread and sleeps 2 s before posting. 90–99 gets the green style, 50–89
   * orange, and lower red; for example, 88 gives orange. Hide-result is posted before the button
   * message, so the result fades as the button appears. Nothing is posted if stop was set during
   * the wait.
   */
  private void changeProgressToBtn(int score) {
    if (score == 100)
      return;
    waitForTime(displayBtnTime);
    Message msg = new Message();
    msg.what = msg_bodycheck_display_btn;
    if (score < 100 && score >= 90) {
      msg.arg1 = R.drawable.btn_strengthen_green;
      msg.arg2 = R.style.bodycheck_btn_strengthen_green;
    } else if (score < 90 && score >= 50) {
      msg.arg1 = R.drawable.btn_strengthen_orange;
      msg.arg2 = R.style.bodycheck_btn_strengthen_orange;
    } else {
      msg.arg1 = R.drawable.btn_strengthen_red;
      msg.arg2 = R.style.bodycheck_btn_strengthen_red;
    }
    if (!stopBodyCheck) {
      bodyCheckMsgHandler.sendEmptyMessage(msg_bodycheck_hide_result);
      bodyCheckMsgHandler.sendMessage(msg);
    }
  }

  /**
   * Redraws the score, LED and result area from current_score without animation. It sets views
   * directly, so it must be called on the UI thread.
   */
  public void updateBodyCheckView() {
    scoreText.setText(String.valueOf(current_score));
    scoreText.setTextColor(BodyCheckColorUtil.getScoreColorFix(parent_act, current_score));
    int[] progressBarLedBg = BodyCheckColorUtil.getProgressBarLedBgFix(current_score);
    progressBarLed.changeColor(
        progressBarLedBg[0],
        progressBarLedBg[1],
        progressBarLedBg[2]);
    updateCheckResultStr(current_score);
  }
}
