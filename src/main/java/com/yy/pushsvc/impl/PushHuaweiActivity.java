/*
 * Invisible activity opened from a notification click with a data URI. On a pool thread it
 * initialises file logging and the reporter, then parses msgid, pushid and a base64 payload from
 * the query into JSON. In the main process it dispatches that JSON directly; otherwise it hands
 * the JSON to AppWakeupActivity in a new task. It finishes in onResume, and on API levels below 23
 * also right after parsing.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.yy.pushsvc.PushFileHelper;
import com.yy.pushsvc.keeplive.activity.AppWakeupActivity;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHuaweiActivity extends Activity {

    private final static String TAG = "PushHuaweiActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);

        // The work runs off the UI thread, so on API levels below 23 finish() is called from the
        // pool thread.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleOnCreate();
            }
        });
    }

    private void handleOnCreate() {
        try {
            Log.i(TAG, "onCreate: PushHuaweiActivity startActivity");
            initPushFileHelper();
            PushLog.inst().log(TAG + ".onCreate:StartPushHuaweiActivity" + this);
            PushReporter.getInstance().init(getApplicationContext());

            parseIntent(this.getIntent());
            if (Build.VERSION.SDK_INT < 23) {
                this.finish();
            }
        } catch (Throwable e) {
            // Any failure, including a non-numeric msgid, is only logged; onResume still finishes
            // the activity.
            PushLog.inst().log(TAG + ".onCreate, exception:" + StringUtil.exception2String(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.finish();
    }

    @Override
    public void finish() {
        try {
            PushLog.inst().log(TAG + ".finish! " + this);
        } catch (Throwable e) {
            Log.e(TAG, "finish: ", e);
        }
        // super.finish() runs even if logging throws.
        super.finish();
    }


    public void initPushFileHelper() {
        // The helper is initialised before its log config is read from file.
        PushFileHelper.instance().init(this);
        PushFileHelper.instance().setLogConfig(PushFileHelper.instance().getLogConfigFromFile(this));
    }


    /**
     * The fields must appear in the order msgid, pushid, payload. For example
     * "msgid=5&pushid=7&payload=P" is trimmed to "pushid=7&payload=P", then to "payload=P", then
     * to "P". An empty payload returns without dispatching, and a JSONException only prints,
     * leaving msg partly filled.
     */
    private void parseIntent(Intent intent) {
        //华为格式： ?msgid=123&pushid=1234&payload=xxxxxxxxx
        String queryParams = intent.getData().getQuery();
        if (queryParams.startsWith("msgid")) {
            long msgid = Long.parseLong(intent.getData().getQueryParameter("msgid"));
            queryParams = queryParams.substring(queryParams.indexOf("&") + 1);
            if (queryParams.startsWith("pushid")) {
                long pushid = Long.parseLong(intent.getData().getQueryParameter("pushid"));
                queryParams = queryParams.substring(queryParams.indexOf("&") + 1);
                if (queryParams.startsWith("payload")) {
                    queryParams = queryParams.substring(queryParams.indexOf("=") + 1);
                    if (queryParams.equals("")) return;
                    JSONObject msg = new JSONObject();
                    try {
                        msg.put("msgid", msgid);
                        msg.put("payload", new String(Base64.decode(queryParams, Base64.DEFAULT)));
                        msg.put("pushid", pushid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (AppPackageUtil.isMainProcess(getApplicationContext())) {
                        NotificationDispatcher.getInstance().dispatcherNotification(getApplicationContext(), "ClickedNotificationMsgID", "HUAWEI", msg);
                    }else{
                        Intent clickMsgIntent = new Intent(this, AppWakeupActivity.class);
                        // The JSON travels as bytes in an extra, together with the channel name,
                        // for the wake-up activity to dispatch.
                        clickMsgIntent.putExtra("KEY_CLICK_PARMAS", msg.toString().getBytes());
                        clickMsgIntent.putExtra("KEY_FROM_CHANNEL", "HUAWEI");
                        clickMsgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(clickMsgIntent);
                    }
                }
            }
        }
    }
}
