/*
 * Handles the broadcast for a templated notification click. Only intents with a "skiplink" JSON
 * string are handled: it cancels the notification by its id, collapses the status bar and reads
 * msgId, pushId, channelType and payload. It then sends them to NotificationDispatcher as a
 * "PushMsgClick" event. Any failure, including malformed JSON, is logged and swallowed.
 */
package com.yy.pushsvc.template;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class NotificationClickReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationClickReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, "onReceive: ====");
            // Intents without skiplink do nothing.
            if (intent.hasExtra("skiplink")) {
                //关闭通知栏,不过你通知栏自己点的时候已经有了
                removeNotification(context, intent);
                //收起状态栏
                NotificationUtil.collapseStatusBar(context);
                String sllink = intent.getStringExtra("skiplink");
                PushLog.inst().log("NotificationClickReceiver- onReceive: skiplink=" + sllink);
                JSONObject skiplinkJson = new JSONObject(sllink);
                // Missing fields fall back to 0 for msgId, "yypush" for channelType and "" for
                // payload; a missing pushId becomes "" through optString.
                final long msgid = skiplinkJson.optLong("msgId", 0l);
                final String pushid = skiplinkJson.optString("pushId");
                String channelType = skiplinkJson.optString("channelType", "yypush");
                final String payload = skiplinkJson.optString("payload", "");
                skiplinkJson.optString("layout");

                //分发点击事件
                Map<String, String> nparamaps = new HashMap<String, String>() {{
                    // msgid is passed as a decimal string, 0 becomes "0".
                    put("msgid", String.valueOf(msgid));
                    put("pushid", pushid);
                    put("payload", payload);
                }};
                // The dispatcher receives the application context, not the receiver's context.
                NotificationDispatcher.getInstance().dispatcherNotification(context.getApplicationContext(), "PushMsgClick", channelType, nparamaps);
            }

        } catch (Throwable throwable) {
            PushLog.inst().log("NotificationClickReceiver.onCreate, exception:" + throwable);
        }
    }

    /**
     * 主动点击通知栏关闭通知栏
     */
    private void removeNotification(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("skiplink")) {
            return;
        }
        String sllink = intent.getStringExtra("skiplink");
        try {
            JSONObject skiplinkJson = new JSONObject(sllink);
            // getInt throws when notificationId is missing or not an int; the catch below logs it,
            // so onReceive still dispatches the click.
            int notificationId = skiplinkJson.getInt("notificationId");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        } catch (Throwable throwable) {
            PushLog.inst().log("NotificationClickReceiver- removeNotification: " + throwable);
        }
    }
}
