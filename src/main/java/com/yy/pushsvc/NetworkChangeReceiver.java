package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.report.PushTokenState;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * Connectivity receiver of the app process (PushMgr registers it). When the network comes back it
 * retries the third-party token upload that is still pending and binds the saved account again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!NetUtil.isNetworkAvailable(context)) {
                PushLog.inst().log("NetworkChangeReceiver.onReceive network not available");
                return;
            }
            if (PushTokenState.getInstance().isNeedTryUploadTokenToPushServer()) {
                PushTokenState.getInstance().tryUploadDeviceInfoToPushServerByHttp();
            }
            TicketInfo ticketInfo = PushMgr.getInstace().getTiecketInfo();
            if (ticketInfo != null) {
                PushLog.inst().log("NetworkChangeReceiver.onReceive network available, bind again " + ticketInfo);
                PushMgr.getInstace().appBind(ticketInfo.uid, ticketInfo.tickType, ticketInfo.appTicket);
            }
        } catch (Throwable t) {
            PushLog.inst().log("NetworkChangeReceiver.onReceive " + t);
        }
    }
}
