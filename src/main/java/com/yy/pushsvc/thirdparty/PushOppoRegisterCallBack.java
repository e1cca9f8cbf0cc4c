/*
 * Handles the OPPO push SDK's registration result. A nonzero response code, an empty register id
 * or a PushMgr without a context records a failed OPPO token state with code "1110" and stops. On
 * success the code is "1100". The raw id is then dispatched to the NotificationDispatcher and its
 * bytes are stored in PushMgr as the third-party token. After that the id, prefixed with "oppo:",
 * goes to the app's token callback. The Hiido report records whether that callback was present.
 * Unregistration is only logged.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.util.PushLog;

/**
 * Receives the OPPO push registration result: the register id becomes the vendor token, is
 * dispatched as "OPPO" and handed to the app's token callback as "oppo:&lt;id&gt;".
 */
public class PushOppoRegisterCallBack implements PushCallback {

    @Override
    public void onRegister(int responseCode, String registerID) {
        PushLog.inst().log("PushOppoRegisterCallBack.onRegister code=" + responseCode + ", id=" + registerID);
        // This context comes from PushMgr's singleton. If it has not been set, a valid id is still
        // treated as a failed registration.
        Context context = PushMgr.getInstace().mContext;
        if (responseCode != 0 || TextUtils.isEmpty(registerID) || context == null) {
            TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_OPPO, false,
                    String.valueOf(responseCode), "oppo register failed", "1110");
            return;
        }
        TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_OPPO, true, null, null, "1100");
        // Only the app callback sees the "oppo:" prefix; the dispatcher and PushMgr get the raw
        // id. For example, id "abc" is dispatched as "abc" and reported to the app as "oppo:abc".
        NotificationDispatcher.getInstance().dispatcherToken(context, ThirdPartyPushType.PUSH_TYPE_OPPO, registerID);
        PushMgr.getInstace().setThirdPartyToken(registerID.getBytes());
        String token = "oppo:" + registerID;
        // With no token callback the token is still stored and dispatched; only the Hiido report
        // changes to a failure event.
        if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
            YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(token);
            PushReporter.getInstance().newReportSucEvtToHiido(0, "OppoCallbackEvt", null);
        } else {
            PushReporter.getInstance().newReportFailEvtToHiido(0, "OppoCallbackEvt", "", "", "");
        }
    }

    @Override
    public void onUnRegister(int responseCode) {
        PushLog.inst().log("PushOppoRegisterCallBack.onUnRegister code=" + responseCode);
    }
}
