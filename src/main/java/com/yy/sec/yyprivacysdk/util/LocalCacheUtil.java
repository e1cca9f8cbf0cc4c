package com.yy.sec.yyprivacysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.sec.yyprivacysdk.PrvControlManager;

/**
 * The last value each guarded call really returned, kept in the SDK's preferences under its key
 * with its category and the time it was read. Before PrvControlManager.init there is no context,
 * so nothing is kept.
 */
public class LocalCacheUtil {
    private static final String PREFS_NAME = "prv_sdk_local_cache";
    private static final String CATEGORY_SUFFIX = "#category";
    private static final String TIME_SUFFIX = "#time";

    private static SharedPreferences prefs() {
        Context context = PrvControlManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String category, String value, String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.putString(key + CATEGORY_SUFFIX, category)
                .putLong(key + TIME_SUFFIX, System.currentTimeMillis())
                .apply();
    }

    /**
     * The value kept under key if it was read less than maxAgeMs ago, else null.
     */
    public static String get(String key, long maxAgeMs) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return null;
        }
        long time = prefs.getLong(key + TIME_SUFFIX, 0);
        if (time == 0 || System.currentTimeMillis() - time >= maxAgeMs) {
            return null;
        }
        return prefs.getString(key, null);
    }
}
