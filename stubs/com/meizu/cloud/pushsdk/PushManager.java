// Stand-in for Meizu's push client (not available here).
package com.meizu.cloud.pushsdk;

import android.content.Context;

/**
 * Stand-in for Meizu's push client (not available here). There is no Meizu push service on this
 * host, so a registration is accepted and never answered.
 */
public class PushManager {
    private static volatile boolean sCacheRequest = true;

    public static void enableCacheRequest(Context context, boolean enable) {
        sCacheRequest = enable;
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
