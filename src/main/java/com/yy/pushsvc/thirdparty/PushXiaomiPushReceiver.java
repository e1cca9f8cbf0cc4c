/*
 * Receives Xiaomi push SDK callbacks and forwards them into the push service. Pass-through
 * messages and notification arrivals and clicks hand the message content to
 * NotificationDispatcher, tagged with the Xiaomi type and, for notifications, an event name;
 * exceptions there are logged and swallowed. Registration results are recorded in
 * TokenRegisterState, and a successful registration that carries an ID stores it as the
 * third-party token, dispatches it and passes the "xiaomi:"-prefixed ID to the app's token
 * callback. The overriding methods are final, so a subclass cannot change this routing.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.List;

public class PushXiaomiPushReceiver extends PushMessageReceiver {

    /**
     * The content goes to dispactherMsg unparsed; any exception, including one from a null
     * message, is only logged.
     */
    @Override
    public  final void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        try {
            String msg = message.getContent();
            NotificationDispatcher.getInstance().dispactherMsg(context, ThirdPartyPushType.PUSH_TYPE_XIAOMI, msg);

        } catch (Exception e) {
            PushLog.inst().log("PushXiaomiPushReceiver.onReceivePassThroughMessage unmarshall failed: " + StringUtil.exception2String(e));
        }
    }
    /**
     * Arrival and click differ only in the event name given to dispatcherNotification.
     */
    @Override
    public  final void onNotificationMessageArrived(Context context, MiPushMessage message) {
        try {
            String strMsgJson = message.getContent();
            NotificationDispatcher.getInstance().dispatcherNotification(context, "NotificationArrived", ThirdPartyPushType.PUSH_TYPE_XIAOMI, strMsgJson);
        } catch (Exception e) {
            PushLog.inst().log("PushXiaomiPushReceiver.onNotificationMessageArrived unmarshall failed: " + StringUtil.exception2String(e));
        }
    }
    @Override
    public  final void onNotificationMessageClicked(Context context, MiPushMessage message) {

        try {
            String strMsgJson = message.getContent();
            NotificationDispatcher.getInstance().dispatcherNotification(context, "ClickedNotificationMsgID", ThirdPartyPushType.PUSH_TYPE_XIAOMI, strMsgJson);
        } catch (Exception e) {
            PushLog.inst().log("PushXiaomiPushReceiver.onNotificationMessageClicked unmarshall failed: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Unlike the message callbacks, this method has no try/catch. The registration ID is the first
     * command argument; a null or empty argument list leaves it null.
     */
    @Override
    public  final void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            //register_sucess
            if (message.getResultCode() == 0L) {
                // Reached only for result code 0; any other code goes to the failure branch, which
                // records the code and reason.
                PushLog.inst().log("PushXiaomiPushReceiver.onReceiveRegisterResult regid is " + regId);
                // The success and missing-ID cases are recorded with different codes; a null ID
                // ends the method before anything is dispatched or stored.
                if (regId != null)
                    TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, true, null, null, "300");

                //register_failed
                if (regId == null) {
                    TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, false, "401", "xiaomiToken is null", "310");
                    return;
                }

                NotificationDispatcher.getInstance().dispatcherToken(context, ThirdPartyPushType.PUSH_TYPE_XIAOMI, regId);

                byte[] xiaomiToken = regId.getBytes();

                // Stored with setThirdPartyToken, whereas the Umeng callback uses setUmengToken.
                PushMgr.getInstace().setThirdPartyToken(xiaomiToken);

                String tokenStr = "xiaomi:" + regId;

                // As in the Umeng callback, the event records whether an app token callback was
                // registered. Example: regId "abc" gives the token "xiaomi:abc".
                if (null != YYPushCallBackManager.getInstance().getPushTokenCallBack()) {
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(tokenStr);
                    PushReporter.getInstance().newReportSucEvtToHiido(0, "XiaomiCallbackEvt", null);
                    PushLog.inst().log("PushXiaomiPushReceiver.onReceiveRegisterResult, call IYYPushTokenCallback.onSuccess, token = " + tokenStr);
                } else {
                    PushReporter.getInstance().newReportFailEvtToHiido(0, "XiaomiCallbackEvt", "", "", "");
                    PushLog.inst().log("PushXiaomiPushReceiver.onReceiveRegisterResult, call IYYPushTokenCallback.onSuccess, callback is null");
                }
            } else {
                TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, false, String.valueOf(message.getResultCode()), message.getReason(), "310");
                PushLog.inst().log("PushXiaomiPushReceiver.onReceiveRegisterResult failed resultCode:" + message.getResultCode() + ", reason:" + message.getReason());
            }
        } else {
            // Any command other than "register" is recorded as a failure, with the command name as
            // the error code.
            TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, false, command, "register, reason:" + message.getReason(), "310");
            PushLog.inst().log("PushXiaomiPushReceiver.onReceiveRegisterResult command failed, command:" + command);
        }
    }
}
