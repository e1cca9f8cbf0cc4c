package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.PushLog;

/**
 * Token broadcasts inside the app process (action CommonHelper.getPushMgrTokenReceiverAction()):
 * a vendor token (ThirdPartyToken) lets YY push start with it; tokens the service restored from
 * its DB ("type:token") go to the app's token callback; AutoAppBindAccount binds the saved account
 * once the service has logged in; a bare broadcast means the vendor token timed out, so YY push
 * starts without it.
 */
public class ThirdpartyPushTokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PushMgr mgr = PushMgr.getInstace();
            if (intent.hasExtra("ThirdPartyToken")) {
                byte[] token = intent.getByteArrayExtra("ThirdPartyToken");
                PushLog.inst().log("ThirdpartyPushTokenReceiver.onReceive third party token");
                mgr.setThirdPartyToken(token);
                if (mgr.mPushMgrInit && !mgr.mInit) {
                    mgr.initYYPush();
                }
            } else if (intent.hasExtra("ThirdPartyTokenFromDb") || intent.hasExtra("UmengTokenFromDb")) {
                String token = intent.hasExtra("ThirdPartyTokenFromDb")
                        ? intent.getStringExtra("ThirdPartyTokenFromDb") : intent.getStringExtra("UmengTokenFromDb");
                PushLog.inst().log("ThirdpartyPushTokenReceiver.onReceive token from db " + token);
                if (token != null && YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(token);
                }
            } else if (intent.hasExtra("AutoAppBindAccount")) {
                String uid = intent.getStringExtra("AutoAppBindAccount");
                TicketInfo ticketInfo = mgr.getTiecketInfo();
                PushLog.inst().log("ThirdpartyPushTokenReceiver.onReceive auto bind " + uid + ", saved " + ticketInfo);
                if (ticketInfo != null && uid != null && uid.equals(ticketInfo.uid)) {
                    mgr.appBind(ticketInfo.uid, ticketInfo.tickType, ticketInfo.appTicket);
                }
            } else {
                PushLog.inst().log("ThirdpartyPushTokenReceiver.onReceive no third party token, start yy push");
                if (!mgr.mInit) {
                    mgr.initYYPush();
                }
            }
        } catch (Throwable t) {
            PushLog.inst().log("ThirdpartyPushTokenReceiver.onReceive " + t);
        }
    }
}
