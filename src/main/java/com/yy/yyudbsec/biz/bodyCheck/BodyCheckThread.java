/*
 * Runs a staged account check on a background thread and mirrors it on screen: run() walks eight
 * check items, lowers the score from 100 by each item's getScore() one point at a time, and waits
 * for the network and for results, while the view changes it needs are posted as numbered messages
 * to messageHandler. bindViews must come first, since it captures the views, loads the shared
 * animations, wires their end listeners and builds the items; onResultsReceived then fills the
 * items from two JSON arrays before the scan reads them. startScanAnimation plays a chain of
 * circle animations that ends in MSG_SHOW_RESULT and listener.onScanReady, so setListener must be
 * called before that chain ends. Plain boolean flags are shared between the worker thread, the
 * handler and outside callers, and decide which branch each pass of run() takes.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.LedProgressBar;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread, so start() works only once per object; the public static instance is the one the
 * strengthen button checks for null.
 */
public class BodyCheckThread extends Thread {
    /**
     * Callbacks made from messageHandler: onScanReady when the progress animation starts, and
     * onRetry once the network returns after an error and the worker has waited ten seconds.
     */
    public interface ScanListener {
        public void onScanReady();

        public void onRetry();
    }

    private ScanListener listener;

    /**
     * Animations are static, so they are loaded once and shared by every instance; bindViews sets
     * their listeners again on each call so the listeners act on the most recently bound views.
     */
    private static Animation midCircleAnim = null;
    private static Animation outerCircleAnim = null;
    private static Animation innerCircleAnim = null;
    private static Animation scoreAnim = null;

    private static Animation progressBarAnim = null;
    private static Animation progressTextShowAnim = null;
    private static Animation progressTextHideAnim = null;
    private static Animation resultTextShowAnim = null;
    private static Animation resultTextHideAnim = null;
    private static Animation resultIconShowAnim = null;
    private static Animation resultIconHideAnim = null;
    private static Animation buttonShowAnim = null;

    /**
     * finished ends the run() loop; started records that run() has begun; resultReady, set by
     * callers, keeps run() waiting instead of scanning; cancelled makes the worker return at its
     * next check.
     */
    private boolean finished = false;
    private boolean started = false;
    private boolean resultReady = false;
    private boolean cancelled = false;
    /**
     * detectionStarted turns true only after onResultsReceived parses successfully; detectionBegun
     * is true from startScanAnimation until MSG_FINISH is handled; networkOk turns false when the
     * network error is shown and selects the retry path in run().
     */
    private boolean detectionStarted = false;
    private boolean detectionBegun = false;
    private boolean networkOk = true;

    /**
     * Milliseconds left before run() treats missing results as a network error; each 500 ms pass
     * takes 500 off while networkOk holds, so 15000 allows 30 passes.
     */
    private int timeoutCountdown = 15 * 1000;

    /**
     * Static guards so MSG_FINISH does not repeat the progress-bar stop or the text hide animation
     * when MSG_HIDE_PROGRESS_BAR or MSG_HIDE_PROGRESS_TEXT already ran; MSG_FINISH clears both
     * afterwards and run() clears them at start.
     */
    private static boolean progressBarReset;
    private static boolean textAnimStarted;

    /**
     * Message codes for messageHandler; run() and its helpers post these codes instead of changing
     * views themselves.
     */
    private final int MSG_SHOW_NETWORK_ERROR = 1001;
    private final int MSG_RESET_PROGRESS = 1002;
    private final int MSG_UPDATE_SCORE = 1003;
    private final int MSG_UPDATE_PROGRESS_TEXT = 1004;
    private final int MSG_FINISH = 1005;
    private final int MSG_SHOW_STRENGTHEN_BUTTON = 1006;
    private final int MSG_SHOW_RESULT = 1007;
    private final int MSG_HIDE_PROGRESS_BAR = 1008;
    private final int MSG_SHOW_PROGRESS_TEXT = 1009;
    private final int MSG_HIDE_PROGRESS_TEXT = 1010;
    private final int MSG_SHOW_RESULT_TEXT = 1011;
    private final int MSG_HIDE_RESULT_ICON = 1012;
    private final int MSG_NOTIFY_LISTENER = 1013;

    /**
     * Shared instance that the strengthen button's click handler checks; null there means the
     * result has to be redone and a new check is broadcast.
     */
    public static BodyCheckThread instance = new BodyCheckThread();
    /**
     * Set by callers before the check; run() reports the seconds elapsed from it when the loop
     * ends normally.
     */
    public static long startTime;

    /**
     * The score starts at 100 and is never animated below 0; scoreStepDelay is the pause in ms per
     * one-point step and resultDelay the wait before the strengthen button appears.
     */
    private static final int initialScore = 100, minimalScore = 0;
    private int score = initialScore;
    private final int scoreStepDelay = 80, resultDelay = 2000;

    private Activity activity = null;
    private TextView scoreText, statusText, progressText, resultText;
    private Button strengthenButton;
    private ImageView midCircle, outerCircle, innerCircle, resultIcon;
    private ImageView progressBarImage;
    private RelativeLayout midCircleLayout;
    private LedProgressBar ledProgressBar;
    private RelativeLayout rootLayout, scoreLayout, progressLayout, resultLayout, networkUnavailableLayout;
    private TextView networkUnavailableText;
    private String savedResult;

    private String reportData = null;
    /**
     * Eight items in a fixed order; a list index equals the JSON id onResultsReceived reads for
     * it, so reordering the items breaks that mapping.
     */
    private LinkedList<BodyCheckItem> checkItems = null;

    /**
     * Rebuilt on every bindViews call, so states set before a rebind are discarded; the second
     * argument matches each item's list position.
     */
    private void initCheckItems() {
        checkItems = new LinkedList<BodyCheckItem>();
        checkItems.add(new PhoneBindContent(activity,0));
        checkItems.add(new AccountBindingItem(activity,1));
        checkItems.add(new ModifyPasswordContent(activity,2));
        checkItems.add(new LoginProtectContent(activity, 3));

        checkItems.add(new BehaviorLogItem(activity,4));
        checkItems.add(new LoginLogContent(activity,5));
        checkItems.add(new PaymentLogContent(activity,6));
        checkItems.add(new ConsumptionLogItem(activity,7));
    }

    /**
     * Sets both the shown value and the score field back to 100; it runs through
     * MSG_RESET_PROGRESS at the start of each scan and after a cancel.
     */
    private void resetScore() {
        scoreText.setText(String.valueOf(initialScore));
        scoreText.setTextColor(ScoreColors.getScoreThemeColor(activity, initialScore));
        score = initialScore;
    }

    private void resetCountdown() {
        timeoutCountdown = 15 * 1000;
    }

    /** Fills a log-type check item from the matching entry of the detail array, or marks it clean. */
    private void applyItemResult(JSONObject result, String phoneCheck, String extraInfoType, int i) {
        // phoneCheck receives the detail array, not the summary; result is the summary entry for
        // this id and is null when the id is absent, which the catch below turns into a zero
        // state.
        try {
            JSONArray info_array = new JSONArray(phoneCheck);
            if (result.getString("status").equals("1")) {
                // Status "1" means there is no detail to show: the deduction is kept and the
                // detail flag is false.
                checkItems.get(i).setState(new Object[]{Integer.parseInt(result.getString("deduct")),false,"","",""});
            } else {
                // Each entry whose type equals extraInfoType overwrites the state, so with several
                // matches the last one wins; with none, setState is not called here and the item
                // keeps whatever state it had.
                for (int j = 0; j < info_array.length(); j++) {
                    JSONObject dialect = (JSONObject) info_array.get(j);
                    if (dialect.getString("type").equals(extraInfoType)) {
                        checkItems.get(i).setState(new Object[]{Integer.parseInt(result.getString("deduct")),true,
                                dialect.getString("title"),
                                dialect.getString("place"),
                                dialect.getString("time")});
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null result, unparsable JSON or a non-numeric deduct, leaves
            // the item with no deduction and no detail.
            checkItems.get(i).setState(new Object[]{0,false,"","",""});
        }
    }

    /**
     * Lowers score one point per step and posts each new value for display, sleeping 80 ms between
     * steps on the calling thread. Example: score 100 and target 92 give 8 messages (99 down to
     * 92) over about 640 ms; a target of -5 is clamped to 0, and a target at or above the current
     * score sends nothing.
     */
    private void animateScoreDown(int targetScore) {
        if (targetScore < minimalScore) {
            targetScore = minimalScore;
        }
        if (targetScore < score) {
            do {
                Message msg = new Message();
                msg.what = MSG_UPDATE_SCORE;
                msg.arg1 = --score;
                messageHandler.sendMessage(msg);
                pause(scoreStepDelay);

                // Checked after every step so a cancel stops the count within one step; score is
                // then left between its old value and the target.
                if (cancelled) {
                    return;
                }
            } while (score != targetScore);
        }
    }

    /**
     * Posts the item's title resource id; the handler passes it to setText, so it must be a string
     * resource.
     */
    private void updateProgressText(int checkItemStringId) {
        Message msg = new Message();
        msg.what = MSG_UPDATE_PROGRESS_TEXT;
        msg.arg1 = checkItemStringId;
        messageHandler.sendMessage(msg);
    }

    /**
     * Chooses icon, text and colour by tier: exactly 100 is safe and hides the strengthen button,
     * 90 to 99 is green, 50 to 89 orange, and anything else, below 50 or above 100 if setScore put
     * it there, red. Example: 72 takes the orange branch. It changes views directly, so it runs
     * inside MSG_FINISH on the handler; the fade-in of the result is posted as a further message.
     */
    private void showResult(int targetScore) {
        if (targetScore == 100) {
            // 4 is View.INVISIBLE.
            strengthenButton.setVisibility(4);
            resultIcon.setImageResource(R.drawable.icon_right);
            resultText.setText(R.string.bodycheck_finish_safe);
            resultText.setTextColor(activity.getResources().getColor(R.color.bodycheck_score_green));
        } else if (targetScore < 100 && targetScore >= 90) {
            resultIcon.setImageResource(R.drawable.icon_right);
            resultText.setText(R.string.bodycheck_finish_not_safe);
            resultText.setTextColor(activity.getResources().getColor(R.color.bodycheck_score_green));
        } else if (targetScore < 90 && targetScore >= 50) {
            resultIcon.setImageResource(R.drawable.icon_info);
            resultText.setText(R.string.bodycheck_finish_need_strengthen);
            resultText.setTextColor(activity.getResources().getColor(R.color.bodycheck_score_orange));
        } else {
            resultIcon.setImageResource(R.drawable.icon_thunder);
            resultText.setText(R.string.bodycheck_finish_danger);
            resultText.setTextColor(activity.getResources().getColor(R.color.bodycheck_score_red));
        }

        scoreText.setTextColor(ScoreColors.getScoreThemeColor(activity, targetScore));

        int[] scoreRgb = ScoreColors.getScoreRgb(targetScore);
        ledProgressBar.setColor(scoreRgb[0], scoreRgb[1], scoreRgb[2]);

        messageHandler.sendEmptyMessage(MSG_SHOW_RESULT_TEXT);
    }

    /**
     * Restore-time counterpart of showResult and scheduleStrengthenButton that shows the final
     * state at once, with no animation or delay. At 100 the result icon and text are made visible
     * (0 is View.VISIBLE); otherwise the button is shown with the tier's text style, using the
     * same 90 and 50 boundaries.
     */
    private void updateResultButton(int targetScore) {
        if (targetScore == 100) {
            strengthenButton.setVisibility(4);
            resultIcon.setImageResource(R.drawable.icon_right);
            resultIcon.setVisibility(0);
            resultText.setText(R.string.bodycheck_finish_safe);
            resultText.setTextColor(activity.getResources().getColor(R.color.bodycheck_score_green));
            resultText.setVisibility(0);
        } else if (targetScore < 100 && targetScore >= 90) {
            strengthenButton.setVisibility(0);
            strengthenButton.setTextAppearance(activity, R.style.bodycheck_btn_strengthen_green);
        } else if (targetScore < 90 && targetScore >= 50) {
            strengthenButton.setVisibility(0);
            strengthenButton.setTextAppearance(activity, R.style.bodycheck_btn_strengthen_orange);
        } else {
            strengthenButton.setVisibility(0);
            strengthenButton.setTextAppearance(activity, R.style.bodycheck_btn_strengthen_red);
        }
    }

    /**
     * Runs on the worker thread after MSG_FINISH has been posted, and a full score shows no
     * button. Otherwise it sleeps 2000 ms so the result text stays up, then picks the tier's
     * drawable and style. Example: 55 selects the orange pair.
     */
    private void scheduleStrengthenButton(int targetScore) {
        if (targetScore == 100) {
            return;
        }

        pause(resultDelay);

        Message msg = new Message();
        msg.what = MSG_SHOW_STRENGTHEN_BUTTON;
        if (targetScore < 100 && targetScore >= 90) {
            msg.arg1 = R.drawable.btn_strengthen_green;
            msg.arg2 = R.style.bodycheck_btn_strengthen_green;
        } else if (targetScore < 90 && targetScore >= 50) {
            msg.arg1 = R.drawable.btn_strengthen_orange;
            msg.arg2 = R.style.bodycheck_btn_strengthen_orange;
        } else {
            msg.arg1 = R.drawable.btn_strengthen_red;
            msg.arg2 = R.style.bodycheck_btn_strengthen_red;
        }

        // A cancel during the wait suppresses both messages; the hide message is queued first so
        // the result icon and text fade out as the button fades in.
        if (!cancelled) {
            messageHandler.sendEmptyMessage(MSG_HIDE_RESULT_ICON);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * An interrupt is logged and only cuts the sleep short; it does not end run(), so stopping the
     * worker relies on the cancelled flag.
     */
    private void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Needs bindViews first, since midCircle and midCircleAnim come from it. Each circle's end
     * listener starts the next stage: mid, outer, inner, score, then MSG_SHOW_RESULT, which starts
     * the progress rotation and calls onScanReady.
     */
    public void startScanAnimation() {
        detectionBegun = true;
        setViewsVisibility(View.INVISIBLE);
        midCircle.startAnimation(midCircleAnim);
    }

    /**
     * Null checks let this run before bindViews. The result icon and text are hidden whatever the
     * argument, so passing VISIBLE still leaves them hidden.
     */
    public void setViewsVisibility(int visibility) {
        if (resultIcon != null) {
            resultIcon.setVisibility(View.INVISIBLE);
        }
        if (resultText != null) {
            resultText.setVisibility(View.INVISIBLE);
        }
        if (midCircle != null) {
            midCircle.setVisibility(visibility);
        }
        if (outerCircle != null) {
            outerCircle.setVisibility(visibility);
        }
        if (innerCircle != null) {
            innerCircle.setVisibility(visibility);
        }
        if (scoreText != null) {
            scoreText.setVisibility(visibility);
        }
        if (statusText != null) {
            statusText.setVisibility(visibility);
        }
        if (progressBarImage != null) {
            progressBarImage.setVisibility(visibility);
        }
        if (ledProgressBar != null) {
            ledProgressBar.setVisibility(visibility);
        }
    }

    /**
     * The root view's context must be an Activity, since it is cast and kept for resources,
     * colours and intents. The shown score is reset to 100 and the LED bar takes that score's
     * colour.
     */
    public void bindViews(View rootView) {
        activity = (Activity) rootView.getContext();
        scoreText = (TextView) rootView.findViewById(R.id.bodycheck_score);
        statusText = (TextView) rootView.findViewById(R.id.bodycheck_status);
        progressText = (TextView) rootView.findViewById(R.id.bodycheck_progress);
        resultText = (TextView) rootView.findViewById(R.id.bodycheck_progress_result);
        statusText.setText(R.string.bodycheck_status_in_progress);
        progressText.setText(null);
        scoreText.setText(String.valueOf(initialScore));
        scoreText.setTextColor(ScoreColors.getScoreThemeColor(activity, initialScore));
        score = initialScore;

        strengthenButton = (Button) rootView.findViewById(R.id.btn_strengthen);
        strengthenButton.setVisibility(View.INVISIBLE);
        strengthenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionReporter.reportAction(UserAction.ACTION_strengthen_button_click);

                // A null instance means the check has to be redone, so a broadcast asks for a new
                // one; otherwise the result page opens with the click time as an extra.
                if(BodyCheckThread.instance ==null){
                    ToastUtils.showShort("体检结果已过期，将重新体检");
                    activity.sendBroadcast(new Intent("yy.intent.action.START_BODY_CHECK"));
                }else{
                    Intent intent = new Intent(activity, BodyCheckResultActivity.class);
                    intent.putExtra("firstpage_to_strengthen_page",System.currentTimeMillis());
                    activity.startActivity(intent);
                }
            }
        });
        midCircle = (ImageView) rootView.findViewById(R.id.body_check_mid_circle);
        outerCircle = (ImageView) rootView.findViewById(R.id.body_check_outter_circle);
        innerCircle = (ImageView) rootView.findViewById(R.id.body_check_inner_circle);
        resultIcon = (ImageView) rootView.findViewById(R.id.bodycheck_progress_result_icon);
        progressBarImage = (ImageView) rootView.findViewById(R.id.bodycheck_progress_bar);
        midCircleLayout = (RelativeLayout) rootView.findViewById(R.id.body_check_mid_circle_layout);
        ledProgressBar = (LedProgressBar) rootView.findViewById(R.id.bodycheck_progress_bar_led);
        int[] scoreRgb = ScoreColors.getScoreRgb(initialScore);
        ledProgressBar.setColor(scoreRgb[0], scoreRgb[1], scoreRgb[2]);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bodycheck_view);

        scoreLayout = (RelativeLayout) rootView.findViewById(R.id.body_check_score_layout);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.body_check_progress_layout);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.body_check_progress_result_layout);
        networkUnavailableLayout = (RelativeLayout) rootView.findViewById(R.id.bodycheck_network_not_available_layout);
        networkUnavailableText = (TextView) rootView.findViewById(R.id.bodycheck_network_not_available_text);

        // Loaded only once across all instances, while the listener below is set on every call so
        // it refers to this binding's views.
        if (midCircleAnim == null) {
            midCircleAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_mid_circle_anim);
        }
        midCircleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Reveals the mid circle and hands on to the outer circle, the next stage of the
            // chain.
            @Override
            public void onAnimationEnd(Animation animation) {
                midCircle.setVisibility(View.VISIBLE);
                outerCircle.startAnimation(outerCircleAnim);
            }
        });

        if (outerCircleAnim == null) {
            outerCircleAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_outter_circle_anim);
        }
        outerCircleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Also shows the LED bar before starting the inner circle.
            @Override
            public void onAnimationEnd(Animation animation) {
                outerCircle.setVisibility(View.VISIBLE);
                ledProgressBar.setVisibility(View.VISIBLE);
                innerCircle.startAnimation(innerCircleAnim);
            }
        });

        if (innerCircleAnim == null) {
            innerCircleAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_inner_circle_anim);
        }
        innerCircleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                innerCircle.setVisibility(View.VISIBLE);
                scoreText.startAnimation(scoreAnim);
            }
        });

        if (scoreAnim == null) {
            scoreAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_score_anim);
        }
        scoreAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Last stage of the chain: shows score and status, then posts MSG_SHOW_RESULT to start
            // the progress rotation and notify the listener.
            @Override
            public void onAnimationEnd(Animation animation) {
                scoreText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                messageHandler.sendEmptyMessage(MSG_SHOW_RESULT);
            }
        });

        // Linear interpolation gives the progress animation a constant rate.
        if (progressBarAnim == null) {
            progressBarAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_progress_bar_anim);
            LinearInterpolator lin = new LinearInterpolator();
            progressBarAnim.setInterpolator(lin);
        }

        if (progressTextShowAnim == null) {
            progressTextShowAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_text_display_anim);
        }
        if (progressTextHideAnim == null) {
            progressTextHideAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_text_hide_anim);
        }
        // The hide animations only fade; their end listeners set the view INVISIBLE so the hidden
        // state lasts after the fade ends.
        progressTextHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressText.setVisibility(View.INVISIBLE);
            }
        });
        if (resultTextShowAnim == null) {
            resultTextShowAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_text_display_anim);
        }
        if (resultTextHideAnim == null) {
            resultTextHideAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_text_hide_anim);
        }
        resultTextHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultText.setVisibility(View.INVISIBLE);
            }
        });
        if (resultIconShowAnim == null) {
            resultIconShowAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_text_display_anim);
        }
        if (resultIconHideAnim == null) {
            resultIconHideAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_text_hide_anim);
        }
        resultIconHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultIcon.setVisibility(View.INVISIBLE);
            }
        });
        if (buttonShowAnim == null) {
            buttonShowAnim = AnimationUtils.loadAnimation(activity, R.anim.bodycheck_text_display_anim);
        }
        // Runs last, after activity has been set, since each item is built with it.
        initCheckItems();
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setSavedResult(String savedResult) {
        this.savedResult = savedResult;
    }

    /**
     * phonecheck is an array of summary entries keyed by "id" and phoneresult an array of detail
     * entries keyed by "type". Ids 0 to 3 are required; ids 4 to 7 may be absent, in which case
     * applyItemResult zeroes that item.
     */
    @SuppressLint("SimpleDateFormat")
    public void onResultsReceived(final String phonecheck, final String phoneresult) {
        try {
            // A repeated id keeps the last entry read.
            Map<String, JSONObject> jObjMap = new HashMap<String, JSONObject>();
            JSONArray js = new JSONArray(phonecheck);
            for (int i = 0; i < js.length(); i ++) {
                JSONObject jo = (JSONObject) js.get(i);
                jObjMap.put(jo.getString("id"),jo);
            }
            for (String id : new String[]{"0", "1", "2", "3"}) {
                if (!jObjMap.containsKey(id)) {
                    throw new JSONException("missing id " + id);
                }
            }

            // Items take different state shapes: 0 and 3 get the deduction plus whether status is
            // "1"; 1 also gets item 0's isResolved(), so item 0 must be set first; 2 gets only the
            // deduction; 4 to 7 get the deduction, a detail flag and three strings.
            if (jObjMap.containsKey("0") && ((JSONObject) jObjMap.get("0")).getString("status").equals("1")) {
                checkItems.get(0).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("0")).getString("deduct")),
                        true});
            } else {
                checkItems.get(0).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("0")).getString("deduct")),
                        false});
            }
            if (jObjMap.containsKey("1") && ((JSONObject) jObjMap.get("1")).getString("status").equals("1")) {
                checkItems.get(1).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("1")).getString("deduct")),
                        checkItems.get(0).isResolved(),true});
            } else {
                checkItems.get(1).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("1")).getString("deduct")),
                        checkItems.get(0).isResolved(),false});
            }

            if (jObjMap.containsKey("2") && ((JSONObject) jObjMap.get("2")).getString("status").equals("1")) {
                checkItems.get(2).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("2")).getString("deduct"))});
            } else {
                checkItems.get(2).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("2")).getString("deduct"))});
            }

            if (jObjMap.containsKey("3") && ((JSONObject) jObjMap.get("3")).getString("status").equals("1")) {
                checkItems.get(3).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("3")).getString("deduct")),
                        true});
            } else {
                checkItems.get(3).setState(new Object[]{Integer.parseInt(((JSONObject) jObjMap.get("3")).getString("deduct")),
                        false});
            }

            // Detail types map to items as "2" to 4, "3" to 5, "4" to 6 and "1" to 7.
            applyItemResult((JSONObject) jObjMap.get("4"), phoneresult, "2", 4);
            applyItemResult((JSONObject) jObjMap.get("5"), phoneresult, "3", 5);
            applyItemResult((JSONObject) jObjMap.get("6"), phoneresult, "4", 6);
            applyItemResult((JSONObject) jObjMap.get("7"), phoneresult, "1", 7);

            // Reached only when all parsing above succeeds; a later network error then also clears
            // resultReady.
            detectionStarted = true;

        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);

            // Fallback for a malformed or incomplete summary: every item gets deduction 0 in the
            // same state shapes as above, with the flags true for items 0, 1 and 3, and
            // detectionStarted stays false.
            checkItems.get(0).setState(new Object[]{0,true});
            checkItems.get(1).setState(new Object[]{0, true,true});
            checkItems.get(2).setState(new Object[]{0});
            checkItems.get(3).setState(new Object[]{0,true});

            checkItems.get(4).setState(new Object[]{0,false,"","",""});
            checkItems.get(5).setState(new Object[]{0,false,"","",""});
            checkItems.get(6).setState(new Object[]{0,false,"","",""});
            checkItems.get(7).setState(new Object[]{0,false,"","",""});
        }
    }

    /**
     * Swaps the score, progress and result layouts for the network-error layout and back; it runs
     * on the handler through MSG_SHOW_NETWORK_ERROR and MSG_RESET_PROGRESS.
     */
    public void setNetworkErrorVisible(boolean visible) {
        if (visible) {
            scoreLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.INVISIBLE);
            networkUnavailableLayout.setVisibility(View.VISIBLE);
            networkUnavailableText.setVisibility(View.VISIBLE);
        } else {
            networkUnavailableLayout.setVisibility(View.INVISIBLE);
            networkUnavailableText.setVisibility(View.INVISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the progress rotation and LED and calls onScanReady, the same message the circle
     * chain ends in, but without playing the circles.
     */
    public void startProgressAnimation() {
        messageHandler.sendEmptyMessage(MSG_SHOW_RESULT);
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Posts a message instead of acting, so it can be called from the worker thread; the handler
     * does the view work. The same holds for showNetworkError and finishCheck.
     */
    public void stopProgressAnimation() {
        messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void showNetworkError() {
        messageHandler.sendEmptyMessage(MSG_SHOW_NETWORK_ERROR);
    }

    public void setResultReady(boolean resultsReady) {
        this.resultReady = resultsReady;
    }

    public void finishCheck() {
        messageHandler.sendEmptyMessage(MSG_FINISH);
    }

    /**
     * Read by run() and animateScoreDown only between sleeps, so a sleep already under way, up to
     * 10 s before a retry or 2 s before the button, still runs out before the worker returns.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Redraws the current score without animation; it changes views directly, so it must run on
     * the UI thread.
     */
    public void restoreScoreView() {
        scoreText.setText(String.valueOf(score));
        scoreText.setTextColor(ScoreColors.getScoreThemeColor(activity, score));
        int[] scoreRgb = ScoreColors.getScoreRgb(score);
        ledProgressBar.setColor(scoreRgb[0], scoreRgb[1], scoreRgb[2]);
        updateResultButton(score);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isResultReady() {
        return resultReady;
    }

    public int getScore() {
        return score;
    }

    public int getInitialScore() {
        return initialScore;
    }

    public LinkedList<BodyCheckItem> getCheckItems() {
        return checkItems;
    }

    public String getSavedResult() {
        return savedResult;
    }

    public boolean isDetectionBegun() {
        return detectionBegun;
    }

    public String getReportData() {
        return reportData;
    }

    /**
     * A Handler built without a Looper argument runs handleMessage on the looper of the thread
     * that creates it; every view change requested by the worker goes through here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The progress bar is hidden through a further message; networkOk false stops the
                // countdown in run() and sends it down the retry path once the network is back.
                case MSG_SHOW_NETWORK_ERROR:
                    setNetworkErrorVisible(true);
                    messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
                    if (detectionStarted) {
                        setResultReady(false);
                    }
                    networkOk = false;
                    break;
                // Sent at the start of each scan and after a cancel; resetScore also sets score to
                // 100, so a cancelled scan starts again from full.
                case MSG_RESET_PROGRESS:
                    setNetworkErrorVisible(false);
                    statusText.setText(R.string.bodycheck_status_in_progress);
                    resetScore();
                    break;
                // arg1 is the new score. Colours use the per-step gradient variants, and a
                // drawable id of 0 leaves the image unchanged. This handler sets only the orange
                // and red backgrounds.
                case MSG_UPDATE_SCORE:
                    scoreText.setText(String.valueOf(msg.arg1));
                    scoreText.setTextColor(ScoreColors.getScoreColor(activity, msg.arg1));
                    int[] scoreRgb = ScoreColors.getScoreRgbGradient(msg.arg1);
                    ledProgressBar.setColor(scoreRgb[0], scoreRgb[1], scoreRgb[2]);
                    int mDrawableId = ScoreColors.getProgressDrawable(msg.arg1);
                    if (mDrawableId != 0) {
                        progressBarImage.setImageResource(mDrawableId);
                        if (rootLayout != null) {
                            if (mDrawableId == R.drawable.bodycheck_progress_orange) {
                                rootLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.ae_bg_gradient_orange));
                            }else if (mDrawableId == R.drawable.bodycheck_progress_red) {
                                rootLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.ae_bg_gradient_red));
                            }
                        }
                    }
                    break;
                case MSG_UPDATE_PROGRESS_TEXT:
                    progressText.setText(msg.arg1);
                    break;
                // After a normal scan, MSG_HIDE_PROGRESS_BAR and MSG_HIDE_PROGRESS_TEXT were
                // queued just before this and set both guards, so the two blocks below are
                // skipped; when MSG_FINISH arrives alone through finishCheck, they do that work
                // here. The guards are then cleared for the next check.
                case MSG_FINISH:
                {
                    if (!textAnimStarted) {
                        progressText.startAnimation(progressTextHideAnim);
                        textAnimStarted = true;
                    }
                    if (!progressBarReset) {
                        progressBarImage.setVisibility(View.INVISIBLE);
                        midCircleLayout.clearAnimation();
                        ledProgressBar.stopLoading(true);
                        progressBarReset = true;
                    }
                    statusText.setText(R.string.bodycheck_status_finish);
                    showResult(score);
                    detectionBegun = false;
                    textAnimStarted = false;
                    progressBarReset = false;
                }
                    break;
                // arg2 carries the tier's text style chosen by scheduleStrengthenButton.
                case MSG_SHOW_STRENGTHEN_BUTTON:
                    strengthenButton.setTextAppearance(activity, msg.arg2);
                    strengthenButton.setVisibility(View.VISIBLE);
                    strengthenButton.startAnimation(buttonShowAnim);
                    break;
                // listener must be set by now, since onScanReady is called on it directly.
                case MSG_SHOW_RESULT:
                    progressBarImage.setImageResource(R.drawable.bodycheck_progress_green);
                    progressBarImage.setVisibility(View.VISIBLE);
                    midCircleLayout.startAnimation(progressBarAnim);
                    ledProgressBar.startLoading();
                    listener.onScanReady();
                    break;
                case MSG_HIDE_PROGRESS_BAR:
                {
                    progressBarImage.setVisibility(View.INVISIBLE);
                    midCircleLayout.clearAnimation();
                    ledProgressBar.stopLoading(true);
                    progressBarReset = true;
                }
                    break;
                case MSG_SHOW_PROGRESS_TEXT:
                    progressText.setVisibility(View.VISIBLE);
                    progressText.startAnimation(progressTextShowAnim);
                    break;
                // Marks the text as already hidden so MSG_FINISH does not start the hide animation
                // again.
                case MSG_HIDE_PROGRESS_TEXT:
                    progressText.startAnimation(progressTextHideAnim);
                    textAnimStarted = true;
                    break;
                case MSG_SHOW_RESULT_TEXT:
                    resultIcon.setVisibility(View.VISIBLE);
                    resultText.setVisibility(View.VISIBLE);
                    resultIcon.startAnimation(resultIconShowAnim);
                    resultText.startAnimation(resultTextShowAnim);
                    break;
                // Fades out both the icon and the text; their end listeners then set them
                // INVISIBLE.
                case MSG_HIDE_RESULT_ICON:
                    resultIcon.startAnimation(resultIconHideAnim);
                    resultText.startAnimation(resultTextHideAnim);
                    break;
                // Posted by run() just before it returns after the network has come back.
                case MSG_NOTIFY_LISTENER:
                    listener.onRetry();
                    break;
            }
        }
    };

	/**
	 * Resets the static guards and the countdown, then loops in passes ending with a 500 ms wait
	 * until finished is set. It returns early, without the closing reports, on a cancel or on the
	 * retry path.
	 */
	@Override
	public void run() {
        setStarted(true);
        progressBarReset = false;
        textAnimStarted = false;
        resetCountdown();

        // Each pass takes at least 500 ms. MainActivity sets resultReady at start and clears it once
        // onResultsReceived has run, so with the network up and the flag clear, a single pass
        // scans all items and sets finished after the last one.
        while (!isFinished()) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (!networkOk) {
                    // network came back after an error: wait, then let the listener restart the check
                    pause(10 * 1000);
                    messageHandler.sendEmptyMessage(MSG_NOTIFY_LISTENER);
                    return;
                } else {
                    // A scan starts only while resultReady is false; while it is true a pass just
                    // waits and counts down.
                    if (!isResultReady()) {
                        // The reset is queued first so the score animation starts from 100 with
                        // the error layout hidden.
                        messageHandler.sendEmptyMessage(MSG_RESET_PROGRESS);
                        messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_TEXT);

                        // For each item: show its title, count the score down by its getScore()
                        // value, then wait 500 ms. Example: items giving 0, 5 and 3 take the score
                        // from 100 to 95 to 92, eight one-point steps in all.
                        for (int i = 0; i < checkItems.size(); i++) {
                            BodyCheckItem item = checkItems.get(i);
                            updateProgressText(item.getTitleResId());
                            animateScoreDown(score - item.getScore());
                            // After the last item the hide messages are queued before MSG_FINISH
                            // so its guards find that work done; finished is set before the 2 s
                            // button wait so the loop ends after this pass.
                            if (i == checkItems.size() - 1) {
                                messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
                                messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_TEXT);
                                messageHandler.sendEmptyMessage(MSG_FINISH);
                                setFinished(true);
                                scheduleStrengthenButton(score);
                            }

                            // Cancel is checked both before and after the wait; either way the
                            // progress bar stops and the display returns to 100.
                            if (cancelled) {
                                messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
                                messageHandler.sendEmptyMessage(MSG_RESET_PROGRESS);
                                return;
                            }

                            pause(500);

                            if (cancelled) {
                                messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
                                messageHandler.sendEmptyMessage(MSG_RESET_PROGRESS);
                                return;
                            }
                        }
                    }
                }
            } else {
                // Only posts while networkOk still holds; it turns false once the handler shows
                // the error, which stops further posts.
                if (networkOk) {
                    showNetworkError();
                }
            }

            pause(500);

            // give up waiting for results once the countdown runs out
            if (networkOk) {
                // Example: after 30 passes the countdown reaches 0; from then each pass posts the
                // error while resultReady is true, until the handler sets networkOk false and the
                // decrementing stops.
                timeoutCountdown -= 500;

                if (timeoutCountdown <= 0) {
                    if (!isResultReady()) {
                        showNetworkError();
                    }
                }
            }

            // A cancel during the wait ends the thread without the closing reports.
            if (cancelled) {
                return;
            }
        }

        // Elapsed seconds since startTime, for example 12500 ms gives 12.5, reported together with
        // the final score.
        double btime = (System.currentTimeMillis()-startTime)/1000.0;
        ActionReporter.reportActionWithNumber(UserAction.ACTION_detection_time,btime);
        ActionReporter.reportActionWithNumber(UserAction.ACTION_detection_mark,score);
        ActionReporter.reportAction(UserAction.ACTION_detection_finish);
	}
}
