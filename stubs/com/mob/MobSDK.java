/*
 * Stand-in for MobTech's MobSDK entry point: keeps the user's privacy-policy answer and gives the
 * application context to the share UI.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile Boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public static Boolean isPolicyGranted() {
        return policyGranted;
    }

    public static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
