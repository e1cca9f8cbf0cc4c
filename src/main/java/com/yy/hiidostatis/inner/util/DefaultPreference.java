/*
 * Reads and writes string values in the SDK's private SharedPreferences file, through one shared
 * instance. The Context is passed on each call rather than stored.
 */
package com.yy.hiidostatis.inner.util;

import android.content.Context;

/**
 * The SDK's own SharedPreferences file.
 */
public class DefaultPreference {
    /**
     * Every key goes into this one preferences file.
     */
    private static final String PREF_NAME = "statis_pref";
    private static final DefaultPreference PREFERENCE = new DefaultPreference();

    public static DefaultPreference getPreference() {
        return PREFERENCE;
    }

    public String getPrefString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public void setPrefString(Context context, String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously. A
        // read right after this sees the new value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
