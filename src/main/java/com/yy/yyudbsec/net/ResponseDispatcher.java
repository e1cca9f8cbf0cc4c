/*
 * Matches responses and errors to pending requests by tracking id and takes the "_secN" suffix
 * back off so callers see their own account. Results are posted to the main thread, both to the
 * request's callback and to every registered ResultListener. The pending entry is removed exactly
 * once, so each request yields at most one result: the response, an error or a timeout, whichever
 * arrives first.
 */
package com.yy.yyudbsec.net;

import android.os.Handler;
import android.os.Looper;

import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.logging.LogHelper;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.utils.LogUtils2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class ResponseDispatcher {

    private class PendingRequest {
        BaseReq request;
        ResultCallback callback;
        /**
         * The registration time, which goes into the LogEntry together with the server time.
         */
        long timestamp = System.currentTimeMillis();

        PendingRequest(BaseReq request, ResultCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }

    /**
     * Holds either a listener or a callback, and the listener wins if both are set. Each task logs
     * its entry after running, so one result with a callback and N listeners is logged N+1 times.
     */
    private class DispatchTask implements Runnable {
        ResultCallback callback;
        ResultListener listener;
        BaseReq request;
        BaseRes response;
        LogEntry info;

        DispatchTask(ResultCallback callback, BaseReq request, BaseRes response, LogEntry info) {
            this.callback = callback;
            this.request = request;
            this.response = response;
            this.info = info;
        }

        DispatchTask(ResultListener listener, BaseReq request, BaseRes response, LogEntry info) {
            this.listener = listener;
            this.request = request;
            this.response = response;
            this.info = info;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onResult(request, response, info);
            } else if (callback != null) {
                callback.onResult(request, response, info);
            }

            LogHelper.getInstance().logInfo(info);
        }
    }

    /**
     * Iterated under its own monitor in dispatchResponse.
     */
    private final Set<ResultListener> listeners = new HashSet<ResultListener>();
    private ConcurrentHashMap<String, PendingRequest> pending = new ConcurrentHashMap<String, PendingRequest>();
    /**
     * Starts at 0, so the first id ends in "_sec1".
     */
    private AtomicInteger sequence = new AtomicInteger(0);
    private TickThread timer = null;
    private Handler mainHandler = null;
    /**
     * Guards the put and remove calls on pending.
     */
    private final byte[] lock = new byte[0];

    ResponseDispatcher() {

        // Bound to the main looper, so results reach callers on the UI thread whichever thread
        // received them.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    String generateRequestId(String account) {
        return String.format(Locale.getDefault(), "%s_sec%d", account, sequence.incrementAndGet());
    }

    void shutdown() {

        if (timer != null) {
            timer.stopTicking();
        }
    }


    void register(BaseReq request, ResultCallback callback) {
        synchronized (lock) {
            // The key is the request's current account, which must already be the tracking id; a
            // duplicate id replaces the earlier entry.
            pending.put(request.getAccount(), new PendingRequest(request, callback));
        }
    }

    void dispatch(BaseRes response) {
        if (response == null) {
            LogUtils2.error("IProtoManager", "dispatch null res or empty listener");
            return;
        }


        String account = response.getAccount();

        /* Remove pending request */
        PendingRequest req = null;
        synchronized (lock) {
            // Removing the entry here means a later error or timeout for the same id finds nothing
            // and is only logged.
            req = pending.remove(account);
        }

        if (req == null) {
            LogUtils2.warnFormat("IProtoManager", "响应分发失败 找不到对应的请求 %s", response.toString());
            return;
        }


        // Restores the caller's account on both objects, e.g. "acct_sec5" becomes "acct".
        account = stripRequestSuffix(account);
        response.setAccount(account);
        req.request.setAccount(account);

        dispatchResponse(req.request, response, req.callback, req.timestamp);
    }


    void dispatchError(String makeupContext, int retCode, String reason) {

        if (makeupContext == null) {
            LogUtils2.debug("IProtoManager", "dispatch null makeupContext");
            return;
        }


        /* Remove pending request */
        PendingRequest req = null;
        synchronized (lock) {
            req = pending.remove(makeupContext);
        }

        if (req == null) {
            LogUtils2.warnFormat("IProtoManager", "响应分发失败 请求为null makeupContext=%s", makeupContext);
            return;
        }


        req.request.setAccount(stripRequestSuffix(makeupContext));

        // Builds an empty response of the request's command type to carry the code and message; if
        // none can be created, the callback is never called.
        BaseRes res = ProtoManager2.createResponse(req.request.getCommand());
        if (res != null) {
            res.setAccount(req.request.getAccount());
            res.setCode(retCode);
            res.setMessage(reason);
            dispatchResponse(req.request, res, req.callback, req.timestamp);
        } else {
            LogUtils2.error("IProtoManager", "dispatch null res");
        }
    }

    String stripRequestSuffix(String requestId) {
        // Cuts at the last underscore, so "a_b_sec3" becomes "a_b"; a string with no underscore,
        // or null, is returned unchanged.
        int index = requestId == null ? -1 : requestId.lastIndexOf("_");
        return index < 0 ? requestId : requestId.substring(0, index);
    }

    private void dispatchResponse(BaseReq request, BaseRes response, ResultCallback callback, long timestamp) {
        final LogEntry info = new LogEntry(request, response, timestamp,
                ProtoManager.getInstance().getServerTime());
        // The callback is posted before the listeners, and all of them share one LogEntry.
        if (callback != null) {
            mainHandler.post(new DispatchTask(callback, request, response, info));
        }
        synchronized(listeners) {
            Iterator<ResultListener> itor = listeners.iterator();
            while (itor.hasNext()) {
                mainHandler.post(new DispatchTask(itor.next(), request, response, info));
            }
        }

    }
}
