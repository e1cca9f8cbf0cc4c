package com.yy.pushsvc;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.PushLog;

/**
 * What the app asks of push: start it once, bind and unbind its accounts (uids), and note that a
 * message reached it. It hands each call on to PushMgr.
 */
public class PushController {

    /** Ticket type of a bind: the account is identified by its uid and the app's account ticket. */
    private static final int TICKET_TYPE_UID = 0;

    private static final PushController sInstance = new PushController();

    public static PushController getInstance() {
        return sInstance;
    }

    private PushController() {
    }

    /**
     * Starts push for the app: the vendor channels, the push service and its binding; the SDK logs
     * into its own folder.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        PushMgr.getInstace().setPushLogDir(PushFileHelper.instance().init(app).getPushLogDir(), false);
        PushMgr.getInstace().init(app, new YYPushToken.IYYPushTokenCallback() {
            @Override
            public void onSuccess(String token) {
                PushLog.inst().log("PushController token " + token);
            }

            @Override
            public void onFailed(YYPushKitErrorCodes errorCode) {
                PushLog.inst().log("PushController token failed " + errorCode);
            }
        }, appVersion(app));
    }

    /**
     * Binds the account. Before the push service is bound the account is kept instead, and the
     * service binds it once it has logged in.
     */
    public boolean bindAccount(String uid) {
        PushLog.inst().log("PushController.bindAccount " + uid);
        if (PushMgr.getInstace().appBind(uid, TICKET_TYPE_UID, "")) {
            return true;
        }
        PushMgr.getInstace().savePushAccountToPersistence(new TicketInfo(uid, TICKET_TYPE_UID, ""));
        return false;
    }

    /**
     * Unbinds the account. Before the push service is bound only a kept account is dropped, and
     * false is returned.
     */
    public boolean unbindAccount(String uid) {
        PushLog.inst().log("PushController.unbindAccount " + uid);
        if (PushMgr.getInstace().appUnbind(uid)) {
            return true;
        }
        TicketInfo kept = PushMgr.getInstace().getTiecketInfo();
        if (kept != null && uid != null && uid.equals(kept.uid)) {
            PushMgr.getInstace().savePushAccountToPersistence(null);
        }
        return false;
    }

    public void onMsgReceived(long msgId) {
        PushMgr.getInstace().onMsgReceived(msgId);
    }

    public void onBootup(Context context) {
        init(context);
    }

    public void handleBootOrPresent(Context context) {
        init(context);
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Throwable t) {
            return "";
        }
    }
}
