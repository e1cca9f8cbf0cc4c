// Stand-in for Umeng push's agent (not available here).
package com.umeng.message;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Stand-in for Umeng push's agent (not available here). There is no Umeng push service on this
 * host: a registration is answered with a failure (no app key set, or no service).
 */
public class PushAgent {
    private static volatile PushAgent sInstance;

    private volatile UmengNotificationClickHandler mClickHandler;
    private volatile UmengMessageHandler mMessageHandler;
    private volatile int mDisplayNotificationNumber;

    public static PushAgent getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PushAgent.class) {
                if (sInstance == null) {
                    sInstance = new PushAgent();
                }
            }
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback == null) {
            return;
        }
        if (UMConfigure.getAppKey() == null) {
            callback.onFailure("-1", "no Umeng app key");
        } else {
            callback.onFailure("-2", "Umeng push service not available");
        }
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setDisplayNotificationNumber(int number) {
        mDisplayNotificationNumber = number;
    }
}
