/*
 * Walks the user through setting a gesture lock. A pattern is drawn on a nine-point view, then
 * drawn again to confirm, and a match is saved to SettingsPrefs before the screen closes.
 * patternListener receives each drawn pattern and uses firstGesture to tell the two steps apart.
 * It updates valid, message and color, which drive the error text and its shake animation. A small
 * grid adapter mirrors the first accepted pattern as nine lit or unlit cells, while the reset
 * link, the back key and a receiver for system dialog closes handle restarting, cancelling and
 * leaving mid-setup.
 */
package com.yy.yyudbsec.biz.gesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.activity.SupperBaseActivity;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.widget.CustomDialog;

import java.util.ArrayList;

public class GesturePassActivity extends SupperBaseActivity {


    /**
     * Feeds a nine-cell preview grid, where each entry of states is 0 for an unused point and
     * nonzero for a used one, and getView draws each cell from it.
     */
    class GestureGridAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<Integer> states;
        public boolean enabled = false;

        /**
         * Rebuilds the nine states from a string of digit characters, marking cell i when digit i
         * occurs anywhere in it, so order and repeats are lost; for "0148" the result is
         * 1,1,0,0,1,0,0,0,1. An empty buffer clears every cell, and a non-digit character makes
         * parseInt throw.
         */
        public void updateStates(StringBuffer word) {
            ArrayList<Integer> arr = new ArrayList<Integer>();
            for (int i = 0; i < 9; ++i) {
                boolean act = false;
                for (int j = 0; j < word.length(); ++j) {
                    if (i == Integer.parseInt(word.charAt(j) + "")) {
                        act = true;
                        break;
                    }
                }
                if (act) {
                    arr.add(1);
                } else {
                    arr.add(0);
                }
            }
            // notifyDataSetChanged is what makes the grid redraw; setStates alone only swaps the
            // list.
            setStates(arr);
            this.notifyDataSetChanged();
        }

        /**
         * A null list becomes an empty one so getCount and getView never see null; the given list
         * is kept by reference, not copied.
         */
        public void setStates(ArrayList<Integer> states) {
            if (states == null) {
                states = new ArrayList<Integer>();
            }
            this.states = states;
        }

        /**
         * The initial states go through setStates so the null rule applies from the start.
         */
        public GestureGridAdapter(ArrayList<Integer> states, Context ctx, boolean enabled) {
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);
            setStates(states);
        }

        @Override
        public int getCount() {
            return this.states.size();
        }

        @Override
        public Object getItem(int position) {
            return this.states.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A fresh row is inflated on every call, so the passed-in view is not reused.
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.gridview_item, null);
            ImageView iv = (ImageView) ll.findViewById(R.id.imageView);
            // State 0 shows a flat gray fill; any other value shows the focused drawable.
            if (states.get(position) == 0) {
                iv.setBackgroundColor(Color.parseColor("#535B66"));
            } else {
                iv.setBackgroundResource(R.drawable.patternindicator_grid_focused);
            }
            return ll;

        }

    }

    GridView gridView;
    NinePointLineView1 patternView;
    TextView messageView;
    TextView errorView;
    TextView resetView;

    GestureGridAdapter adapter;
    ArrayList<Integer> gridStates;


    /**
     * Read from the intent extra "target" in onCreate; value 3 makes a confirmed gesture end with
     * lock key 2 instead of 1.
     */
    int target = 0;
    protected String title = "绘制手势锁 ";

    private String message;
    boolean valid = true;
    long stepCount = 2;

    private float viewWidth;
    private float viewHeight;
    /**
     * Empty until a first pattern of at least four points is accepted; while non-empty, the next
     * drawn pattern is treated as the confirmation, and resetState empties it again.
     */
    private String firstGesture = "";

    /**
     * Current error text color; the red value also decides whether onPatternDrawn shakes the error
     * text.
     */
    private String color = "#3FA7FE";
    /**
     * Counts confirmation attempts down from Integer.MAX_VALUE; only the second step decrements
     * it, values of 5 or less switch to messages that include the count, and 0 triggers a full
     * reset.
     */
    private int remainingTries = Integer.MAX_VALUE;

    NinePointLineView1.ShowControllerListener patternListener = new NinePointLineView1.ShowControllerListener() {

        // Picks the step by comparing firstGesture with the empty literal also assigned in
        // resetState, reports the attempt, sets valid, message and color, then updates the error
        // text. Returns 1 only when the confirmation matches and the activity finishes, otherwise
        // 0.
        @Override
        public int onPatternDrawn(String pattern) {
            if (firstGesture != "") {
                remainingTries--;
                // Fewer than four points is rejected in either step; here it also uses up one
                // remaining try.
                if ((pattern == null) || pattern.length() < 4) {
                    ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP2,
                            ActionResult.ACTION_LONGNESS, 1);

                    valid = false;
                    if (remainingTries <= 5) {
                        message = String.format(
                                getString(R.string.set_show_time_notime), remainingTries + "");
                    } else {
                        message = getString(R.string.set_show_time_notime_1);
                    }
                    color = "#8F2D30";

                } else if (firstGesture.equals(pattern)) {
                    ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP2,
                            ActionResult.ACTION_SUCCESS, 1);
                    SettingsPrefs.INSTANCE.setGestureLockKey(1);
                    SettingsPrefs.INSTANCE.setGesturePassword(pattern);
                    valid = true;
                    message = getString(R.string.set_show_time_over);
                    color = "#3FA7FE";
                    // Target 3 overwrites the key just set to 1 with 2.
                    if (target == 3) {
                        SettingsPrefs.INSTANCE.setGestureLockKey(2);
                    }
                    finish();
                    // Returning here skips the error text update below, since the screen is
                    // closing.
                    return 1;
                } else {
                    ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP2,
                            ActionResult.ACTION_NOTFORMAT, 1);
                    valid = false;
                    if (remainingTries <= 5) {
                        message = String.format(
                                getString(R.string.set_show_lasttime), remainingTries + "");
                    } else {
                        message = getString(R.string.set_show_lasttime_notime);
                    }
                    color = "#8F2D30";
                }

            } else {
                if ((pattern == null) || pattern.length() < 4) {
                    ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP1,
                            ActionResult.ACTION_LONGNESS, 1);

                    valid = false;
                    message = getString(R.string.set_show_time_notime_1);
                    color = "#8F2D30";
                } else {
                    ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP1,
                            ActionResult.ACTION_SUCCESS, 1);
                    // Storing the pattern moves the flow to the confirmation step and lights its
                    // points in the preview grid.
                    firstGesture = pattern;
                    adapter.updateStates(new StringBuffer().append(pattern));
                    message = getString(R.string.set_show_time_right);
                    color = "#3FA7FE";

                    // The reset link only appears once there is a first gesture to discard.
                    resetView.setVisibility(View.VISIBLE);
                    messageView.setText(getString(R.string.set_show_time_confirm));
                }
            }
            errorView.setTextColor(android.graphics.Color.parseColor(color));
            // Every rejected pattern sets the red color, so this plays the shake on each failure.
            if (color.equals("#8F2D30")) {
                initGestureDetector();
            }
            // With no tries left, resetState discards the first gesture and then the no-tries
            // message is shown; resetState must run first or its empty text would overwrite that
            // message.
            if (remainingTries == 0) {
                resetState();
                errorView.setText(getString(R.string.set_show_notime));
            } else {
                errorView.setText(message);
            }
            return 0;
        }

        @Override
        public void onPatternReset() {
            valid = true;
            stepCount = 2;
            color = "#3FA7FE";
            errorView.setTextColor(android.graphics.Color.parseColor(color));
            errorView.setText(R.string.set_show_mmshow);
        }

        @Override
        public boolean isPatternValid() {
            return valid;
        }

    };

    /**
     * Must run before any findViewById in onCreate; the two listed model identifiers get an
     * alternate layout when the screen width is at most 1200 pixels.
     */
    private void initLayout() {

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int scrnwidth = wm.getDefaultDisplay().getWidth();
        int scrnheight = wm.getDefaultDisplay().getHeight();
        int r = R.layout.gesture_set_layout;
        if (("M031".equals(android.os.Build.MODEL) || "M040".equals(android.os.Build.MODEL))
                && scrnwidth <= 1200) {
            r = R.layout.gesture_set_layout_mx1;
        }
        setContentView(r);

    }

    /**
     * The positive button is labelled cancel and only dismisses; the negative button, labelled ok,
     * performs the reset.
     */
    private void showResetDialog() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                this);
        builder.setTitleRes(R.string.set_reset);
        builder.setMessageRes(R.string.set_reset_confirm);
        builder.setPositiveButtonRes(R.string.comm_btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButtonRes(R.string.comm_btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resetState();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the flow to step one: clears the preview grid, restores the first-step message,
     * hides the reset link and puts valid, color, tries and firstGesture back to their starting
     * values.
     */
    private void resetState() {
        ActionReporter.reportAction(UserAction.ACTION_GesturePass_RESETCREATE);
        adapter.updateStates(new StringBuffer());
        messageView.setText(R.string.set_test_gesturelock_set_msg);
        errorView.setText("");
        resetView.setVisibility(View.INVISIBLE);
        valid = true;
        stepCount = 2;
        color = "#3FA7FE";
        remainingTries = Integer.MAX_VALUE;
        firstGesture = "";
    }

    /**
     * Uses the same button layout as the reset dialog; confirming reports a cancelled creation and
     * finishes without saving any gesture.
     */
    private void showCancelDialog() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                this);
        builder.setTitleRes(R.string.set_set_gueste);
        builder.setMessageRes(R.string.set_set_gueste_confirm);
        builder.setPositiveButtonRes(R.string.comm_btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButtonRes(R.string.comm_btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActionReporter.reportActionResult(UserAction.ACTION_GesturePass_CREATE,
                                ActionResult.ACTION_CANCEL);
                        finish();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Only plays the shake animation on the error text, set to last 700 ms.
     */
    public void initGestureDetector() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        animation.setDuration(700);
        errorView.startAnimation(animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout comes first so the views looked up below exist.
        initLayout();
        gridView = (GridView) findViewById(R.id.gridView);
        patternView = (NinePointLineView1) findViewById(R.id.nplView);
        patternView.setShowControllerListener(patternListener);
        messageView = (TextView) findViewById(R.id.tvMsg);
        errorView = (TextView) findViewById(R.id.showErrorMsg);
        viewWidth = errorView.getWidth();
        viewHeight = errorView.getHeight();

        // Nine zero states give an empty three by three preview before anything is drawn.
        this.gridStates = new ArrayList<Integer>();
        for (int i = 0; i < 9; ++i) {
            gridStates.add(0);
        }

        target = getIntent().getIntExtra("target", 0);

        this.adapter = new GestureGridAdapter(gridStates, this, true);
        gridView.setAdapter(adapter);
        resetView = (TextView) findViewById(R.id.set_reset);
        resetView.setVisibility(View.INVISIBLE);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showResetDialog();
            }
        });
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(homeKeyReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Back is consumed and routed to the cancel dialog, so leaving setup needs confirmation; other
     * keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens for system dialog closes, whose "reason" extra names the cause; every such broadcast
     * sets the need-lock flag, and the recent-apps reason also sets the long-home flag.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS_KEY = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                final String reason = intent.getStringExtra(SYSTEM_REASON);
                SettingsPrefs.INSTANCE.setNeedLock(true);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // a plain home key press needs nothing more
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS_KEY)) {
                    System.out.println("go 长按----->home");
                    SettingsPrefs.INSTANCE.setLongHome(true);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }
}
