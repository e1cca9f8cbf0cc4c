/*
 * Handles callbacks from the push service. Pushed messages, arrived notifications and clicked
 * notifications all go through onPushMessageReceived. That method parses the message and drops it
 * if parsing fails or the target uid is not a protected account. It then shows the message as a
 * dialog over the current BaseActivity or, if there is none or the dialog fails, as a system
 * notification. Bind and unbind results update the static boundAccounts, which
 * YYPushAccountChangeReceiver compares with the stored accounts. onTokenReceived binds every
 * stored account when its connected flag is false.
 */
package com.yy.yyudbsec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.yy.android.udbsec.R;
import com.yy.pushsvc.YYPushMsgBroadcastReceiver;
import com.yy.pushsvc.PushController;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.BaseActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.utils.LogUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class YYPushReceiver extends YYPushMsgBroadcastReceiver {
    private static final String TAG = "YYPushReceiver";

    /**
     * Holds uid strings whose bind result was 200. contains checks before adding keep the list
     * free of duplicates. The list is a plain ArrayList shared through a static field.
     */
    public static final List<String> boundAccounts = new ArrayList<String>();

    /**
     * On API 21 and above, the color is applied before notify so the posted notification carries
     * it.
     */
    private void showNotification(Notification notification, int notifyID, Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            applyNotificationColor(notification, ctx);
            LogUtils2.debug(TAG, "set android5.0 notify id:" + notifyID);
        } else {
            LogUtils2.debug(TAG, "set notify id:" + notifyID);
        }

        nm.notify(notifyID, notification);
    }

    private void applyNotificationColor(Notification notification, Context ctx) {
        if (TextUtils.isEmpty("")) {
            try {
                // Sets Notification's "color" field by reflection to title_bar_bg_color. Any
                // failure is logged and the notification is still posted.
                Field colorField = notification.getClass().getDeclaredField("color");
                colorField.setAccessible(true);
                colorField.set(notification, ctx.getResources().getColor(R.color.title_bar_bg_color));
            } catch (Throwable e) {
                LogUtils2.errorFormat(TAG, "set android5.0 notify background color error: %s", e);
            }
        }
    }

    @Override
    public void onPushMessageReceived(long msgId, byte[] msgContent, Context context, int channelType) {
        // The body is decoded with the platform default charset only for logging; parsing works on
        // the raw bytes.
        Log.i(TAG, "onPushMessageReceived msgId=" + msgId + " msgBody=" + new String(msgContent));
        YYPushMsg pushMsg = YYPushMsg.parse(msgContent);
        if (pushMsg == null) return;
        // 判断一下目标账号是否在当前保护的账号列表中
        if (!GalneDexApplication.accountHelper.isBindedWithUid(pushMsg.yyuid)) {
            Log.i(TAG, "onPushMessageReceived 目标账号不存在:" + pushMsg.yyuid);
            return;
        }
        BaseActivity currentActivity = BaseActivity.getCurrentActivity();
        if (currentActivity != null) {
            try {
                // Returning here means a shown dialog replaces the notification. If makeDialog or
                // show throws, execution falls through and a notification is posted instead.
                pushMsg.makeDialog(currentActivity).show();
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The long msgId is cast to int for the notification id. For example, 4294967301 (2^32+5)
        // becomes 5, so ids that differ only in their upper 32 bits share a slot and replace each
        // other.
        Notification notification = pushMsg.makeNotification(context, (int) msgId);
        showNotification(notification, (int) msgId, context);
    }

    @Override
    public void onTokenReceived(String channel, byte[] msgContent, boolean connected, Context context) {
        Log.i(TAG, "onTokenReceived token = " + (msgContent == null ? null : new String(msgContent)));
        // Returns when connected is true; binding happens only when the flag is false.
        if (connected) {
            return;
        }
        List<AccountData> allAccount = GalneDexApplication.accountHelper.getAllAccount();
        if(allAccount != null && allAccount.size()>=0){
            for(AccountData ad : allAccount) {
                try {
                    // Each account's exception is logged separately so the remaining accounts are
                    // still bound.
                    PushController.getInstance().bindAccount(String.valueOf(ad.mYYUid));
                } catch (Exception e) {
                    LogUtils2.logException(TAG,e);
                }
            }
        }
    }

    @Override
    public void onNotificationArrived(long msgId, byte[] msgBody, Context context, int channelType) {
        Log.i(TAG, "onNotificationArrived msgId=" + msgId + " payload=" + new String(msgBody));
        // Arrived notifications go through the same path as pushed messages, including the account
        // check and the dialog-or-notification choice.
        onPushMessageReceived(msgId, msgBody, context, channelType);
    }

    @Override
    public void onNotificationClicked(long msgId, byte[] msgBody, Context context, int channelType) {
        Log.i(TAG, "onNotificationClicked msgId=" + msgId + " payload=" + new String(msgBody));
        // A click also reruns the full handling, so it can open a dialog or post the notification
        // again.
        onPushMessageReceived(msgId, msgBody, context, channelType);
    }

    @Override
    public void onAppBindRes(int reqType, String account, Context ctx) {
        Log.i(TAG, "onAppBindRes res = " + reqType + ", account = " + account);
        // 200 counts as a successful bind and adds the account once. Any other code removes it, so
        // a failed rebind also drops an existing entry.
        if (reqType == 200) {
            if(!boundAccounts.contains(account))
                boundAccounts.add(account);
        } else {
            boundAccounts.remove(account);
        }
    }

    @Override
    public void onAppUnbindRes(int reqType, String account, Context ctx) {
        Log.i(TAG, "onAppUnbindRes res = " + reqType + ", account = " + account);
        // Only a 200 result removes the account. Other codes leave it listed as bound, so the
        // change receiver will not try to bind it again.
        if (reqType == 200) {
            boundAccounts.remove(account);
        }
    }
}
