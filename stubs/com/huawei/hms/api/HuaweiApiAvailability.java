// Stand-in for Huawei HMS's availability check: 0 when the HMS core app (com.
package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for Huawei HMS's availability check: 0 when the HMS core app (com.huawei.hwid) is
 * installed, 1 when it is missing.
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability sInstance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return sInstance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return 0;
        } catch (Throwable t) {
            return 1;
        }
    }
}
