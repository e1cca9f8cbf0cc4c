/*
 * Receives callbacks from the Getui SDK and handles two of them, the client ID and pass-through
 * message data, on PushThreadPool, so each callback returns once its task is queued. The
 * notification callbacks only log, and the rest do nothing. Message payloads are parsed as JSON
 * and routed through NotificationDispatcher according to msgtype. A client ID is forwarded as the
 * GeTui token and recorded in TokenRegisterState; when it is non-empty, it is also passed to the
 * app's token callback with a getui: prefix.
 */
package com.yy.pushsvc.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息
 * <p>
 * onReceiveMessageData 处理透传消息
 * onReceiveClientId 接收 cid
 * onReceiveOnlineState cid 离线上线通知
 * onReceiveCommandResult 各种事件处理回执
 */

public class PushGTIntentService extends GTIntentService {
    private static final String TAG = "PushGTIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(final Context context, final String clientId) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleClientId(context, clientId);
            }
        });
    }

    @Override
    public void onReceiveMessageData(final Context context, final GTTransmitMessage gtTransmitMessage) {

        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleMsgData(context, gtTransmitMessage);
            }
        });

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        PushLog.inst().log("PushGTIntentService- onNotificationMessageArrived: ");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        PushLog.inst().log("PushGTIntentService- onNotificationMessageClicked: ");
    }

    private void handleMsgData(Context context, GTTransmitMessage gtTransmitMessage) {
        // A null payload becomes an empty string, which JSONObject rejects; that throw is caught
        // below and only logged. Bytes are decoded with the platform default charset.
        String content = new String(gtTransmitMessage.getPayload() == null ? "".getBytes() : gtTransmitMessage.getPayload());
        PushLog.inst().log("PushGTIntentService.onReceiveMessageData: msg = " + new String(gtTransmitMessage.getPayload() ==
                null ? "".getBytes() : gtTransmitMessage.getPayload()));
        try {
            JSONObject jObj = new JSONObject(content);
            // Payloads without msgtype are logged and dropped, and a non-numeric msgtype throws
            // into the catch. A value of 0 goes to dispatcherNotification as a click with the raw
            // text; any other value is re-serialised with transType 2 added and sent to
            // dispactherMsg.
            if (jObj.has("msgtype")) {
                int msgType = jObj.getInt("msgtype");
                if (msgType == 0) {
                    PushLog.inst().log("PushGTIntentService.onReceiveMessageData click notification");
                    NotificationDispatcher.getInstance().dispatcherNotification(context, "ClickedNotificationMsgID", "GeTui", content);
                } else {
                    PushLog.inst().log("PushGTIntentService.onReceiveMessageData receive custom message");
                    jObj.put("transType", 2);
                    NotificationDispatcher.getInstance().dispactherMsg(context, "GeTui", jObj.toString());
                }
            } else {
                PushLog.inst().log("PushGTIntentService.onReceiveMessageData payload do not contain msgtype");
            }
        } catch (Throwable e) {
            Log.e(TAG, "onReceiveMessageData: ", e);
        }
    }

    /**
     * The token is dispatched and a successful GeTui registration recorded even when clientId is
     * null or empty; only the token callback and its event need a non-empty ID. For example,
     * clientId abc yields the token getui:abc.
     */
    private void handleClientId(Context context, String clientId) {
        try {
            Log.i(TAG, "onReceiveClientId: clientId=" + clientId);
            PushLog.inst().log("PushGTIntentService, onReceiveClientId: clientId = " + clientId);
            NotificationDispatcher.getInstance().dispatcherToken(context, "GeTui", clientId);
            TokenRegisterState.getInstance().addRegisterTokenState("GeTui", true, null, null, "600");
            if (!TextUtils.isEmpty(clientId)) {
                String token = "getui:" + clientId;
                if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(token);
                    // The event is reported only after onSuccess returns; if the callback throws,
                    // the catch below logs the error and no event is sent.
                    PushReporter.getInstance().newReportSucEvtToHiido(0, "GeTuiCallbackEvt", null);
                    PushLog.inst().log("PushGTIntentService.onReceiveClientId, call IYYPushTokenCallback.onSuccess, token = " + token);
                } else {
                    PushReporter.getInstance().newReportFailEvtToHiido(0, "GeTuiCallbackEvt", "", "", "");
                    PushLog.inst().log("PushGTIntentService.onReceiveClientId, call IYYPushTokenCallback.onSuccess, callback is null");
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log("PushGTIntentService,onReceiveClientId ,erro =" + e);
        }
    }
}
