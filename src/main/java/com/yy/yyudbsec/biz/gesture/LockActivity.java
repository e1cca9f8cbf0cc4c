/*
 * Shows the gesture-lock screen. A nine-point pattern view reports each finished stroke to the
 * listener held here. The listener compares the stroke with the stored gesture password, reports
 * the result, and either finishes the screen or shows an error and counts down the tries left. The
 * intent extras "target" and "tag" are read in initViews, and target decides where a successful
 * check leads and how key presses behave. SettingsPrefs is paused in onCreate and resumed in
 * onDestroy, and a receiver registered in the same pair records Home presses as the long-home flag
 * that the success path reads.
 */
package com.yy.yyudbsec.biz.gesture;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.GestureLoginActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.SetActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.image.AsyncImageView;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.widget.CustomDialog;

public class LockActivity extends Activity {
    /**
     * target comes from the "target" intent extra and is -1 when absent. With 2, success opens
     * GesturePassActivity and key presses open the modify dialog. With 3, success sets the gesture
     * lock key to 2 and keys get default handling.
     */
    int target = 0;
    protected String title = "验证手势锁 ";
    /**
     * The pattern view reads this through isValid to choose normal or error images. reset sets it
     * true on each new touch, and checkPassword sets it false on a miss.
     */
    boolean validated = true;
    long timeoutSeconds = 2;
    private String errorText;
    NinePointLineView1 pointView;
    TextView msgView;
    TextView forgetView;
    AsyncImageView avatarView;
    private float errorWidth;
    private float errorHeight;
    private TextView errorView;
    private float msgWidth;
    private float msgHeight;
    private String colorHex = "#3FA7FE";
    /**
     * Only decremented, once per check that gets past the stored-password test, so five wrong or
     * short strokes reach zero and trigger the final failure path within one instance of this
     * screen.
     */
    private int retriesLeft = 5;

    NinePointLineView1.ShowControllerListener validationListener = new NinePointLineView1.ShowControllerListener() {
        @Override
        public int checkPassword(String psw) {
            // Returning 0 tells the view the stroke was not accepted, so the view clears it after
            // its delay.
            String validatePassword = SettingsPrefs.INSTANCE.getGesturePassword("");
            if (validatePassword == "") {
                return 0;
            }

            // The try is counted before the length test, so a stroke of fewer than four points
            // also uses one of the five tries.
            retriesLeft--;
            if (psw != null && psw.length() >= 4) {
                // On a match the lock flag is cleared before any navigation. Returning 1 makes the
                // view skip its delayed reset, because this activity finishes.
                if (validatePassword.equals(psw)) {
                    ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate,
                            ActionResult.ACTION_SUCCESS,
                            1.0);
                    validated = true;
                    errorText = getString(R.string.validation_show_ok);
                    colorHex = "#3FA7FE";
                    SettingsPrefs.INSTANCE.setNeedLock(false);

                    // homeKeyReceiver sets this flag when Home or recent apps was pressed while
                    // this screen was up. The main screen is then started before any
                    // target-specific screen.
                    if (SettingsPrefs.INSTANCE.isLongHome()) {
                        // 去主界面
                        Intent i = new Intent(LockActivity.this, MainActivity.class);
                        startActivity(i);
                    }
                    if (target == 2) {
                        // 去手势密码界面
                        Intent intent = new Intent(LockActivity.this, GesturePassActivity.class);
                        startActivity(intent);
                    } else if (target == 3) {
                        SettingsPrefs.INSTANCE.setGestureLockKey(2);
                    }
                    finish();
                    return 1;
                } else {
                    // 验证失败
                    ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate,
                            ActionResult.ACTION_NOTFORMAT,
                            1.0);
                    validated = false;
                    // The template gets the tries left after the decrement, so the first miss
                    // shows 4.
                    errorText = String.format(getString(R.string.validation_show_lasttime), retriesLeft + "");
                }
            } else {
                // Strokes shorter than four points are reported as a length error and use another
                // template, still filled with the tries left.
                ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate,
                        ActionResult.ACTION_LONGNESS,
                        1.0);
                validated = false;
                errorText = String.format(getString(R.string.validation_show_time), retriesLeft + "");
            }
            // Both failure kinds reach here. The error text turns red and shakes before the
            // remaining count is checked.
            colorHex = "#8F2D30";//红
            errorView.setTextColor(Color.parseColor(colorHex));
            shakeErrorText();
            // At zero tries the lock flag is cleared and the forget dialog is shown
            // non-cancelable. Its cancel button then exits the app instead of returning to the
            // pattern.
            if (retriesLeft == 0) {
                ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate,
                        ActionResult.ACTION_FAIL,
                        1.0);
                errorText = getString(R.string.validation_show_error);
                errorView.setText(errorText);

                SettingsPrefs.INSTANCE.setNeedLock(false);
                showForgetDialog(true);
                return 0;
            }
            errorView.setText(errorText);
            return 0;
        }

        @Override
        public boolean isValid() {
            return validated;
        }

        @Override
        public void reset() {
            validated = true;
            timeoutSeconds = 2;
            colorHex = "#3FA7FE";//蓝
            errorView.setTextColor(Color.parseColor(colorHex));
            errorView.setText(R.string.set_show_mmshow);

        }
    };
    boolean hasTag;

    /**
     * forget is true only after the last try fails. It makes the dialog non-cancelable and makes
     * its cancel button exit the app. The confirm button always clears the lock flag and hands
     * over to GestureLoginActivity with target 1.
     */
    private void showForgetDialog(final boolean forget) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitleRes(R.string.comm_dlg_title_info);
        customBuilder.setMessageRes(R.string.gesture_gorget_confirm);
        customBuilder.setPositiveButtonRes(R.string.comm_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (forget) {
                    // 手势验证错误，退出程序
                    GalneDexApplication.handleExitPress();
                }
            }
        });
        customBuilder.setNegativeButtonRes(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActionReporter.reportAction(UserAction.ACTION_GesturePass_forget);
                Intent intent = new Intent(LockActivity.this, GestureLoginActivity.class);
                intent.putExtra("target", 1);
                SettingsPrefs.INSTANCE.setNeedLock(false);
                startActivity(intent);
                finish();
            }
        });

        Dialog d;
        if (forget) {
            d = customBuilder.createNonCancelable();
        } else {
            d = customBuilder.create();
        }
        d.show();
    }

    /**
     * Picks the layout from the full display size. On devices whose model is M031 or M040 with a
     * width of at most 1200 pixels, the alternative layout is used; all others get the default
     * lock layout.
     */
    private void setupLayout() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int resID = R.layout.lock_layout;
        if ("M031".equals(Build.MODEL) || "M040".equals(Build.MODEL)) {
            if (width <= 1200) {
                resID = R.layout.lock_layout_mx1;
            }
        }

        setContentView(resID);
    }

    private void bindForgetView() {
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgetDialog(false);
            }
        });
    }

    private void initViews() {
        // -1 matches neither special target, so a back press then exits the app.
        target = getIntent().getIntExtra("target", -1);
        hasTag = getIntent().getBooleanExtra("tag", true);
        msgView = (TextView) findViewById(R.id.showMsg);
        pointView = (NinePointLineView1) findViewById(R.id.nplView);
        pointView.setShowControllerListener(validationListener);
        forgetView = (TextView) findViewById(R.id.forget_ps);
        avatarView = (AsyncImageView) findViewById(R.id.dynamic_avatar);
        errorView = (TextView) findViewById(R.id.showErrorMsg);
        errorWidth = errorView.getWidth();
        errorHeight = errorView.getHeight();
        msgWidth = msgView.getWidth();
        msgHeight = msgView.getHeight();
        // Tapping the avatar shakes the message view, not the error view.
        avatarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                animation.setDuration(700);
                msgView.startAnimation(animation);
            }
        });

        loadAvatar();
    }
    /**
     * Runs from initViews and again in every onResume, so a changed picture for the active account
     * appears when the screen returns. A null account or a blank URL leaves the current avatar in
     * place.
     */
    private void loadAvatar() {
        AccountData accountDbData = GalneDexApplication.accountHelper.getActivedAccount();
        if (accountDbData != null && avatarView != null) {
            if (accountDbData.mImageUrl != null && accountDbData.mImageUrl.trim().length() > 0){
                avatarView.setUrl(accountDbData.mImageUrl);
                pointView.invalidate();
            }
        }
    }

    /**
     * Shown when a key is pressed with target 2. Its confirm button opens SetActivity without
     * finishing this screen.
     */
    private void showModifyDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitleRes(R.string.set_modify_gueste);
        customBuilder.setMessageRes(R.string.set_modify_gueste_confirm);
        customBuilder.setPositiveButtonRes(R.string.comm_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.setNegativeButtonRes(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 首页修改手势密码
                Intent intent = new Intent(LockActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
        customBuilder.create().show();
    }

    public void shakeErrorText() {
        // Every failed check uses this. The 700 ms duration overrides the one in the shake
        // resource.
        Animation animation = AnimationUtils.loadAnimation(LockActivity.this, R.anim.shake);
        animation.setDuration(700);
        errorView.startAnimation(animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which setupLayout calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupLayout();
        initViews();
        // Paired with resume in onDestroy, so the pause lasts for the lifetime of this screen.
        SettingsPrefs.INSTANCE.pause();
        bindForgetView();
        // Unregistered in onDestroy. ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra that tells
        // a Home press from recent apps.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingsPrefs.INSTANCE.resume();
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // For target 2, any key, not only back, opens the modify dialog and is consumed.
        if (target == 2) {
            showModifyDialog();
            return true;
        } else if (target == 3) {
            return super.onKeyDown(keyCode, keyEvent);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    public void exitApp() {
        GalneDexApplication.handleExitPress();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        loadAvatar();
        super.onResume();
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Home and recent apps both set the long-home flag, which the success path in
                // checkPassword reads.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 短按Home键
                    SettingsPrefs.INSTANCE.setLongHome(true);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // 长按Home键
                    System.out.println("go 长按----->home");
                    SettingsPrefs.INSTANCE.setLongHome(true);
                }
            }
        }
    };

}
