/*
 * Static gateway to the native androiditna library. execute first starts sensor collection and
 * OAID lookup through ItnaInitializer, then passes the data, the version string and the stored
 * extra to the native JavaItnaExec. If the library fails to load, the static block clears enabled,
 * and execute returns an empty array without touching native code. x1 and x3 are native entry
 * points called by the collector and the initializer.
 */
package com.dw.android.itna;

import android.content.Context;
import android.util.Log;

import java.security.interfaces.RSAPublicKey;

public class DwItna {

    private static boolean enabled = true;
    private static String extra = "";
    private static RSAPublicKey publicKey;

    private static native byte[] JavaItnaExec(Context context, byte[] data, String codeVersion, String extra, int type);

    public static synchronized void stopSensorCollection() {
        SensorCollector.getInstance().stop();
    }

    public static synchronized byte[] execute(Context context, byte[] data) {
        // The short form passes "sdk" as the version string and 0 as the type.
        return execute(context, data, "sdk", 0);
    }

    public static synchronized byte[] execute(Context context, byte[] data, String packageName, int type) {
        if (!enabled) {
            return new byte[0];
        }
        // Runs on every call; the sensor start inside returns at once after the first time.
        ItnaInitializer.initialize(context);
        return JavaItnaExec(context, data, packageName, extra, type);
    }

    static {
        try {
            System.loadLibrary("androiditna");
        } catch (Throwable ex) {
            enabled = false;
            Log.e("ipl", "load itna fail, " + ex);
        }
    }

    public static native int x1(int eventCode, double[] values);

    public static native int x3(String oaid);

    public static native String x2();
}
