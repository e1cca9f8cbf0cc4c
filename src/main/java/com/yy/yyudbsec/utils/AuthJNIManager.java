/*
 * A single enum instance routes AuthJNI response events to a DataCallback on the main thread. It
 * also keeps pending requests keyed by their command code, so a response handler can claim the
 * matching request once through getBaseReqByKey.
 */
package com.yy.yyudbsec.utils;

import android.os.Handler;
import android.os.Looper;

import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.DataCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;

import java.util.HashMap;

public enum  AuthJNIManager{

    instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds one entry per command; registering a second request with the same command replaces the
     * first.
     */
    private final HashMap<Integer, BaseReq> mHashMap = new HashMap<>();

    public BaseReq getBaseReqByKey(Integer key){
        // remove makes retrieval one-shot: a second lookup, or an unknown key, returns null.
        BaseReq baseReq = mHashMap.remove(key);
        return baseReq;
    }

    public void setHandleResCallback(DataCallback cb) {
        AuthJNI.instance().setHandleResCallback((eventType, args) -> {
            if (cb != null) {
                // Posting to the main looper makes cb run on the UI thread; when cb is null,
                // events are dropped.
                mHandler.post(() -> {
                    cb.onData(eventType, args);
                });
            }
        });
    }

    public void setHandleResCallback(BaseReq req, DataCallback cb) {
        mHashMap.put(req.getCommand(), req);
        AuthJNI.instance().setHandleResCallback((eventType, args) -> {
            if (cb != null) {
                mHandler.post(() -> {
                    cb.onData(eventType, args);
                });
            }
        });
    }
}
