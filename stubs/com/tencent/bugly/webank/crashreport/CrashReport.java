package com.tencent.bugly.webank.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the crash reporter the face SDK carries (Bugly, under WeBank's package). There is
 * no crash server here: the ids and user data are kept, and initCrashReport only logs them; no
 * crash is caught or sent.
 */
public class CrashReport {

    private static final String TAG = "CrashReport";
    private static String userId;
    private static final Map<String, String> sdkExtraData = new HashMap<>();
    private static final Map<String, String> userData = new HashMap<>();

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setSdkExtraData(Context context, String appId, String sdkVersion) {
        sdkExtraData.put(appId, sdkVersion);
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy userStrategy) {
        Log.i(TAG, "init " + appId + " channel=" + userStrategy.appChannel + " package=" + userStrategy.appPackageName
                + " version=" + userStrategy.appVersion + " user=" + userId + " data=" + userData + " sdk=" + sdkExtraData
                + " (no crash report is sent)");
    }

    public static class UserStrategy {
        private CrashHandleCallback crashHandleCallback;
        private String appChannel;
        private String appPackageName;
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setAppPackageName(String packageName) {
            appPackageName = packageName;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }
    }

    /** Asked, when a crash is handled, for extra key/values to send with it. */
    public static abstract class CrashHandleCallback {
        public abstract Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack);
    }
}
