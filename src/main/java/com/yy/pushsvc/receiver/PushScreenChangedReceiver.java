/*
 * Reacts to screen-off, screen-on and user-present broadcasts for the push service and passes each
 * one on to registered listeners. Screen off adjusts the ping timer, reports the one-pixel setting
 * and may start the one-pixel activity. Screen on sends a ping when the service is connected, and
 * user present releases one delayed push message from the database as a broadcast to the app
 * itself. The service reference and listener list are static and shared across instances, while
 * the database helper is per instance and created lazily.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.config.AppConfigHolder;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushPingMgr;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.keeplive.KeepLive;
import com.yy.pushsvc.msg.APPing;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import java.util.concurrent.CopyOnWriteArrayList;

public class PushScreenChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "PushScreenChangedReceiver";
    /**
     * Static so setPushService can be called with or without a receiver instance. Each use is
     * null-checked, so screen events still reach listeners when no service is set.
     */
    private static PushService mPushService = null;
    private PushDBHelper mDb;
    /**
     * A copy-on-write list, so adds and removes from other threads do not disturb an iteration
     * already in progress.
     */
    private static CopyOnWriteArrayList<ScreenStateListener> listeners = new CopyOnWriteArrayList<ScreenStateListener>();

    public static void setPushService(PushService service) {
        mPushService = service;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        return intentFilter;
    }

    public PushScreenChangedReceiver(Context ctx) {
        createDb(ctx);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Makes sure mDb exists before the user-present branch uses it on a pool thread; after the
        // first call this does nothing.
        createDb(context);
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF:
                PushLog.inst().log(TAG + ".onReceive screen off and change ping interval");
                if(mPushService != null) {
                    // Passes the current ping interval to the service's screen-off adjustment of
                    // its ping timer task period.
                    mPushService.screenFromOnToOffChangePingTimerTaskPeriod(PushPingMgr.getInstance().getPingInterval());
                }
                boolean openOnePixel = AppConfigHolder.getInstance().getOptionConfig().onePixelEnabled;
                // The screen-off report carries "1" or "0" for whether the one-pixel option is on,
                // and is sent whether or not the activity is started.
                PushReporter.getInstance().reportEvent("report_sreen_off", openOnePixel ? "1" : "0");
                if (openOnePixel) {
                    KeepLive.startOnePixelActivity(context);
                }

                iterateSreenStateListener(new ScreenStateListenerVisitor() {
                    @Override
                    public void visit(ScreenStateListener listener) {
                        listener.onScreenOff();
                    }
                });
                break;
            case Intent.ACTION_SCREEN_ON:
                PushLog.inst().log(TAG + ".onReceive screen on");
                // A ping goes out right away only in the connected state, and the send counter is
                // raised with it so the service's count includes this extra ping.
                if(mPushService != null && mPushService.getState() instanceof StateConnected) {
                    APPing ping = new APPing();
                    mPushService.getNetworkTransceiver().sendRequest(2, ping.marshall());
                    mPushService.increaseSendPingTimes();
                }

                iterateSreenStateListener(new ScreenStateListenerVisitor() {
                    @Override
                    public void visit(ScreenStateListener listener) {
                        listener.onScreenOn();
                    }
                });
                break;
            case Intent.ACTION_USER_PRESENT:
                PushLog.inst().log(TAG + ".onReceive screen present");
                popPushDelayMsgFromDb(context);
                iterateSreenStateListener(new ScreenStateListenerVisitor() {
                    @Override
                    public void visit(ScreenStateListener listener) {
                        listener.onUserPresent();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void iterateSreenStateListener(ScreenStateListenerVisitor visitor) {
        // Holds the list's own lock while iterating, so it is serialized with other code that
        // synchronizes on listeners; add and remove here do not take that lock.
        synchronized (listeners) {
            for (ScreenStateListener listener : listeners) {
                visitor.visit(listener);
            }
        }
    }

    private interface ScreenStateListenerVisitor {
        void visit(ScreenStateListener listener);
    }

    private void createDb(final Context context) {
        // Lazy and unsynchronized; the helper comes from PushDBHelper.getInstance.
        if(mDb == null) {
            mDb = PushDBHelper.getInstance(context);
        }
    }

    private void popPushDelayMsgFromDb(final Context ctx) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Delayed messages are released only when the delay flag is exactly 1; any other
                // value leaves them in the database.
                int isNeedDelay = PushConfig.getPushConfig().getPushDelayShowFlag(ctx);
                PushDBHelper.PushDelayMsg _dbMsg;
                if (1 != isNeedDelay) {
                    return;
                }
                _dbMsg = mDb.getPushDelayMsg();
                if (null == _dbMsg) {
                    return;
                }
                // The message is broadcast only if the delete reports success, so a failed delete
                // leaves it stored and unsent until a later user-present event.
                if (mDb.delPushDelayMsgFromDB()) {
                    PushLog.inst().log(TAG + ".screenStateChange popMsgToShow:" + _dbMsg);
                    // The action is derived from the app key, and setPackage below limits delivery
                    // to this app's own receivers. The payload is sent as the bytes of the stored
                    // string, with transType 2 and isNeedShow 1.
                    Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(ctx.getApplicationContext())));
                    intent.putExtra("payload", _dbMsg.payload.getBytes());
                    intent.putExtra("MsgID", _dbMsg.msgid);
                    intent.putExtra("PushID", _dbMsg.pushid);
                    intent.putExtra("ChannelType", _dbMsg.channel);
                    intent.putExtra("transType", 2);
                    intent.putExtra("isNeedShow", 1);
                    intent.setPackage(ctx.getApplicationContext().getPackageName());
                    ctx.sendBroadcast(intent);
                }
            }
        });

    }

    public interface ScreenStateListener {
        public void onScreenOn();
        public void onScreenOff();
        public void onUserPresent();
    }

    public static void addScreenStateListener(ScreenStateListener listener) {
        // Null listeners and ones already in the list are skipped, with list membership decided by
        // the listener's equals.
        if (null !=  listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void delScreenStateListener(ScreenStateListener listener) {
        // Null is ignored, and removing a listener that is not in the list changes nothing.
        if (null != listener) {
            listeners.remove(listener);
        }
    }
}
