/*
 * Static helpers that answer the push SDK's questions about the host app and the device. Values
 * the app sets, the app key and the two tickets, live in volatile statics and take precedence over
 * manifest meta-data; PushConfig's debug overrides are applied last. Vendor support checks combine
 * Build manufacturer or brand, system properties read by reflection, the presence of vendor keys
 * in meta-data and, for some vendors, a CommonHelper switch or a vendor SDK call. Process and
 * running-state queries go through ActivityManager. Most lookups catch every throwable and return
 * a fixed fallback such as 0, "", null or the package name.
 */
package com.yy.pushsvc.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.PushDBHelper;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * What the push SDK knows of the app and the device: the app key, tickets and vendor keys from the
 * manifest meta-data (or set by the app), the device's ids, which vendor channels it supports, and
 * the app's processes and running state.
 */
public class AppPackageUtil {

    /** Meta-data keys of the application element. */
    public static final String META_APP_KEY = "PushAppKey";
    /**
     * If this key is absent, getPushEfoxAppId falls back to the app key as a decimal string.
     */
    public static final String META_EFOX_APP_ID = "PushEfoxAppId";
    public static final String META_XIAOMI_APP_ID = "XiaomiAppId";
    public static final String META_XIAOMI_APP_KEY = "XiaomiAppKey";
    public static final String META_UMENG_APP_KEY = "UmengAppKey";
    public static final String META_UMENG_SECRET = "UmengSecret";
    public static final String META_MEIZU_APP_ID = "MeizuPushAppId";
    public static final String META_MEIZU_APP_KEY = "MeizuPushAppKey";
    public static final String META_OPUSH_APP_KEY = "OpushAppKey";
    public static final String META_OPUSH_APP_SECRET = "OpushAppSecret";
    public static final String META_VIVO_APP_ID = "VivoAppId";
    public static final String META_JIGUANG_APP_KEY = "JiGuangAppKey";
    public static final String META_GETUI_APP_ID = "GetuiAppId";

    /**
     * 0 means the app has not set a key, so getAppKey reads the manifest's PushAppKey instead.
     */
    private static volatile int sAppKey = 0;
    /**
     * Null until the app sets it; the ticket getters still pass it through PushConfig's debug
     * override.
     */
    private static volatile String sRegUniTicket = null;
    private static volatile String sAuthUniTicket = null;
    private static volatile Context sContext = null;

    public static void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not retained.
            sContext = context.getApplicationContext();
        }
    }

    public static void setAppKey(int appKey) {
        sAppKey = appKey;
    }

    /** The app key set by the app, else the manifest's; a debug key stored in PushConfig wins. */
    public static int getAppKey(Context context) {
        // Example: if setAppKey was never called and the meta-data has PushAppKey=100, key becomes
        // 100, and PushConfig may then replace it with a stored debug key. A PushAppKey stored as
        // a string reads as 0, because Bundle.getInt returns the default on a type mismatch.
        int key = sAppKey;
        if (key == 0) {
            Bundle meta = getMetaData(context);
            if (meta != null) {
                key = meta.getInt(META_APP_KEY, 0);
            }
        }
        return PushConfig.getPushConfig().getDebugAppkey(context, key);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName or any lookup failure gives an empty string, never null.
            return info.versionName == null ? "" : info.versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    public static void setPsetPushRegUniTicket(String ticket) {
        sRegUniTicket = ticket;
    }

    public static void setPushAuthUniTicket(String ticket) {
        sAuthUniTicket = ticket;
    }

    /** The ticket the app registers with; empty when none was set. */
    public static byte[] getRegisterTicket(Context context) {
        String ticket = PushConfig.getPushConfig().getDebugRegUniTicket(context, sRegUniTicket);
        // A null ticket becomes an empty array, so callers never get null; otherwise the bytes use
        // the platform default charset.
        return ticket == null ? new byte[0] : ticket.getBytes();
    }

    /** The ticket accounts are bound with; empty when none was set. */
    public static byte[] getAccountTicket(Context context) {
        String ticket = PushConfig.getPushConfig().getDebugAuthUniTicket(context, sAuthUniTicket);
        return ticket == null ? new byte[0] : ticket.getBytes();
    }

    public static String getPushEfoxAppId(Context context) {
        String id = getMetaString(context, META_EFOX_APP_ID);
        // Example: no PushEfoxAppId meta-data and app key 100 gives "100".
        return id != null ? id : String.valueOf(getAppKey(context));
    }

    public static String getXiaomiAppid(Context context) {
        return getMetaString(context, META_XIAOMI_APP_ID);
    }

    public static String getXiaomiAppkey(Context context) {
        return getMetaString(context, META_XIAOMI_APP_KEY);
    }

    public static String getUmengAppKey(Context context) {
        return getMetaString(context, META_UMENG_APP_KEY);
    }

    public static String getUmengScret(Context context) {
        return getMetaString(context, META_UMENG_SECRET);
    }

    public static String getMeizuPushAppId(Context context) {
        return getMetaString(context, META_MEIZU_APP_ID);
    }

    public static String getMeizuPushAppKey(Context context) {
        return getMetaString(context, META_MEIZU_APP_KEY);
    }

    public static String getOpushAppkey(Context context) {
        return getMetaString(context, META_OPUSH_APP_KEY);
    }

    public static String getOpushAppSecret(Context context) {
        return getMetaString(context, META_OPUSH_APP_SECRET);
    }

    /** Null when the app has no JiGuang key, so JiGuang is not started. */
    public static String getJiGuangAppKey(Context context) {
        return getMetaString(context, META_JIGUANG_APP_KEY);
    }

    /** Null when the app has no Getui id, so Getui is not started. */
    public static String getGetuiAppId(Context context) {
        return getMetaString(context, META_GETUI_APP_ID);
    }

    @SuppressLint("HardwareIds")
    public static String getMac(Context context) {
        try {
            // Only the interface named wlan0 is used. Its hardware address becomes lowercase hex
            // pairs joined by colons; for example, bytes 0x0a and 0x1b give "0a:1b".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    // A wlan0 with no readable address ends the search and goes to the fixed
                    // fallback.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // A negative byte such as -1 prints as "ff", because Formatter treats a Byte
                    // as an unsigned 8-bit value for %x.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Throwable t) {
            PushLog.inst().log("AppPackageUtil.getMac " + t);
        }
        // Returned when there is no wlan0, it has no address, or enumerating interfaces throws.
        return "02:00:00:00:00:00";
    }

    /** The phone's device id where the app may read it, else the Android id. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceIDFromMobile(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException without the phone-state permission. That
            // case, a null manager and an empty id all fall through to the Android id.
            String id = tm == null ? null : tm.getDeviceId();
            if (id != null && id.length() > 0) {
                return id;
            }
        } catch (Throwable t) {
            PushLog.inst().log("AppPackageUtil.getDeviceIDFromMobile " + t);
        }
        return getDeviceIDFromMobile2(context);
    }

    /** The Android id, stable for this app on this device. */
    @SuppressLint("HardwareIds")
    public static String getDeviceIDFromMobile2(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Never returns null: a missing id or any failure gives "".
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 none or another. */
    public static int getCurrentSimType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm == null ? null : tm.getSimOperator();
            if (op == null) {
                return 0;
            }
            // The whole operator string must match one of the listed cases; any other value,
            // including an empty string, gives 0.
            switch (op) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    return 1;
                case "46001":
                case "46006":
                case "46009":
                    return 2;
                case "46003":
                case "46005":
                case "46011":
                    return 3;
                default:
                    return 0;
            }
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getEmuiVersion() {
        // Empty when the property is absent or cannot be read.
        return getSystemProperty("ro.build.version.emui");
    }

    public static boolean isMiUi() {
        // MIUI is detected by a non-empty version-name property, not by the manufacturer.
        return getSystemProperty("ro.miui.ui.version.name").length() > 0;
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        // A case-insensitive match of either the manufacturer or the brand is enough.
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) || "OPPO".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isMeizu(Context context) {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSupportMipush(Context context) {
        // All four conditions must hold. Because of short-circuiting, the meta-data is read only
        // when the Xiaomi switch is on and the device runs MIUI.
        return CommonHelper.getUseXiaomiPush() && isMiUi()
                && getXiaomiAppid(context) != null && getXiaomiAppkey(context) != null;
    }

    public static boolean isSupportHms(Context context) {
        // A result of 0 from isHuaweiMobileServicesAvailable counts as available. The HMS call is
        // made only on Huawei devices with the switch on.
        return CommonHelper.getUseHuaweiPush() && isHuawei()
                && HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0;
    }

    public static boolean isSupportOpush(Context context) {
        // The OPPO SDK's isSupportPush is the last check, reached only on OPPO devices that have
        // both keys.
        return isOppo() && getOpushAppkey(context) != null && getOpushAppSecret(context) != null
                && com.heytap.mcssdk.PushManager.isSupportPush(context);
    }

    public static boolean isSupportMeizuPush(Context context) {
        return isMeizu(context) && getMeizuPushAppId(context) != null && getMeizuPushAppKey(context) != null;
    }

    public static boolean isSupportVivoPush(Context context) {
        // Only the vivo app id is required; no vivo key is checked.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) && getMetaString(context, META_VIVO_APP_ID) != null;
    }

    /** Getui runs unless the server switched its channel off. */
    public static boolean isRegGetui(Context context, PushDBHelper db) {
        // Only the exact value "off" disables Getui; "on", any other string or no stored value
        // leave it on.
        return !"off".equals(getChannelSwitch("getui", db));
    }

    /** The server's switch of a channel ("on"/"off"); "on" until the server sent one. */
    public static String getChannelSwitch(String channel, PushDBHelper db) {
        if (db == null) {
            return "on";
        }
        String value = db.getStrVal(channel);
        return value == null ? "on" : value;
    }

    public static String getCurrentProcessName(Context context) {
        // From API 28, Application.getProcessName is used. Below that, or if it returns an empty
        // name, the running process list is scanned for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Throwable t) {
            PushLog.inst().log("AppPackageUtil.getCurrentProcessName " + t);
        }
        // The package name is the last fallback, so a process that cannot be resolved looks like
        // the main process to isMainProcess.
        return context.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /** The process Umeng's channel service runs in. */
    public static boolean isChannelServiceProcess(Context context) {
        return getCurrentProcessName(context).endsWith(":channel");
    }

    /** The process Getui's service runs in. */
    public static boolean isGtServiceProcess(Context context) {
        return getCurrentProcessName(context).endsWith(":pushservice");
    }

    /** 1 when the service runs, 0 when it does not. */
    public static int isSvcRunning(Context context, String pkg, String cls) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service; a match needs both the package and
            // the class name to be equal.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo info : services) {
                    if (info.service != null && pkg.equals(info.service.getPackageName())
                            && cls.equals(info.service.getClassName())) {
                        return 1;
                    }
                }
            }
        } catch (Throwable t) {
            PushLog.inst().log("AppPackageUtil.isSvcRunning " + t);
        }
        return 0;
    }

    public static boolean isPackageRunning(Context context, String pkg) {
        return findProcess(context, pkg) != null;
    }

    public static boolean isAppInFrontground(Context context, String pkg) {
        ActivityManager.RunningAppProcessInfo info = findProcess(context, pkg);
        // Only IMPORTANCE_FOREGROUND counts; visible or service importance does not.
        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** 1 when the app is in the foreground, 2 when it is not. */
    public static int getAppRunningStatus(Context context) {
        return getAppRunningStatus(context, context.getPackageName());
    }

    public static int getAppRunningStatus(Context context, String pkg) {
        // Example: a process named exactly after the package with foreground importance gives 1. A
        // process in the background, or no such process at all, gives 2.
        return isAppInFrontground(context, pkg) ? 1 : 2;
    }

    public static boolean isActivityExist(Context context, String pkg, String activity) {
        if (pkg == null || activity == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(pkg, activity);
        // resolveActivity looks the activity up in the installed manifests without starting it; a
        // null package or activity gives false without any lookup.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    private static ActivityManager.RunningAppProcessInfo findProcess(Context context, String pkg) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The process name must equal pkg exactly, so subprocesses such as
                    // "pkg:channel" are not matched.
                    if (pkg.equals(info.processName)) {
                        return info;
                    }
                }
            }
        } catch (Throwable t) {
            PushLog.inst().log("AppPackageUtil.findProcess " + t);
        }
        return null;
    }

    private static Bundle getMetaData(Context context) {
        try {
            // Any failure, such as the package not being found, gives null. All meta-data getters
            // then return null, or 0 for the app key.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (Throwable t) {
            return null;
        }
    }

    private static String getMetaString(Context context, String key) {
        Bundle meta = getMetaData(context);
        // An absent key and a key with a null value both give null.
        if (meta == null || !meta.containsKey(key)) {
            return null;
        }
        // A numeric meta-data value comes back as a boxed number, so String.valueOf turns it into
        // its decimal string.
        Object value = meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private static String getSystemProperty(String key) {
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection with
            // "" as the default. A missing class or a blocked call also gives "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Throwable t) {
            return "";
        }
    }
}
