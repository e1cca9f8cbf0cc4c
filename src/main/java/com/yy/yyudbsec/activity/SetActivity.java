/*
 * Settings screen showing the active account's name, masked mobile and server time, plus entries
 * to other settings screens and toggles for gesture-lock options. onResume refreshes every view
 * from the account helper and SettingsPrefs, where a gesture-lock key of 1 means enabled. A
 * Handler re-posts timeTicker every second once refreshTime has run, and onDestroy removes it. The
 * gesture toggle either opens a gesture screen or, with no network, turns the lock off and
 * refreshes the views.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.statusbar.helper.StatusBarHelper;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.newGesture.InputGestureLockActivity;
import com.yy.yyudbsec.biz.newGesture.SetGestureLockActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.VersionUtils;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.ToggleButton;

public class SetActivity extends BaseActivity {

    private TextView accountText;
    private TextView mobileMaskText;
    private TextView nowTimeText;
    private TextView gestureTipsText;
    private TextView newBadgeText;
    private View gestureMoreLayout;
    private ToggleButton gestureToggle;
    private ToggleButton hidePatternToggle;

    private Handler handler = new Handler();

    /**
     * Calls refreshTime, which posts this runnable again, so once started it keeps the clock label
     * ticking each second.
     */
    private Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            refreshTime();
        }
    };

    public void OnSettingItemClickListener(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.set_layout_account_manager:
                ActionReporter.reportAction(UserAction.ACTION_ACCOUNT_MANAGE);
                intent = new Intent(this, ManageAccountActivity.class);
                break;
            case R.id.set_layout_rebind_mobile:
                ActionReporter.reportAction(UserAction.ACTION_ChangeMobile_Click);
                intent = new Intent(this, MobileBindingStatusActivity.class);
                break;
            case R.id.set_layout_sync_time:
                ActionReporter.reportAction(UserAction.ACTION_check_Time);
                refreshTime();
                return;
            case R.id.set_layout_gesture_setting:
                // With a stored gesture password the user must enter it before modifying it.
                // Without one the user is sent to GestureLoginActivity to create one.
                if (SettingsPrefs.INSTANCE.getGesturePassword(null) != null) {
                    ActionReporter.reportAction(UserAction.ACTION_GesturePass_MODIFY);
                    intent = new Intent(this, InputGestureLockActivity.class);
                } else {
                    ActionReporter.reportAction(UserAction.ACTION_GesturePass_CREATE);
                    intent = new Intent(this, GestureLoginActivity.class);
                }
                intent.putExtra("target", 2);
                break;
            case R.id.set_layout_about_us:
                ActionReporter.reportAction(UserAction.ACTION_About);
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.set_layout_gesture_toggle:
            // These rows need no screen here and end the handler early, as unknown ids do.
            case R.id.set_layout_hide_pattern:
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    /*
    * 刷新时间，每秒更新一次
    * */
    private void refreshTime() {
        nowTimeText.setText(DateFormat.format(getString(R.string.dynamic_server_format),
                getServerTime()));
        // Removing the pending tick first keeps repeated taps on the sync-time row from stacking
        // several tickers that would update faster than once a second.
        handler.removeCallbacks(timeTicker);
        handler.postDelayed(timeTicker, 1000);
    }

    public String getAccountName() {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            return "请绑定帐户";
        }

        // A nickname that is null or only whitespace falls back to the passport.
        if (account.mNickName != null && account.mNickName.trim().length() != 0) {
            return account.mNickName;
        }

        return account.mPassport;
    }

    /*
    * 获取帐户手机号掩码
    * */
    public String getMaskedMobile() {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        // Stays empty when there is no active account or no stored mask, so the label is cleared
        // instead of showing null.
        String uiTelMask = "";
        if (account != null) {
            String mask = account.mMobileMask;
            if (mask != null) {
                uiTelMask = mask;
            }
        }
        return uiTelMask;
    }

    /*
    * 时间
    * */
    public long getServerTime() {
        ProtoManager pm = ProtoManager.getInstance();
        long time = pm.getServerTime();
        // A negative value from ProtoManager falls back to the device clock.
        if (time < 0) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        StatusBarHelper.with(this).statusBarColor("#fdfdfd").statusBarDarkFont(true).init();
        accountText = (TextView) findViewById(R.id.set_tv_account);
        mobileMaskText = (TextView) findViewById(R.id.set_tv_mobile_mask);
        nowTimeText = (TextView) findViewById(R.id.set_tv_now_time);
        gestureTipsText = (TextView) findViewById(R.id.set_tv_gesture_tips);
        newBadgeText = (TextView) findViewById(R.id.set_tv_is_new);
        gestureMoreLayout = findViewById(R.id.set_layout_gesture_more);
        gestureToggle = (ToggleButton) findViewById(R.id.set_sb_gesture_toggle);
        hidePatternToggle = (ToggleButton) findViewById(R.id.set_sb_hide_pattern);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timeTicker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
        // Gesture lock enabled but no password stored opens the setup screen on every resume until
        // a password exists.
        if (SettingsPrefs.INSTANCE.getGestureLockKey(0) == 1 && SettingsPrefs.INSTANCE.getGesturePassword(null) == null) {
            startActivity(new Intent(this, SetGestureLockActivity.class));
        }
    }

    /*
    *  刷新数据
    * */
    private void refreshViews() {
        accountText.setText(getAccountName());
        mobileMaskText.setText(getMaskedMobile());
        nowTimeText.setText(DateFormat.format(getString(R.string.dynamic_server_format),
                getServerTime()));
        newBadgeText.setVisibility(VersionUtils.checkUpdate(this) ? View.VISIBLE : View.GONE);
        boolean hasGesture = SettingsPrefs.INSTANCE.getGestureLockKey(0) == 1;
        gestureMoreLayout.setVisibility(hasGesture ? View.VISIBLE : View.GONE);
        if (SettingsPrefs.INSTANCE.getGesturePassword(null) == null) {
            gestureTipsText.setText(R.string.set_test_gesturelock_set_msg);
        } else {
            gestureTipsText.setText(R.string.set_test_gesturelock_set_reset);
        }
        gestureToggle.setToggle(hasGesture);
        // A new listener is attached on every refresh, replacing the previous one.
        gestureToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean on) {
                ActionReporter.reportAction(on ? UserAction.ACTION_GesturePass_O : UserAction.ACTION_GesturePass_C);
                Intent intent;

                //打开开关或未设置手势密码
                if (on || SettingsPrefs.INSTANCE.getGesturePassword(null) == null) {
                    if (!NetworkUtils.isNetworkAvailable(SetActivity.this)) {
                        ToastUtils.showShort(R.string.current_network_not_available);
                        gestureToggle.setToggle(false);
                        // Without network the lock is stored as off (2) and the views are rebuilt
                        // on a later message loop pass, after this listener call has returned.
                        SettingsPrefs.INSTANCE.setGestureLockKey(2);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshViews();
                            }
                        });
                        return;
                    }
                    intent = new Intent(SetActivity.this, GestureLoginActivity.class);
                } else {
                    //输入手势密码关闭
                    intent = new Intent(SetActivity.this, InputGestureLockActivity.class);
                }
                // The target value 3 and the toggle state in "tag" go to whichever gesture screen
                // is opened.
                intent.putExtra("target", 3);
                intent.putExtra("tag", on);
                SetActivity.this.startActivity(intent);
            }
        });

        // With a default of 2, the hide-pattern toggle is shown on only when the stored value is
        // exactly 1, and the listener below writes 1 or 2 accordingly.
        boolean hideEnable = SettingsPrefs.INSTANCE.getGestureLockHideKey(2) == 1;
        hidePatternToggle.setToggle(hideEnable);
        hidePatternToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean on) {
                UserAction action;
                if (on) {
                    SettingsPrefs.INSTANCE.setGestureLockHideKey(1);
                    action = UserAction.ACTION_gesturepass_hide;
                } else {
                    SettingsPrefs.INSTANCE.setGestureLockHideKey(2);
                    action = UserAction.ACTION_gesturepass_show;
                }
                ActionReporter.reportAction(action);
            }
        });
    }
}
