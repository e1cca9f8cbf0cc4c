/*
 * Connects the app process to FetchOutlineMsgService and turns the offline messages it sends back
 * into notifications. Each start binds the fetch service once. On connect, the callback stub is
 * registered through IPushSvcInterface, and the fetch service then calls it with each batch.
 * mBound records whether a binding is held, so starting again does not bind twice and onDestroy
 * only unbinds a live binding.
 */
package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.services.outline.aidl.PushUnreadMsg;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONArray;

/**
 * The app-process end of the offline fetch: binds FetchOutlineMsgService and hands the messages
 * it fetched to NotificationDispatcher.dispacthUnreadMsg.
 */
public class FetchOutlineMsgLocalService extends Service {

    /**
     * Receives the batches. msg.jsonString is parsed as a JSON array and handed to the dispatcher
     * under msg.type; if it is not valid JSON, the batch is logged and dropped.
     */
    private final IPushUnreadCallback.Stub mCallback = new IPushUnreadCallback.Stub() {
        @Override
        public void callback(PushUnreadMsg msg) {
            try {
                NotificationDispatcher.getInstance().dispacthUnreadMsg(getApplicationContext(), msg.type, new JSONArray(msg.jsonString));
            } catch (Throwable t) {
                PushLog.inst().log("FetchOutlineMsgLocalService.callback " + t);
            }
        }

        // Lets the fetch side ask whether this app's package is currently in the foreground.
        @Override
        public boolean isActivityFrontGround() {
            return AppPackageUtil.isAppInFrontground(getApplicationContext(), getPackageName());
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers again on every connect, so a restarted fetch service gets the callback
            // back. onServiceDisconnected does nothing because the next connect repeats this step.
            try {
                IPushSvcInterface.Stub.asInterface(service).setDispacthUnreadMsg(mCallback);
            } catch (Throwable t) {
                PushLog.inst().log("FetchOutlineMsgLocalService.onServiceConnected " + t);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private boolean mBound = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mBound) {
            // bindService returns false when it cannot bind, which leaves mBound false so the next
            // start command tries again.
            mBound = bindService(new Intent(this, FetchOutlineMsgService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
        // The service is only started and never bound: onBind returns null. START_STICKY has the
        // system restart it after a kill; the intent is not read, so a null restart intent is
        // harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // unbindService throws for a connection that is not bound, hence the guard and the reset.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
