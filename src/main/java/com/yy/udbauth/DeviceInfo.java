/*
 * Static helpers that collect device, network and app facts. UdbAuth uses them to fill its init
 * JSON, and its connectivity receiver uses getCarrierType. Most helpers catch every error and
 * return a fallback such as "", "-1", null, 0 or 2 instead of throwing. The device id and device
 * info come from VirtualDevice and are cached in static fields after the first success.
 * getCarrierType depends on isNetworkAvailable and getNetworkClass.
 */
package com.yy.udbauth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.secure.deviceidentifiertest.VirtualDevice;

import java.io.File;

/**
 * Auth 设备信息
 * getCarrierType 网络类型
 */
public class DeviceInfo {

    /**
     * 移动网络代数：1 为 2G，2 为 3G，3 为 4G，其余为 0
     */
    private static int getNetworkClass(ConnectivityManager conn) {
        try {
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            // Whether the radio is connected is judged from the mobile network entry, but the
            // generation is taken from the active network's subtype further down.
            NetworkInfo mNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mNetworkInfo == null) {
                return 0;
            }
            NetworkInfo.State state = mNetworkInfo.getState();
            NetworkInfo info = mNetworkInfo;
            String subName = info.getSubtypeName();
            // A missing state, or a state other than connected or connecting, counts as no mobile
            // generation (0).
            if (state == null) {
                return 0;
            }
            boolean isconn = (NetworkInfo.State.CONNECTED == state || NetworkInfo.State.CONNECTING == state);
            if (!isconn) {
                return 0;
            }
            // If there is no active network, netInfo is null, this call throws, and the catch
            // returns 0.
            switch (netInfo.getSubtype()) {
                // GPRS
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    // EDGE
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    // CDMA
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    // 1xRTT
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    // IDEN
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 1;

                // UMTS
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    // EVDO_0
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    // EVDO_A
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    // HSDPA
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    // HSUPA
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // HSPA
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    // EVDO_B
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    // EHRPD
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    // HSPAP
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 2;

                // LTE
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 3;
                default:
                    // Subtypes not listed above fall back to the subtype name. TD-SCDMA, WCDMA and
                    // CDMA2000 count as 3G (2), and any other name as 0. A null name throws and
                    // the catch returns 0.
                    if (subName.equalsIgnoreCase("TD-SCDMA")) {
                        return 2;
                    } else if (subName.equalsIgnoreCase("WCDMA")) {
                        return 2;
                    } else if (subName.equalsIgnoreCase("CDMA2000")) {
                        return 2;
                    } else {
                        return 0;
                    }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return 0;
        }
    }

    /**
     * Classifies a login string. Null or empty gives 9, a digit-only phone form gives 3, other
     * digit-only strings give 2, a string containing "@" gives 1, and any other non-empty string
     * gives 0.
     */
    public static int getAccountType(String account) {

        if (account == null) {
            return 9;
        }

        if (0 >= account.length()) {
            return 9;
        }

        // An 11-digit string starting with 1 is treated as a phone number. For example,
        // "13800000000" returns 3, while the 10-digit "1380000000" falls through and returns 2.
        if (TextUtils.isDigitsOnly(account) && 11 == account.length()
                && account.startsWith("1")) {
            // phone
            return 3;
        }
        // A digit-only string beginning with "00", of any length, is also treated as a phone
        // number.
        if (TextUtils.isDigitsOnly(account) && account.startsWith("00")) {
            // phone
            return 3;
        }
        if (TextUtils.isDigitsOnly(account)) {
            // none phone
            return 2;
        }
        // Checked only after the digit-only tests, so a string containing "@" is never digit-only
        // at this point. For example, "a@b" returns 1 and "abc" returns 0.
        if (account.contains("@")) {
            return 1;
        }
        if (account.length() >= 1) {
            return 0;
        }
        return 9;
    }

    /**
     * android 操作系统版本号
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Cached after the first successful VirtualDevice call. A throw returns null without caching,
     * so the next call retries.
     */
    private static String deviceId = null;

    public static String getDeviceId(Context context) {
        try {
            if (deviceId == null) {
                // The context must be non-null, and its files directory path is passed to
                // VirtualDevice. A null context throws inside the try and yields null.
                deviceId = new VirtualDevice().getDeviceID(context, context.getFilesDir().getAbsolutePath());
            }
            return deviceId;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * 获取手机硬件型号
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Cached the same way as deviceId: set once on success, retried after a failure.
     */
    private static String deviceInfo = null;

    public static String getDeviceInfo2(Context context) {
        try {
            if (deviceInfo == null) {
                deviceInfo = new VirtualDevice().getDeviceInfo(context, context.getFilesDir().getAbsolutePath());
            }
            return deviceInfo;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getImei(Context context) {
        String imei = "";
        if (context == null) {
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any error, including a missing permission, is swallowed and leaves the empty string.
            // A null id also becomes "".
            imei = tm.getDeviceId() == null ? "" : tm.getDeviceId();
        } catch (Throwable e) {
        }
        return imei;
    }

    public static String getMacAddress(Context context) {
        String macAddr = "";
        if (context == null) {
            return macAddr;
        }
        try {
            // The Wi-Fi service is taken from the application context. A missing service or
            // connection info gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();

            macAddr = wifiInfo == null ? "" : wifiInfo.getMacAddress();
        } catch (Throwable e) {
        }
        return macAddr;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean netUse = false;
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                // Because && binds tighter than ||, this reads as connected, or available and
                // connecting. A null active network leaves the result false.
                if ((ni.isConnected()) || (ni.isAvailable()) && (ni.isConnectedOrConnecting())) {
                    netUse = true;
                }
            }
        } catch (Throwable e) {
        }
        return netUse;
    }

    public static String getMcc(Context context) {
        String mcc = "-1";
        try {
            // A null context throws inside the try, and the default "-1" is returned. getMnc
            // follows the same pattern.
            mcc = Integer.toString(context.getResources().getConfiguration().mcc);
        } catch (Throwable e) {

        }
        return mcc;
    }

    public static String getMnc(Context context) {
        String mnc = "-1";
        try {
            mnc = Integer.toString(context.getResources().getConfiguration().mnc);
        } catch (Throwable e) {

        }
        return mnc;
    }

    /**
     * Returns 2 for a null context, errors or unmatched cases, 1 with no network, 4 with Wi-Fi
     * enabled and active and 3 for Ethernet. Codes 5 to 13 come from three SIM operator groups combined with
     * the class from getNetworkClass.
     */
    public static int getCarrierType(Context context) {
        // Checks run in order: no context, no network, Wi-Fi, Ethernet, then SIM operator groups.
        // The first match wins.
        if (context == null) {
            return 2;
        }
        try {
            // With no usable network, the result is 1 before any Wi-Fi or SIM check.
            if (!isNetworkAvailable(context)) {
                return 1;
            }

            // wifi
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // An enabled Wi-Fi radio that is also the active network returns 4, ahead of the
            // Ethernet and mobile checks.
            if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                    && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                return 4;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network here throws, and the catch leads to the final return of 2.
            if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 3;
            }

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI = telephonyManager.getSimOperator();
            // The operator groups are checked only when the SIM is ready. Any other SIM state, or
            // an operator string outside the three groups, falls through to the final return of 2.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                if (IMSI.equals("46000") || IMSI.equals("46002") || IMSI.equals("46007")
                        || IMSI.equals("46020")) {

                    int tyCurrentMobType = getNetworkClass(connectivityManager);
                    if (tyCurrentMobType == 1) {
                        // 2G
                        return 8;
                    } else if (tyCurrentMobType == 2) {
                        // 3G
                        return 9;
                    } else if (tyCurrentMobType == 3) {
                        return 10;
                    } else {
                        return 2;
                    }
                } else if (IMSI.equals("46001") || IMSI.equals("46006")) {
                    // For example, operator "46001" on LTE gets class 3 from getNetworkClass and
                    // yields 7. A class of 0 in any group yields 2.
                    int tyCurrentMobType = getNetworkClass(connectivityManager);
                    if (tyCurrentMobType == 1) {
                        return 5;
                    } else if (tyCurrentMobType == 2) {
                        return 6;
                    } else if (tyCurrentMobType == 3) {
                        return 7;
                    } else {
                        return 2;
                    }
                } else if (IMSI.equals("46003") || IMSI.equals("46005")) {
                    int tyCurrentMobType = getNetworkClass(connectivityManager);
                    if (tyCurrentMobType == 1) {
                        return 11;
                    } else if (tyCurrentMobType == 2) {
                        return 12;
                    } else if (tyCurrentMobType == 3) {
                        return 13;
                    } else {
                        return 2;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return 2;
    }

    public static String getNativeLibs(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_SHARED_LIBRARY_FILES);
            String nativeLibraryDir = appInfo.nativeLibraryDir;
            File nativeLibDirFile = new File(nativeLibraryDir);
            // The result is each file name followed by a comma, for example "liba.so,libb.so,". A
            // missing directory makes listFiles return null, the loop throws, and "" is returned.
            File[] list = nativeLibDirFile.listFiles();
            StringBuilder builder = new StringBuilder();
            for (File f : list) {
                builder.append(f.getName());
                builder.append(",");
            }
            return builder.toString();
        } catch (Throwable e) {
            return "";
        }

    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersion(Context ctx) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String vn = packageInfo.versionName;
            String pkg = packageInfo.packageName;
            // Package name plus version name in parentheses, for example "a.b(1.2)". Any failure
            // returns "".
            return pkg + "(" + vn + ")";
        } catch (Throwable e) {
        }

        return "";
    }
}
