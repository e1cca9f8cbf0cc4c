/*
 * Bridges JPush SDK callbacks into the push service. Notification arrival, open and dismissal are
 * each forwarded to the shared NotificationDispatcher under the "JiGuang" channel name. Custom
 * messages are parsed and dispatched as JSON off the calling thread. Registration turns the SDK
 * token into a token callback, a report event and a recorded register state, then hands the bare
 * token to the dispatcher. The command, tag, alias and mobile-number callbacks only defer to the
 * base receiver, and the class keeps no state beyond its log tag.
 */
package com.yy.pushsvc.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.yy.config.AppConfigHolder;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.ScreenUtil;

import org.json.JSONObject;

public class PushJgReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushJgReceiver";

    /**
     * Only the log runs on the calling thread. Parsing and dispatch of the custom message run on
     * the shared pool, so the SDK callback returns without waiting for them.
     */
    @Override
    public void onMessage(final Context context, final CustomMessage customMessage){
        PushLog.inst().log(TAG + ".onMessage msg:"+ customMessage.message);
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleCustomMsg(context, customMessage);
            }
        });

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message){
        PushLog.inst().log(TAG + ".onNotifyMessageOpened msg:"+ message.notificationExtras);
        // Click and arrival share dispatcherNotification and differ only by the event name string.
        // Dismissal goes through a separate dispatcher method that takes no context.
        NotificationDispatcher.getInstance().dispatcherNotification(context, "ClickedNotificationMsgID",
                "JiGuang", message.notificationExtras);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message){
        PushLog.inst().log(TAG + ".onNotifyMessageArrived msg:"+ message.notificationExtras);
        NotificationDispatcher.getInstance().dispatcherNotification(context, "NotificationArrived",
                "JiGuang", message.notificationExtras);
        // After the arrival is dispatched, a wake lock is taken with the timeout and duration from
        // the app option config, read fresh on each arrival.
        ScreenUtil.acquireWakeLock(context,
                AppConfigHolder.getInstance().getOptionConfig().wakeLockTimeout,
                AppConfigHolder.getInstance().getOptionConfig().wakeLockDuration);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message){
        PushLog.inst().log(TAG + ".onNotifyMessageDismiss msg:"+ message.notificationExtras);
        NotificationDispatcher.getInstance().dispatchDismissNotification("NotificationDismiss",
                "JiGuang", message.notificationExtras);
    }

    @Override
    public void onRegister(Context context, String s) {
        PushLog.inst().log(TAG + ".onRegister s:" + s);
        // the token handed to the callback carries the channel prefix
        if (!TextUtils.isEmpty(s)) {
            // Example: s = "abc" gives "jpush:abc" for the callback, while dispatcherToken below
            // still receives the bare "abc".
            String token = "jpush:" + s;
            // The reported outcome depends only on whether a token callback is registered. With
            // none, the app callback gets nothing, but the token is still recorded and dispatched
            // below.
            if(YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(token);
                PushReporter.getInstance().newReportSucEvtToHiido(0L, "JiGuangCallbackEvt", null);
                PushLog.inst().log(TAG + ".onRegister, call IYYPushTokenCallback.onSuccess, token = " + token);
            }else {
                PushReporter.getInstance().newReportFailEvtToHiido(0L, "JiGuangCallbackEvt", "", "", "");
                PushLog.inst().log(TAG + ".onRegister, call IYYPushTokenCallback.onSuccess, callback is null");
            }
            // Registration state is marked successful with code "1000" for any non-empty token,
            // whichever callback branch ran above.
            TokenRegisterState.getInstance().addRegisterTokenState("JiGuang", true, null, null, "1000");

            NotificationDispatcher.getInstance().dispatcherToken(context, "JiGuang", s);
        } else {
            // For a null or empty token, only a failed state with code "1010" is recorded; no
            // callback, report or dispatch happens.
            TokenRegisterState.getInstance().addRegisterTokenState("JiGuang", false, null, "token is empty", "1010");
        }

    }

    @Override
    public void onConnected(Context context, boolean b) {
        PushLog.inst().log(TAG + ".onConnected b:" + b);
    }

    /**
     * This and the overrides below add nothing of their own and defer entirely to the base
     * receiver.
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * Expects the custom message body to be a JSON object. The body ends up twice in the result,
     * as parsed fields and as the raw string under defaultText, the title is added as
     * defaultTitle, and transType is fixed at 2.
     */
    private void handleCustomMsg(final Context context, CustomMessage msg) {
        try {
            JSONObject json = new JSONObject(msg.message);
            json.put("defaultTitle", msg.title);
            json.put("defaultText", msg.message);
            json.put("transType", 2);
            NotificationDispatcher.getInstance().dispactherMsg(context, "JiGuang", json);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ".dispatcher msg ("+ msg.message + ") error: " + Log.getStackTraceString(e));
        }
    }
}
