// Stand-in for Umeng's common SDK set-up (not available here): it keeps the app key it is given.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's common SDK set-up (not available here): it keeps the app key it is given.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile String sAppKey;
    private static volatile boolean sEncrypt = true;
    private static volatile boolean sLog = false;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setEncryptEnabled(boolean enabled) {
        sEncrypt = enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        sLog = enabled;
    }
}
