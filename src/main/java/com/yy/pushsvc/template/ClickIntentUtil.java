/*
 * Builds the broadcast intent fired when a template notification is tapped. Every argument is
 * packed into one JSON string stored under the TemplateManager skip-link extra.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

/**
 * The click intent of a template notification: a broadcast to NotificationClickReceiver whose
 * "skiplink" extra (JSON) carries the message, the target the template names and the notification
 * id to cancel.
 */
public class ClickIntentUtil {

    public static Intent getLuluboxIntent(Context context, String payload, String classMap, String skipLink,
                                          String pushId, JSONObject report, String type, String largeType,
                                          int notificationId, long msgId, int actionType, String serviceType,
                                          String channelType) {
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        try {
            JSONObject link = new JSONObject();
            link.put("payload", payload);
            // A null classMap or skipLink is stored as "". A null report is left out entirely.
            link.put("classmap", classMap == null ? "" : classMap);
            link.put("skiplink", skipLink == null ? "" : skipLink);
            // JSONObject.put with a null value removes the key, so a null pushId, payload or type
            // simply does not appear in the JSON.
            link.put("pushId", pushId);
            if (report != null) {
                link.put("report", report);
            }
            link.put("layout", type);
            link.put("largeLayout", largeType);
            link.put("notificationId", notificationId);
            link.put("msgId", msgId);
            link.put("actionType", actionType);
            link.put("serviceType", serviceType);
            link.put("channelType", channelType);
            // If building the JSON fails, the intent is still returned, addressed to the receiver
            // but without this extra.
            intent.putExtra(TemplateManager.PUSH_NOTIFICATION_SKIPLNK, link.toString());
        } catch (Throwable t) {
            PushLog.inst().log("ClickIntentUtil.getLuluboxIntent " + t);
        }
        return intent;
    }
}
