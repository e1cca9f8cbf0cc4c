package com.yy.udbauth.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the identity the SDK was started with (app key, app id, uid) in the app's preferences.
 * The values are stored under the names they are passed as; UdbAuth swaps id and key on purpose
 * before calling save.
 */
public class AuthInfoStore {
    private static final String PREFS = "udbauth_info";
    private static final AuthInfoStore instance = new AuthInfoStore();

    public static AuthInfoStore getInstance() {
        return instance;
    }

    public void save(Context context, String appKey, String appId, long uid) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putString("appkey", appKey)
                .putString("appid", appId)
                .putLong("uid", uid)
                .apply();
    }
}
