/*
 * Guards reads of telephony and hardware identifiers (device id, IMEI, IMSI, build serial, SIM
 * operator and SIM serial number). Each read goes through an ApiGuard whose hook is keyed by
 * identifier and, for slot-indexed reads, built from the slot. Each private read method sets
 * runStatus[0] to 1 and then calls the platform, so a 1 after the guard returns means a real value
 * was read; it is then saved with LocalCacheUtil under a category such as "IMEI" or "IMSI". If
 * anything throws, a set flag makes the method return an empty string without reading again, and
 * an unset flag sends the call straight to the platform.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.guard.ApiGuard;
import com.yy.sec.yyprivacysdk.guard.DeviceIdSlotHook;
import com.yy.sec.yyprivacysdk.guard.ImeiSlotHook;
import com.yy.sec.yyprivacysdk.guard.MacKeyStrategy;
import com.yy.sec.yyprivacysdk.util.LocalCacheUtil;

public class TelephonyHelper {

    /**
     * Build.getSerial is static, so this reader needs no manager; as in every reader, the flag is
     * set before the call.
     */
    private static String readSerial(int[] runStatus) {
        runStatus[0] = 1;
        return Build.getSerial();
    }

    private static String readDeviceId(int[] runStatus, TelephonyManager telephonyManager) {
        runStatus[0] = 1;
        return telephonyManager.getDeviceId();
    }

    /**
     * The index is passed through unchanged; the slot hook for these calls is built from the same
     * index.
     */
    private static String readDeviceIdAt(int[] runStatus, TelephonyManager telephonyManager, int index) {
        runStatus[0] = 1;
        return telephonyManager.getDeviceId(index);
    }

    private static String readImei(int[] runStatus, TelephonyManager telephonyManager) {
        runStatus[0] = 1;
        return telephonyManager.getImei();
    }

    private static String readImeiAt(int[] runStatus, TelephonyManager telephonyManager, int index) {
        runStatus[0] = 1;
        return telephonyManager.getImei(index);
    }

    private static String readSubscriberId(int[] runStatus, TelephonyManager telephonyManager) {
        runStatus[0] = 1;
        return telephonyManager.getSubscriberId();
    }

    private static String readSimOperator(int[] runStatus, TelephonyManager telephonyManager) {
        runStatus[0] = 1;
        return telephonyManager.getSimOperator();
    }

    private static String readSimSerialNumber(int[] runStatus, TelephonyManager telephonyManager) {
        runStatus[0] = 1;
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Guarded under the key "imei" and saved under "IMEI" with the tag "device_id"; getImei uses
     * the same guard key and a different tag.
     */
    @SuppressWarnings("all")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke telephonyManager.getDeviceId()");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            apiGuard.hook = new MacKeyStrategy("imei");
            String deviceId = apiGuard.call(() -> readDeviceId(runStatus, telephonyManager));
            // The flag stays 0 when the guard supplies the value without running readDeviceId, and
            // then nothing is cached.
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("IMEI", deviceId, "device_id");
            }
            return deviceId;
        } catch (Throwable throwable) {
            // If getDeviceId itself throws, the flag is already 1 and the caller gets "" rather
            // than a second call.
            return runStatus[0] == 1 ? "" : telephonyManager.getDeviceId();
        }
    }

    @SuppressWarnings("all")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(TelephonyManager telephonyManager, int slotIndex) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke telephonyManager.getDeviceId(slotIndex)");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            // Each slot gets its own hook built from slotIndex, unlike the single "imei" key used
            // by the form without an index.
            apiGuard.hook = new DeviceIdSlotHook(slotIndex);
            String deviceId = apiGuard.call(() -> readDeviceIdAt(runStatus, telephonyManager, slotIndex));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("IMEI", deviceId, "device_id_index");
            }
            return deviceId;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? "" : telephonyManager.getDeviceId(slotIndex);
        }
    }

    @SuppressWarnings("all")
    @SuppressLint("MissingPermission")
    public static String getImei(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke telephonyManager.getImei");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            // Same "imei" guard key as getDeviceId(TelephonyManager); only the cache tag "imei"
            // tells the two apart.
            apiGuard.hook = new MacKeyStrategy("imei");
            String result = apiGuard.call(() -> readImei(runStatus, telephonyManager));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("IMEI", result, "imei");
            }
            return result;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? "" : telephonyManager.getImei();
        }
    }

    @SuppressWarnings("all")
    @SuppressLint("MissingPermission")
    public static String getImei(TelephonyManager telephonyManager, int index) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke telephonyManager.getImei(index)");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            // The hook is built from the index, so IMEI reads for slot 0 and slot 1 are guarded
            // separately.
            apiGuard.hook = new ImeiSlotHook(index);
            String imei = apiGuard.call(() -> readImeiAt(runStatus, telephonyManager, index));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("IMEI", imei, "imei_index");
            }
            return imei;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? "" : telephonyManager.getImei(index);
        }
    }

    @SuppressWarnings("all")
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke telephonyManager.getSubscriberId");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            // getSubscriberId is guarded under "imsi" and saved under the "IMSI" category.
            apiGuard.hook = new MacKeyStrategy("imsi");
            String result = apiGuard.call(() -> readSubscriberId(runStatus, telephonyManager));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("IMSI", result, "imsi");
            }
            return result;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? "" : telephonyManager.getSubscriberId();
        }
    }

    @SuppressWarnings("all")
    @SuppressLint({"MissingPermission", "NewApi"})
    public static String getSerial() {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke getSerial");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            apiGuard.hook = new MacKeyStrategy("serial");
            String serial = apiGuard.call(() -> readSerial(runStatus));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("SERIAL", serial, "serial");
            }
            return serial;
        } catch (Throwable throwable) {
            // The fallback calls Build.getSerial directly, so a failure before the read is retried
            // against the platform.
            return runStatus[0] == 1 ? "" : Build.getSerial();
        }
    }

    @SuppressWarnings("all")
    public static String getSimOperator(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke telephonyManager.getSimOperator");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};

        try {
            apiGuard.hook = new MacKeyStrategy("simOperator");
            String result = apiGuard.call(() -> readSimOperator(runStatus, telephonyManager));
            if (runStatus[0] == 1) {
                // The operator code is saved under the "TELECOM_OPERATORS" category with the tag
                // "simOperator".
                LocalCacheUtil.save("TELECOM_OPERATORS", result, "simOperator");
            }
            return result;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? "" : telephonyManager.getSimOperator();
        }
    }

    @SuppressWarnings("all")
    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber(TelephonyManager telephonyManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke telephonyManager.getSimSerialNumber");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            // The SIM serial number is guarded under "iccid" and saved under the "ICCID" category.
            apiGuard.hook = new MacKeyStrategy("iccid");
            String result = apiGuard.call(() -> readSimSerialNumber(runStatus, telephonyManager));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("ICCID", result, "iccid");
            }
            return result;

        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? "" : telephonyManager.getSimSerialNumber();
        }
    }
}
