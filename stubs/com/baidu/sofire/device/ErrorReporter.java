/*
 * Stand-in for the Baidu security SDK's error and flag helper (com.baidu.sofire, not served by any
 * registry): report() logs where an error was caught; the flags and the state are ints in the
 * SDK's global preferences.
 */
package com.baidu.sofire.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class ErrorReporter {
    private static final String TAG = "sofire";

    private ErrorReporter() {
    }

    public static void report() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        Log.w(TAG, "error caught at " + (stack.length > 1 ? stack[1] : "?"));
    }

    public static boolean isFlagSet(Context context, String key) {
        return prefs(context).getInt(key, 0) != 0;
    }

    public static int getState(Context context) {
        return prefs(context).getInt("state", 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sofire_global", Context.MODE_PRIVATE);
    }
}
