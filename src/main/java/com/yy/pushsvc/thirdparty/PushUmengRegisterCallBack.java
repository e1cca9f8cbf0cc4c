/*
 * Handles the result of Umeng push registration. On success it records the outcome, decides
 * whether Umeng becomes the push type, stores and dispatches the token, binds any saved account
 * again, passes the prefixed token to the app's token callback and may start YY push. On failure
 * it only records and logs the two error strings. The private isManufactureChannel check gates
 * three of the success steps: when any of its five checks passes, the push type, the rebind and
 * the YY push start are all left alone.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.umeng.message.IUmengRegisterCallback;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

public class PushUmengRegisterCallBack implements IUmengRegisterCallback {

    /**
     * Used for the process check, the manufacturer checks and token dispatch.
     */
    private Context context;

    public PushUmengRegisterCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String thirdToken) {

        PushLog.inst().log("PushUmengRegisterCallBack get Umeng token success!");

        // The state is recorded only outside the channel service process; the dispatch and
        // callback steps below still run there.
        if (!AppPackageUtil.isChannelServiceProcess(context))
            TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_UMENG, true, null, null, "200");

        PushMgr.getInstace().mRegisterUmeng = true;

        // Umeng becomes the push type only when none of the manufacturer checks is true.
        if (isManufactureChannel()) {
            PushLog.inst().log("PushUmengRegisterCallBack dont set umeng type.");
        } else {
            PushMgr.getInstace().mPushType = ThirdPartyPushType.PUSH_TYPE_UMENG;
            CommonHelper.setPushType(ThirdPartyPushType.PUSH_TYPE_UMENG);
        }

        // A null token is not stored but is still dispatched below, and Java string concatenation
        // turns it into "upush:null" for the app callback.
        if (thirdToken != null) {
            PushMgr.getInstace().setUmengToken(thirdToken.getBytes());
            PushLog.inst().log("PushUmengRegisterCallBack mThirdTokenForNonSys = " + thirdToken);
        }
        String tokenName = thirdToken;

        NotificationDispatcher.getInstance().dispatcherToken(context, ThirdPartyPushType.PUSH_TYPE_UMENG, thirdToken);

        String tokenStr = "upush:" + tokenName;

        // Binds the persisted ticket again so the account is bound with the new token; an
        // exception is logged and the callback step below still runs.
        try {// bind the saved account again now that the token is known
            if (!isManufactureChannel()) {
                TicketInfo tif = PushMgr.getInstace().getTiecketInfo();
                PushLog.inst().log("PushUmengRegisterCallBack::onSuccess, get umeng token, check saveAccount = " + tif);
                if (tif != null) {
                    PushLog.inst().log("PushUmengRegisterCallBack::onSuccess, get umeng token , call the appBind again, saveAccount = " + tif);
                    PushMgr.getInstace().appBind(tif.uid, tif.tickType, tif.appTicket);
                }
            }
        } catch (Exception e) {
            PushLog.inst().log("PushUmengRegisterCallBack::onSuccess, exception:" + e.toString());
            e.printStackTrace();
        }

        // The success or failure event records whether an app token callback was registered, not
        // the Umeng result itself, which was already a success here.
        if (null != YYPushCallBackManager.getInstance().getPushTokenCallBack()) {
            YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(tokenStr);
            PushReporter.getInstance().newReportSucEvtToHiido(0, "UmengCallbackEvt", null);
            PushLog.inst().log("PushUmengRegisterCallBack.onSuccess , call IYYPushTokenCallback.onSuccess, token = " + tokenStr);
        } else {
            PushReporter.getInstance().newReportFailEvtToHiido(0, "UmengCallbackEvt", "", "", "");
            PushLog.inst().log("PushUmengRegisterCallBack.onSuccess, call IYYPushTokenCallback.onSuccess, callback is null");
        }

        // YY push is started here only if PushMgr is initialised but YY push is not, and only when
        // no manufacturer channel applies.
        if (!isManufactureChannel()) {
            //the umeng service is init success.
            if (PushMgr.getInstace().mPushMgrInit && !PushMgr.getInstace().mInit) {
                PushMgr.getInstace().initYYPush();
            }
        }
    }

    @Override
    public void onFailure(String s, String s1) {

        // s and s1 are recorded unchanged as the two failure details, with a different fixed code
        // than onSuccess uses.
        if (!AppPackageUtil.isChannelServiceProcess(context))
            TokenRegisterState.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_UMENG, false, s, s1, "210");

        PushLog.inst().log("PushUmengRegisterCallBack get Umeng token failed!");

        PushLog.inst().log("PushUmengRegisterCallBack onFailure errcode=" + s);
        PushLog.inst().log("PushUmengRegisterCallBack onFailure errcode=" + s1);
    }

    /**
     * True when any of the five AppPackageUtil checks passes, tested left to right with
     * short-circuit; an exception from a check is logged and gives false. Every call runs the
     * checks again, so onSuccess queries them up to three times.
     */
    private boolean isManufactureChannel() {
        boolean ret = false;
        try {
            ret = AppPackageUtil.isSupportMipush(context)
                    || AppPackageUtil.isSupportHms(context)
                    || AppPackageUtil.isSupportOpush(context)
                    || AppPackageUtil.isSupportMeizuPush(context)
                    || AppPackageUtil.isSupportVivoPush(context);

        } catch (Exception e) {
            PushLog.inst().log("PushUmengRegisterCallBack.isManufactureChannel, exception:" + e.toString());
            e.printStackTrace();
        }

        return ret;
    }
}
