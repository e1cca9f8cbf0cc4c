package com.yy.hiidostatis.inner.util.hdid;

import android.content.Context;

import com.yy.hiidostatis.inner.util.DefaultPreference;

import java.util.UUID;

/**
 * The device id (hdid) the reports carry: made once, at random, and kept in the SDK's preferences.
 */
public class HdidUtil {
    private static final String KEY = "hdid";
    private static volatile String hdid;

    public static synchronized String getHdid(Context context) {
        if (hdid == null) {
            String kept = DefaultPreference.getPreference().getPrefString(context, KEY, null);
            if (kept == null) {
                kept = UUID.randomUUID().toString().replace("-", "");
                DefaultPreference.getPreference().setPrefString(context, KEY, kept);
            }
            hdid = kept;
        }
        return hdid;
    }
}
