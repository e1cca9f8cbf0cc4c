/*
 * Hidden activity that takes a notification click from the vendor push channel and forwards its
 * parameters. onResume checks the device brand and PushManager.isSupportPush first. When both
 * pass, it hands the work to PushThreadPool, so file-helper setup, reporter init and intent
 * parsing run off the UI thread. parseIntent packs msgid, pushid and payload into one JSON object.
 * In the main process it dispatches that object through NotificationDispatcher; otherwise it
 * relays it as bytes to AppWakeupActivity, which performs the same dispatch.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.yy.pushsvc.PushFileHelper;
import com.yy.pushsvc.keeplive.activity.AppWakeupActivity;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushOppoActivity extends Activity {
    private static final String TAG = "PushOppoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: PushOppoActivity startActivity");
        // The activity is only routing a click, so its window is hidden from the start.
        setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the brand check or PushManager.isSupportPush fails, the activity closes at once and nothing is
        // dispatched.
        if (!isOppo()) {
            Log.i(TAG, "onResume: PushOppoActivity is not oppo");
            finish();
            return;
        }
        // onResume returns without waiting; the activity stays open until handleOnCreate reaches
        // finish() on the pool thread.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleOnCreate();
            }
        });
    }

    private boolean isOppo() {
        return Build.BRAND.equalsIgnoreCase("OPPO") && PushManager.isSupportPush(getApplicationContext());
    }

    private void handleOnCreate() {
        try {
            // The file helper and its log config are set up before the first PushLog call below.
            initPushFileHelper();
            PushLog.inst().log("PushOppoActivity.handleOnCreate:StartPushOppoActivity");
            PushReporter.getInstance().init(getApplicationContext());
            // finish() is reached only if parsing and dispatch return normally. A Throwable, such
            // as Long.parseLong rejecting a non-numeric msgid, goes to the catch below and
            // finish() is skipped.
            parseIntent(getIntent());
            finish();
        } catch (Throwable e) {
            PushLog.inst().log("PushOppoActivity.handleOnCreate:" + StringUtil.exception2String(e));

        }
    }

    private void initPushFileHelper() {
        PushFileHelper.instance().init(this);
        PushFileHelper.instance().setLogConfig(PushFileHelper.instance().getLogConfigFromFile(this));
    }


    private void parseIntent(Intent intent) {
        // Missing extras default to 0 and the empty string; e.g. an intent carrying only payload
        // yields msgid 0 and pushid 0.
        final long messageId = intent.hasExtra("msgid") ? Long.parseLong(intent.getStringExtra("msgid")) : 0;
        String payload = intent.hasExtra("payload") ? intent.getStringExtra("payload") : "";
        final long pushid = intent.hasExtra("pushid") ? Long.parseLong(intent.getStringExtra("pushid")) : 0;
        PushLog.inst().log("PushOppoActivity.parseIntent, msgid:" + messageId + ",pushid=" + pushid + ", payload:" + payload);

        // Both dispatch paths below receive this same {msgid, pushid, payload} object.
        JSONObject msgIdObj = new JSONObject();
        try {
            msgIdObj.put("msgid", messageId);
            msgIdObj.put("pushid", pushid);
            msgIdObj.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The main process dispatches directly. Any other process starts AppWakeupActivity in a
        // new task, and that activity dispatches the same JSON under the same event name.
        if (AppPackageUtil.isMainProcess(getApplicationContext())) {
            NotificationDispatcher.getInstance().dispatcherNotification(
                getApplicationContext(),
                "ClickedNotificationMsgID", "OPPO", msgIdObj);
        } else {
            Intent i = new Intent(this, AppWakeupActivity.class);
            // The JSON travels as bytes under KEY_PARMAS; AppWakeupActivity turns them back into a
            // string with new String(params), using the default charset.
            i.putExtra(AppWakeupActivity.KEY_PARMAS, msgIdObj.toString().getBytes());
            i.putExtra(AppWakeupActivity.KEY_CHANNEL, "OPPO");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
}
