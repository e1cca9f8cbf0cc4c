/*
 * Tracks requests that are waiting for a server reply. Each reply or error goes to that request's
 * listener and to every global listener on the main thread. makeupContext gives a request a unique
 * key and addReq stores it. A dispatch method later removes it, strips the suffix with
 * restoreContext and passes everything to handle, which posts the callbacks.
 */
package com.yy.yyudbsec.network;

import android.os.Handler;
import android.os.Looper;

import com.yy.yyudbsec.log.LogHelper;
import com.yy.yyudbsec.log.LogInfo;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.utils.YLog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class ProtoDispatcher {
    private final Set<OnGlobalResponseListener> mGlobalListeners = new HashSet<>();
    /**
     * Keyed by the request's context at the time addReq runs; a reply is matched only if it
     * carries that same made-up string back.
     */
    private ConcurrentHashMap<String, ReqWrapper> mReqMap = new ConcurrentHashMap<>();
    private AtomicInteger mIndex = new AtomicInteger(0);
    private TickerThread mTickerThread = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final byte[] mReqLock = new byte[0];

    /**
     * One LogInfo is shared, and each posted runnable logs it, so it is logged once per listener.
     * With a null l and no global listeners, nothing is posted or logged.
     */
    private void handle(BaseReq req, BaseRes res, OnResponseListener l, long startTime) {
        LogInfo logInfo = new LogInfo(req, res, startTime, IProtoManager.getInstance().getServerTime());

        if (l != null) {
            mHandler.post(new MyRunnable(l, req, res, logInfo));
        }

        synchronized (mGlobalListeners) {

            for (OnGlobalResponseListener response : mGlobalListeners) {

                mHandler.post(new MyRunnable(response, req, res, logInfo));
            }
        }
    }

    void addGlobalListener(OnGlobalResponseListener listener) {
        synchronized (mGlobalListeners) {
            mGlobalListeners.add(listener);
        }
    }

    void addReq(BaseReq req, OnResponseListener l) {
        synchronized (mReqLock) {
            mReqMap.put(req.getContext(), new ReqWrapper(req, l));
        }
    }

    /**
     * Removes at most one entry, the first whose restored context equals the argument, so a later
     * reply for it is logged as unmatched. Returns true for any non-empty argument even when
     * nothing matched, and false for null or empty.
     */
    public boolean cancel(String makeupContext) {

        if (makeupContext != null && makeupContext.length() > 0) {
            synchronized (mReqLock) {

                for (String key : mReqMap.keySet()) {

                    String origin = restoreContext(key);

                    if (makeupContext.equals(origin)) {
                        mReqMap.remove(key);
                        break;
                    }
                }
            }
            return true;
        }

        return false;
    }

    void destroy() {
        if (mTickerThread != null) {
            mTickerThread.stopTicker();
        }
    }

    void dispatch(BaseRes res) {

        if (res == null) {
            YLog.error("IProtoManager", "dispatch null res or empty listener");
            return;
        }

        ReqWrapper rw;
        String makeupContext = res.getContext();

        synchronized (mReqLock) {
            // Removing under the lock claims the entry once, so a duplicate reply with the same
            // context finds null.
            rw = mReqMap.remove(makeupContext);
        }

        if (rw == null)
            YLog.error("IProtoManager", "响应分发失败 找不到对应的请求 %s", res.toString());

        else {
            // Listeners see the caller's own context, e.g. "login_sec7" becomes "login".
            String context = restoreContext(makeupContext);
            res.setContext(context);
            rw.req.setContext(context);
            handle(rw.req, res, rw.listener, rw.time);
        }
    }

    void dispatch(String makeupContext, int ec, String msg) {

        if (makeupContext == null) {
            YLog.info("IProtoManager", "dispatch null makeupContext");
            return;
        }

        ReqWrapper rw;
        synchronized (mReqLock) {
            rw = mReqMap.remove(makeupContext);
        }

        if (rw == null)
            YLog.error("IProtoManager", "响应分发失败 请求为null makeupContext=%s", makeupContext);

        else {
            rw.req.setContext(restoreContext(makeupContext));

            // The response type comes from the stored request's uri; if that uri has none, the
            // entry is already gone and no callback runs.
            BaseRes res = YYProtoWrapper.createResByUri(rw.req.getUri());

            if (res != null) {
                res.setContext(rw.req.getContext());
                res.setResCode(ec);
                res.setDesc(msg);
                handle(rw.req, res, rw.listener, rw.time);
            } else {
                YLog.error("IProtoManager", "dispatch null res");
            }
        }
    }

    String makeupContext(String context) {
        // The first call returns 1, so "login" becomes "login_sec1", then "login_sec2".
        int dex = mIndex.incrementAndGet();
        return String.format(Locale.getDefault(), "%s_sec%d", context, dex);
    }

    void removeGlobalListener(OnGlobalResponseListener listener) {
        synchronized (mGlobalListeners) {
            mGlobalListeners.remove(listener);
        }
    }

    String restoreContext(String makeupContext) {
        // Cuts at the last underscore, so "a_b_sec3" gives "a_b"; null stays null, and a string
        // without an underscore is returned unchanged.
        int index = makeupContext == null ? -1 : makeupContext.lastIndexOf("_");
        return (index >= 0 ? makeupContext.substring(0, index) : makeupContext);
    }

    private class ReqWrapper {
        BaseReq req;
        OnResponseListener listener;
        /**
         * Taken when addReq builds the wrapper, and used as the log entry's start time.
         */
        long time = System.currentTimeMillis();

        ReqWrapper(BaseReq req, OnResponseListener listener) {
            this.req = req;
            this.listener = listener;
        }
    }

    /**
     * The overload chosen by the argument's static type sets only one of the two listener fields;
     * run tries the global one first.
     */
    private class MyRunnable implements Runnable {

        OnGlobalResponseListener listener;
        OnResponseListener resListener;
        BaseReq req;
        BaseRes res;
        LogInfo info;

        MyRunnable(OnGlobalResponseListener listener, BaseReq req, BaseRes res, LogInfo info) {
            this.listener = listener;
            this.req = req;
            this.res = res;
            this.info = info;
        }

        MyRunnable(OnResponseListener resListener, BaseReq req, BaseRes res, LogInfo info) {
            this.resListener = resListener;
            this.req = req;
            this.res = res;
            this.info = info;
        }

        @Override
        public void run() {

            if (listener != null) {
                listener.onGlobalResponse(req, res, info);
            } else if (resListener != null) {
                resListener.onResponse(req, res, info);
            }

            LogHelper.getInstance().info(info);
        }
    }
}
