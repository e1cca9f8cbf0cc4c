// Stand-in for JiGuang push's client (not available here).
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JiGuang push's client (not available here). Without the JiGuang service there is
 * no registration id.
 */
public class JPushInterface {
    private static volatile boolean sDebug = false;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
