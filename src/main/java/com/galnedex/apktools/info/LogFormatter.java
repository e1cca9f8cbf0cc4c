package com.galnedex.apktools.info;

import android.os.Build;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Builds the usage log line that Report uploads, and its transport encoding.
 */
public enum LogFormatter {
    INSTANCE;

    private static final String LOG_VERSION = "1";

    public static String getLogVersion() {
        return LOG_VERSION;
    }

    /**
     * One JSON object: the app's package, the caller's app info, attachment, status and code time,
     * the time of the report and the device.
     */
    public String format(String appinfo, String attach, String status, long codetime) {
        try {
            JSONObject log = new JSONObject();
            log.put("package", AppInfosUtils.packageName);
            log.put("appinfo", appinfo);
            log.put("attach", attach);
            log.put("status", status);
            log.put("codetime", codetime);
            log.put("time", System.currentTimeMillis());
            log.put("model", Build.MODEL);
            log.put("sdk", Build.VERSION.SDK_INT);
            return log.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Base64 of the UTF-8 bytes, URL-safe and on one line, as the form field carries it.
     */
    public static String encode(String log) {
        return Base64.encodeToString(log.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
