// Stand-in for vivo's push client (not available here).
package com.vivo.push;

import android.content.Context;

/**
 * Stand-in for vivo's push client (not available here). Without the vivo push service turning push
 * on fails (101, not supported) and there is no register id.
 */
public class PushClient {
    private static volatile PushClient sInstance;

    public static PushClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PushClient.class) {
                if (sInstance == null) {
                    sInstance = new PushClient();
                }
            }
        }
        return sInstance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(101);
        }
    }

    public String getRegId() {
        return null;
    }
}
