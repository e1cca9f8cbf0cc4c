/*
 * Each method forwards tag and message unchanged to the android.util.Log call of the same level;
 * the three-argument e also passes the throwable so its stack trace is logged.
 */
package com.yy.sdk.crashreport;

/**
 * The SDK's logger: hands each line on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
