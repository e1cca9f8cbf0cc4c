package com.yy.sec.yyprivacysdk.callback;

import android.app.Activity;

import tv.athena.klog.api.KLog;

/**
 * Hands the privacy page's requests on to the host's IPrvCallback; without one they are only
 * logged.
 */
public enum PrvHandleProxy implements IPrvCallback {
    Instance;

    private static final String TAG = "prv-PrvHandleProxy";
    private volatile IPrvCallback callback;

    public void setCallback(IPrvCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthRes(AuthType type, String data, Activity activity) {
        IPrvCallback target = callback;
        if (target == null) {
            KLog.w(TAG, "no host callback for " + type);
            return;
        }
        target.onAuthRes(type, data, activity);
    }
}
