/*
 * Handles a tap on a fake notification banner. It collects payload, msgId, pushId and channel
 * either from a "skiplink" JSON string in an Intent or from a NotificationEntity. It then reports
 * the click and sends a broadcast restricted to the app's own package. The action name of that
 * broadcast comes from the app key. If the tapped view belongs to NotificationActivity, the banner
 * is also closed.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class ScreenClickListener implements View.OnClickListener {
    private static final String TAG = "ScreenClickListener";
    /**
     * Here the jump types only choose where the click data is read from. Both 1 and 2 parse the
     * Intent, and any other value reads the entity.
     */
    public static final int jump_act = 1;// activity
    public static final int jump_broadcast = 2;// 广播
    public static final int jump_YYPushMsgDispacher = 3;
    private Context context;
    private int jumpType;
    private NotificationEntity entity;
    private Intent in;


    /**
     * This constructor leaves entity null, so it only suits the Intent-based types.
     */
    public ScreenClickListener(Context context, boolean isJumpToAct, Intent in) {
        this.context = context;
        this.jumpType = isJumpToAct ? jump_act : jump_broadcast;
        this.in = in;
    }


    /**
     * This constructor leaves the Intent null. Passing type 1 or 2 here therefore reports only the
     * defaults below.
     */
    public ScreenClickListener(Context context, int jumpType, NotificationEntity entity) {
        this.context = context;
        this.jumpType = jumpType;
        this.entity = entity;

    }


    @Override
    public void onClick(View view) {
        try {
            // These defaults are kept when no data is found: an empty payload, msgid 0 and channel
            // "upush".
            String payload = "";
            String pushid = "";
            long msgid = 0;
            String channelType = "upush";
            if (jumpType == jump_act) {
                // When a skiplink exists but lacks channelType, the channel becomes "yypush", not
                // the "upush" default.
                if (in != null && in.hasExtra("skiplink")) {
                    JSONObject skipObj = new JSONObject(in.getStringExtra("skiplink"));
                    payload = skipObj.optString("payload", "");
                    pushid = skipObj.optString("pushId");
                    msgid = skipObj.optLong("msgId", 0);
                    channelType = skipObj.optString("channelType", "yypush");

                }

            } else if (jumpType != jump_broadcast) {
                //默认是 jump_YYPushMsgDispacher
                if (entity != null) {
                    payload = entity.payload;
                    msgid = entity.msgId;
                    pushid = entity.pushId;
                }
                channelType = "upush";
            } else {
                //广播
                if (in != null && in.hasExtra("skiplink")) {
                    JSONObject skipObj = new JSONObject(in.getStringExtra("skiplink"));
                    payload = skipObj.optString("payload", "");
                    pushid = skipObj.optString("pushId");
                    msgid = skipObj.optLong("msgId", 0);
                    channelType = skipObj.optString("channelType", "yypush");

                }
            }
            //stastics
            reportClick(msgid, pushid, channelType);

            PushLog.inst().log(TAG + ",onClick(),payload=" + payload + ",msgId=" + msgid + ",pushID=" + pushid);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sendBroad(msgid, payload.getBytes(), channelType, context);

            // The banner is closed only when the listener was built with the activity as its
            // context.
            if (context instanceof NotificationActivity) {
                NotificationActivity activity = (NotificationActivity) context;

                if (activity != null && !activity.isFinishing())
                    activity.finish();
            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",onClick(),erro=" + e.toString());
        }

    }


    private void sendBroad(long msgId, byte[] payload, String channelType, Context appContext) {
        Context context = appContext;
        // The broadcast action is derived from the app key. setPackage keeps the intent inside
        // this app's own package.
        Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));
        intent.putExtra("PushBroadcastType", "ClickedFakeNotification");
        intent.putExtra("payload", payload);
        intent.putExtra("MsgID", msgId);
        // The channel name is sent as a mask value rather than as the string.
        intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(channelType));
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }


    private void reportClick(long msgId, String pushId, String channelType) {
        EventProperty param = new EventProperty();
        param.put("msgid", String.valueOf(msgId));
        param.put("pushid", String.valueOf(pushId));
        PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(),
                "PushFackNotificationClicked", channelType, param);
    }
}
