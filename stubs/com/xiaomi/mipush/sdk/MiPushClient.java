// Stand-in for Xiaomi MiPush's client (not available here).
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi MiPush's client (not available here). There is no MiPush service on this
 * host, so a registration is accepted and never answered.
 */
public class MiPushClient {
    private static volatile String sAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
    }
}
