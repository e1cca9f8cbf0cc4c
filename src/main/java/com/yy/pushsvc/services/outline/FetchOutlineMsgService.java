/*
 * Runs one delayed HTTP fetch of the messages this device missed and pushes the result to every
 * registered callback. A start command carrying isEnable arms a main-thread timer that hands the
 * fetch to PushThreadPool. fetch builds the request from appid and the device hdid, unwraps
 * code/data/msgs, and passes a non-empty array to deliver. Clients register through the
 * IPushSvcInterface binder; a message fetched while no client is registered reaches nobody.
 */
package com.yy.pushsvc.services.outline;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.yy.hiidostatis.inner.util.hdid.HdidUtil;
import com.yy.pushsvc.services.outline.aidl.IPushSvcInterface;
import com.yy.pushsvc.services.outline.aidl.IPushUnreadCallback;
import com.yy.pushsvc.services.outline.aidl.PushUnreadMsg;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the messages this device missed while offline (started by PushMgr when the app enables
 * it), once, after the configured delay, and hands them as one "quic" PushUnreadMsg (a JSON array
 * of {msgid, pushid, payload, defaultTitle, defaultText}) to the callbacks registered through
 * IPushSvcInterface.
 */
public class FetchOutlineMsgService extends Service {
    /**
     * Endpoints selected by the isTestEvn extra: testUrl when it is true, otherwise releaseUrl.
     */
    public static String releaseUrl = "https://push-api.example/push/data/getOutlineMsg";
    public static String testUrl = "https://push-api-test.example/push/data/getOutlineMsg";

    /**
     * RemoteCallbackList drops callbacks whose process has died, and registering the same binder
     * twice keeps a single entry.
     */
    private final RemoteCallbackList<IPushUnreadCallback> mCallbacks = new RemoteCallbackList<IPushUnreadCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards against a second fetch: it is set on the first enabled start, and nothing in this
     * class clears it, so later start commands are ignored even when their extras differ.
     */
    private boolean mStarted = false;

    private final IPushSvcInterface.Stub mBinder = new IPushSvcInterface.Stub() {
        @Override
        public void setDispacthUnreadMsg(IPushUnreadCallback callback) {
            // A null callback is ignored rather than registered.
            if (callback != null) {
                mCallbacks.register(callback);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an earlier start, or a missing or false isEnable ends the start without
        // scheduling anything.
        if (intent == null || mStarted || !intent.getBooleanExtra("isEnable", false)) {
            return START_NOT_STICKY;
        }
        mStarted = true;
        final boolean isTest = intent.getBooleanExtra("isTestEvn", false);
        final int appId = intent.getIntExtra("appid", 0);
        // A negative firstDelayTime is clamped to 0 by Math.max, so -500 fetches right away.
        long delay = intent.getLongExtra("firstDelayTime", 0L);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main-looper handler only times the delay; the HTTP request itself runs on
                // the pool, because Android forbids network I/O on the main thread.
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        fetch(isTest, appId);
                    }
                });
            }
        }, Math.max(0L, delay));
        return START_NOT_STICKY;
    }

    private void fetch(boolean isTest, int appId) {
        try {
            // For example, appId 123 gives "?appid=123&hdid=" followed by the device hdid.
            String url = (isTest ? testUrl : releaseUrl) + "?appid=" + appId + "&hdid=" + HdidUtil.getHdid(this);
            PushHttpUtil.PushHttpResp resp = PushHttpUtil.getModle("FetchOutlineMsgService", url, isTest);
            if (!resp.isSucceed || resp.result == null) {
                PushLog.inst().log("FetchOutlineMsgService.fetch failed " + resp);
                return;
            }
            JSONObject json = new JSONObject(resp.result);
            // Only code 0 with a data object yields the msgs array. Any other code, a missing data
            // object, or a missing msgs array leaves msgs null.
            JSONArray msgs = json.optInt("code", -1) == 0 && json.optJSONObject("data") != null
                    ? json.optJSONObject("data").optJSONArray("msgs") : null;
            // An empty array, as in {"code":0,"data":{"msgs":[]}}, sends nothing to the callbacks.
            if (msgs == null || msgs.length() == 0) {
                return;
            }
            // The whole array goes out as one message of type "quic".
            deliver(new PushUnreadMsg("quic", msgs.toString()));
        } catch (Throwable t) {
            PushLog.inst().log("FetchOutlineMsgService.fetch " + t);
        }
    }

    /**
     * RemoteCallbackList does not allow a second beginBroadcast before finishBroadcast.
     * synchronized keeps two deliveries from overlapping.
     */
    private synchronized void deliver(PushUnreadMsg msg) {
        int n = mCallbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    // A RemoteException from one client is logged and the loop goes on to the
                    // others.
                    mCallbacks.getBroadcastItem(i).callback(msg);
                } catch (RemoteException e) {
                    PushLog.inst().log("FetchOutlineMsgService.deliver " + e);
                }
            }
        } finally {
            // The finally block pairs finishBroadcast with beginBroadcast even when a callback
            // throws something other than RemoteException.
            mCallbacks.finishBroadcast();
        }
    }
}
