package com.yy.yyudbsec.utils;

import android.os.Handler;
import android.os.Looper;

import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.g;
import com.yy.yyudbsec.protocol.pack.BaseReq;

import java.util.HashMap;

public enum  AuthJNIManager{

    instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final HashMap<Integer, BaseReq> mHashMap = new HashMap<>();

    public BaseReq getBaseReqByKey(Integer key){
        BaseReq baseReq = mHashMap.remove(key);
        return baseReq;
    }

    public void setHandleResCallback(g cb) {
        AuthJNI.instance().setHandleResCallback((eventType, args) -> {
            if (cb != null) {
                mHandler.post(() -> {
                    cb.onUdbCallback(eventType, args);
                });
            }
        });
    }

    public void setHandleResCallback(BaseReq req, g cb) {
        mHashMap.put(req.getUri(), req);
        AuthJNI.instance().setHandleResCallback((eventType, args) -> {
            if (cb != null) {
                mHandler.post(() -> {
                    cb.onUdbCallback(eventType, args);
                });
            }
        });
    }
}
