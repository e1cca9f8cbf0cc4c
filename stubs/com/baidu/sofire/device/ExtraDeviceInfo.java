/*
 * Stand-in for the Baidu security SDK's device readers (com.baidu.sofire, not served by any
 * registry): the serial from Build, the IMSI from the telephony service.
 */
package com.baidu.sofire.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class ExtraDeviceInfo {
    private ExtraDeviceInfo() {
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String readSerial(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
    }

    @SuppressWarnings("MissingPermission")
    public static String readImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getSubscriberId();
    }
}
