// Stand-in for OPPO's push client (heytap mcssdk, not available here).
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.callback.PushCallback;

/**
 * Stand-in for OPPO's push client (heytap mcssdk, not available here). Push is supported only
 * where OPPO's push service app is installed; a registration elsewhere is answered with a failure.
 */
public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    public static boolean isSupportPush(Context context) {
        for (String pkg : new String[]{"com.coloros.mcs", "com.heytap.mcs"}) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (callback != null) {
            callback.onRegister(isSupportPush(context) ? -2 : -1, null);
        }
    }

    public void requestNotificationPermission() {
    }
}
