// Stand-in for Getui's push client (not available here): it keeps what it is given; without the
// Getui service no client id ever arrives.
package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for Getui's push client (not available here): it keeps what it is given; without the
 * Getui service no client id ever arrives.
 */
public class PushManager {
    private static final PushManager sInstance = new PushManager();

    private volatile Class<?> mIntentService;
    private volatile Class<?> mPushActivity;
    private volatile IUserLoggerInterface mLogger;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        mIntentService = service;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        mLogger = logger;
    }

    private void registerPushActivity(Context context, Class<?> activity) {
        mPushActivity = activity;
    }
}
