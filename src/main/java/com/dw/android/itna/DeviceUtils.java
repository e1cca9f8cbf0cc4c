/*
 * Identifies the device vendor or ROM by upper-casing Build.MANUFACTURER and comparing it to fixed
 * names, and reads system properties through reflection. The factory uses these checks to choose
 * an OAID provider. Two checks, isFreeme and isSsui, fall back to a system property when the
 * manufacturer name does not match.
 */
package com.dw.android.itna;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public final class DeviceUtils {
    public static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            // android.os.SystemProperties is reached by reflection because it is not part of the
            // public SDK. Any exception is swallowed, and a null result becomes an empty string,
            // so callers always get a non-null String. On failure that string is "" rather than
            // defaultValue.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, key, defaultValue);
        } catch (final Exception e) {
        }
        if (value == null)
            value = "";
        return value;
    }

    public static boolean isAsus() {
        return Build.MANUFACTURER.toUpperCase().equals("ASUS");
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toUpperCase(Locale.ROOT).equals("HUAWEI");
    }

    public static boolean isZte() {
        return Build.MANUFACTURER.toUpperCase().equals("ZTE");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toUpperCase(Locale.ROOT).equals("XIAOMI");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toUpperCase().equals("OPPO");
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.toUpperCase(Locale.ROOT).equals("VIVO");
    }

    public static boolean isOnePlus() {
        return Build.MANUFACTURER.toUpperCase().equals("ONEPLUS");
    }

    public static boolean isBlackShark() {
        return Build.MANUFACTURER.toUpperCase().equals("BLACKSHARK");
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toUpperCase().equals("SAMSUNG");
    }

    public static boolean isMotorola() {
        return Build.MANUFACTURER.toUpperCase().equals("MOTOROLA");
    }

    public static boolean isNubia() {
        return Build.MANUFACTURER.toUpperCase(Locale.ROOT).equals("NUBIA");
    }

    public static boolean isMeizu() {
        return Build.MANUFACTURER.toUpperCase(Locale.ROOT).equals("MEIZU");
    }

    public static boolean isLenovo() {
        return Build.MANUFACTURER.toUpperCase().equals("LENOVO");
    }

    public static boolean isFreeme() {
        if (Build.MANUFACTURER.toUpperCase().equals("FREEMEOS")) {
            return true;
        }
        boolean freemeLabel = false;
        // Freeme is also recognized when the ro.build.freeme.label property equals FREEMEOS in any
        // case. An empty or unreadable property gives false.
        String label = getSystemProperty("ro.build.freeme.label", "");
        if (!TextUtils.isEmpty(label)) {
            freemeLabel = label.toUpperCase().equals("FREEMEOS");
        }
        return freemeLabel;
    }

    public static boolean isSsui() {
        if (Build.MANUFACTURER.toUpperCase(Locale.ROOT).equals("SSUI")) {
            return true;
        }
        boolean isSysProduct = false;
        // Any value of ro.ssui.product other than "unknown", in any case, counts as SSUI. The
        // default "unknown" makes a missing property false, and the empty string from a failed
        // lookup is also false.
        String sysProduct = getSystemProperty("ro.ssui.product", "unknown");
        if (!TextUtils.isEmpty(sysProduct)) {
            if (!sysProduct.toUpperCase().equals("UNKNOWN")) {
                isSysProduct = true;
            }
        }
        return isSysProduct;
    }
}
