package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

/**
 * Umeng's message handler: a pass-through message (its custom JSON) goes to the dispatcher as a
 * "Umeng" message, a notification's arrival as "NotificationArrived".
 */
public class PushUmengPushReceiver extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        PushLog.inst().log("PushUmengPushReceiver.dealWithCustomMessage " + msg.custom);
        NotificationDispatcher.getInstance().dispactherMsg(context, ThirdPartyPushType.PUSH_TYPE_UMENG, msg.custom);
    }

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        super.dealWithNotificationMessage(context, msg);
        if (msg.extra != null) {
            NotificationDispatcher.getInstance().dispatcherNotification(context, "NotificationArrived",
                    ThirdPartyPushType.PUSH_TYPE_UMENG, new JSONObject(msg.extra).toString());
        }
    }
}
