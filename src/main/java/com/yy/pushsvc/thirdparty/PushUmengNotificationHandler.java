package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

/**
 * Umeng's notification click handler: the click goes to the dispatcher as a "Umeng"
 * ClickedNotificationMsgID with the notification's extras.
 */
public class PushUmengNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        PushLog.inst().log("PushUmengNotificationHandler.dealWithCustomAction");
        if (msg.extra != null) {
            NotificationDispatcher.getInstance().dispatcherNotification(context, "ClickedNotificationMsgID",
                    ThirdPartyPushType.PUSH_TYPE_UMENG, new JSONObject(msg.extra).toString());
        }
    }
}
