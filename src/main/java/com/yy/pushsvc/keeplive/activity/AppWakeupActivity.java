/*
 * Invisible activity that turns a relayed notification click into a NotificationDispatcher call
 * and then finishes. Senders put the channel name under KEY_CHANNEL and the JSON parameters, as
 * bytes, under KEY_PARMAS. handleClickAction is reached from onCreate, onResume and onNewIntent.
 * Every call ends in finish(), whether the dispatch succeeded or not.
 */
package com.yy.pushsvc.keeplive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

public class AppWakeupActivity extends Activity {
    private static final String TAG = "AppWakeupActivity";

    /**
     * Extra keys that senders such as PushOppoActivity must use; the values have to match on both
     * sides.
     */
    public static final String KEY_CHANNEL = "KEY_FROM_CHANNEL";
    public static final String KEY_PARMAS = "KEY_CLICK_PARMAS";

    @Override
    protected final void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        handleClickAction();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        handleClickAction();
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleClickAction();
    }

    /**
     * 渠道推-触发click事件
     */
    private void handleClickAction() {
        PushLog.inst().log(TAG + "- handleClickAction: ");
        try {
            Intent intent = getIntent();
            String channel = intent.getStringExtra(KEY_CHANNEL);
            byte[] params = intent.getByteArrayExtra(KEY_PARMAS);
            // Without a channel nothing is dispatched, but the finally block still finishes the
            // activity.
            if (StringUtil.isNullOrEmpty(channel)) {
                return;
            }
            // With a channel but no KEY_PARMAS extra, new String(params) throws
            // NullPointerException, which the catch below logs.
            NotificationDispatcher.getInstance().dispatcherNotification(getApplicationContext(), "ClickedNotificationMsgID", channel, new String(params));
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- handleClickAction: " + Log.getStackTraceString(e));
        } finally {
            // On the UI thread, as in these lifecycle callbacks, runOnUiThread runs finish() at
            // once. A finish() issued during onCreate makes the platform go straight to onDestroy,
            // skipping onStart and onResume.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
