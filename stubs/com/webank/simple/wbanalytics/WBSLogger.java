package com.webank.simple.wbanalytics;

import android.util.Log;

/**
 * Stands in for the WeBank analytics SDK's log: lines go to logcat, debug lines only while
 * WBSimpleAnalyticsConfig has logging on.
 */
public class WBSLogger {

    public static void d(String tag, String msg) {
        if (WBSimpleAnalyticsConfig.isLogEnable()) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
