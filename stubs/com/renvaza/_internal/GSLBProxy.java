/*
 * Stand-in for the Hydra SDK's GSLB (server lookup) proxy: there is no lookup service here, so it
 * only keeps what it was given.
 */
package com.renvaza._internal;

import android.content.Context;

public class GSLBProxy {
    static String appId;
    static String deviceId;

    public static void init(Context context, String gslbAppId, String gslbDeviceId) {
        appId = gslbAppId;
        deviceId = gslbDeviceId;
    }
}
