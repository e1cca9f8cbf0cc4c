/*
 * Stand-in for the Baidu security SDK's permission checks (com.baidu.sofire, not served by any
 * registry): the serial and the IMEI are read only with READ_PHONE_STATE granted, the IMEI only
 * below Android 10, where apps may still read it.
 */
package com.baidu.sofire.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class ProcessChecker {
    private ProcessChecker() {
    }

    public static boolean isSerialAllowed(Context context) {
        return hasPhoneState(context);
    }

    public static boolean isImeiAllowed(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && hasPhoneState(context);
    }

    private static boolean hasPhoneState(Context context) {
        return context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
