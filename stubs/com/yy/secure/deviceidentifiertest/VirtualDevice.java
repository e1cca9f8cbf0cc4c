/*
 * Stand-in for the device-fingerprint SDK's VirtualDevice (not served by any registry): the device
 * id is a random id made on first use and kept in the app's preferences, so it stays the same for
 * one install; the device info is the build's model data as JSON.
 */
package com.yy.secure.deviceidentifiertest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class VirtualDevice {
    private static final String PREFS = "virtual_device";
    private static final String KEY_ID = "device_id";

    public String getDeviceID(Context context, String storageDir) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (VirtualDevice.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    public String getDeviceInfo(Context context, String storageDir) {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("os", "Android " + Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }
}
