/*
 * Invisible activity opened from a notification click, with the same query layout as
 * PushHuaweiActivity. It parses on the UI thread in onCreate, skips the file-log setup and always
 * dispatches through dispatchJpushClick without checking the process. It finishes in onResume, and
 * on API levels below 23 also right after parsing.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushJpushActivity extends Activity {

    private final static String TAG = "PushJpushActivity";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        // Failures go to logcat only, and the activity still finishes in onResume.
        try {
            PushLog.inst().log(TAG + ".onCreate:StartPushJpushActivity");
            PushReporter.getInstance().init(getApplicationContext());
            parseIntent(this.getIntent());
            if (Build.VERSION.SDK_INT < 23) {
                this.finish();
            }
        } catch (Throwable e) {
            Log.e(TAG, "onCreate: ", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.finish();
    }


    private void parseIntent(Intent intent) {
        //极光格式： ?msgid=123&pushid=1234&payload=xxxxxxxxx
        String queryParams = intent.getData().getQuery();
        // Same ordered trimming of msgid, pushid and payload as the other click activity; an empty
        // payload dispatches nothing.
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
                    NotificationDispatcher.getInstance().dispatchJpushClick(getApplicationContext(), "ClickedNotificationMsgID", "JiGuang", msg);
                }
            }
        }
    }

}
