/*
 * Stand-in for the Baidu security SDK's preference store (com.baidu.sofire, not served by any
 * registry): the SDK's own SharedPreferences file and editor, its global switches file, and the
 * device ids it kept there, stored AES-encrypted and Base64-encoded by DeviceInfoCache.
 */
package com.baidu.sofire;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.baidu.sofire.device.CryptoUtil;

public class PrefsStore {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public final SharedPreferences globalPrefs;
    private final byte[] key;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences("sofire_device", Context.MODE_PRIVATE);
        editor = prefs.edit();
        globalPrefs = context.getSharedPreferences("sofire_global", Context.MODE_PRIVATE);
        // The same key DeviceInfoCache encrypts with.
        key = "".getBytes();
    }

    public String getStoredSerial() {
        return readStored("serial");
    }

    public String getStoredImsi() {
        return readStored("imsi");
    }

    public String getStoredImei() {
        return readStored("imei");
    }

    public String getStoredAndroidId() {
        return readStored("android_id");
    }

    public String getStoredOaid() {
        return readStored("oaid");
    }

    public String getStoredSimOperator() {
        return readStored("sim_operator");
    }

    public String getStoredNetworkOperator() {
        return readStored("network_operator");
    }

    /**
     * The stored value decoded and decrypted; "" when there is none or it does not read.
     */
    private String readStored(String name) {
        String stored = prefs.getString(name, "");
        if (stored.isEmpty()) {
            return "";
        }
        try {
            byte[] encrypted = Base64.decode(stored, Base64.URL_SAFE | Base64.NO_WRAP);
            return new String(CryptoUtil.decrypt(key, encrypted), "UTF-8");
        } catch (Throwable e) {
            return "";
        }
    }
}
