/*
 * Static entry point to the sign-in library. init gathers app and device facts into one JSON
 * object, passes it to AuthJNI.setUdbInfo, then initializes the library and its watcher and saves
 * the app and uid settings. A connectivity receiver, registered once per process, pushes a new
 * carrier type to AuthJNI on each network change. The initialized flag makes repeat init calls
 * return early and gates setVerifyViewEnable. The remaining methods are thin wrappers that forward
 * logs and data to AuthJNI.
 */
package com.yy.udbauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.protocol.LoginListener;
import com.yy.udbauth.log.LogManager;
import com.yy.udbauth.store.AuthInfoStore;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UdbAuth {
    private static final byte[] lock = new byte[0];
    private static int initState;
    private static ConnectivityReceiver receiver;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Volatile, so a thread that checks isInitialized sees a value set by init on another thread.
     */
    private static volatile boolean initialized = false;

    public static LoginListener getLogin2() {
        return AuthJNI.instance().getLogin();
    }

    public static void sendToServer(int version, byte[] data) {
        try {
            AuthJNI.sendToServer(version,data);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Public init never enables fast mode and passes no header or device-info extension maps.
     */
    public static boolean init(final Context context,final String appKey,final String apid,final String terminalType,final boolean enableAnony,final String
            serSP){
        return initWithFastFlag(context, appKey, apid, terminalType, enableAnony, serSP, false);
    }
    private static boolean initWithFastFlag(final Context context, final String appKey, final String appId, final String terminalType, final boolean enableAnony, final String
            serSP, final boolean enableFast) {
        return initWithMaps(context,appKey,appId,terminalType,enableAnony,serSP,enableFast,null,null);
    }

    private static boolean initWithMaps(final Context context, final String appKey, final String appId, final String terminalType, final boolean enableAnony, final String
            serSP, final boolean enableFast, Map<String, String> headerExtend, Map<String, String> infoExtend) {
        // Once initialization has succeeded, later calls return true and ignore their new
        // arguments.
        if (isInitialized()) {
            return true;
        }
        String deviceId = null;
        try {
            AppInfo.setContext(context.getApplicationContext());
            AppInfo.setAppId(appKey);
            AppInfo.setAppKey(appId);
            LogManager.getInstance().init(context);
            UdbAuth.logMessage("udb version:2.12.1");
            // The library is loaded before the AuthJNI calls further down, and LogManager is
            // initialized before the first log message.
            AuthJNI.instance().loadLibrary();

            // The receiver is static and registered on the application context, so it is
            // registered only once per process, even if init fails and is called again.
            if (receiver == null) {
                receiver = new ConnectivityReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.getApplicationContext().registerReceiver(receiver, filter);
            }

             deviceId = DeviceInfo.getDeviceId(context);

            // Private app directory, created if missing. Its absolute path is sent as "filepath".
            File dir = context.getDir("auth", Context.MODE_PRIVATE);
            JSONObject initJson = new JSONObject();
            initJson.put("appid", appKey);
            initJson.put("appkey", appId);
            initJson.put("appver", DeviceInfo.getAppVersion(context));
            initJson.put("deviceid", deviceId);
            initJson.put("sdkver", "2.12.1");
            initJson.put("deviceinfo", DeviceInfo.getDeviceInfo2(context));
            initJson.put("devicename", DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel());
            initJson.put("imei", DeviceInfo.getImei(context));
            initJson.put("mac", DeviceInfo.getMacAddress(context));
            initJson.put("platform", "0");
            initJson.put("lcid", "2052");
            initJson.put("mnc", DeviceInfo.getMnc(context));
            initJson.put("mcc", DeviceInfo.getMcc(context));
            initJson.put("systemver", DeviceInfo.getOsVersion());
            initJson.put("enableAnony", enableAnony);
            initJson.put("terminaltype", terminalType);
            initJson.put("filepath", dir.getAbsolutePath());
            initJson.put("uid", serSP);
            initJson.put("enableFast", enableFast);

            // A null device id is logged as "device_error" along with the full init JSON and the
            // list of native library files. The "libs" key also stays in the JSON passed to
            // setUdbInfo.
            if (deviceId == null) {
                String libs = DeviceInfo.getNativeLibs(context);
                initJson.put("libs", libs);
                String info = String.format("device_error:%s", initJson.toString());
                LogManager.getInstance().writeClientLog(3, "", appKey, "", "", "", info);
            }
            // The extension maps are nested as objects only when they are non-null, and each entry
            // becomes a string member.
            if (null != headerExtend) {
                JSONObject header = new JSONObject(headerExtend);
                initJson.put("header_extend", header);
            }

            if (null != infoExtend) {
                JSONObject info = new JSONObject(infoExtend);
                initJson.put("deviceinfo_extend", info);
            }
            // The initialized state comes from setUdbInfo alone. A failed initLib is only logged
            // and does not change the result.
            initialized = AuthJNI.setUdbInfo(initJson.toString().getBytes());
            logMessage(AuthJNI.instance().initLib(context, appKey) ? "loadlib ok!" : "loadlib error!");
            AuthJNI.instance().initWatcher();

            AuthJNI.instance();
            AuthJNI.insertVerifyAppid("yyim".getBytes());
            // Runs whatever setUdbInfo returned, before the flag is returned.
            saveAuthInfo(context, appId, appKey, serSP);
            return initialized;
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            LogManager.getInstance().writeClientLog(3, deviceId, appKey, "", "", "", "auth_init_failed_by_json_err: " + e.getMessage() + ", libs:" + DeviceInfo.getNativeLibs(context));
            initialized = false;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            LogManager.getInstance().writeClientLog(3, deviceId, appKey, "", "", "", "auth_init_failed_by_unknown_err : " + e.getMessage() + ", libs:" + DeviceInfo.getNativeLibs(context));
            initialized = false;
        }
        return false;
    }

    /**
     * serSp is parsed as a long uid, so "12345" becomes 12345, while null or non-numeric text
     * leaves 0. The login callback is registered with AuthManager after saving.
     */
    private static void saveAuthInfo(Context context, String appId, String appKey, String
            serSp) {
        long uid = 0;
        try {
            uid = Long.parseLong(serSp);
        } catch (Exception e) {
        }
        AuthInfoStore udbType = AuthInfoStore.getInstance();
        udbType.save(context, appKey, appId, uid);
        AuthManager.getInstance().registerLoginCallback(context);
    }

    public static void setLogCallback(LogCallback logCallback) {
        AuthJNI.instance().setUdbLogCallback(logCallback);
    }

    public static void insertVerifyAppid(String appid) {
        try {
            AuthJNI.insertVerifyAppid(appid.getBytes());
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Tag and info are joined with no separator, so "A" and "b" are logged as "Ab".
     */
    public static void writeLog(String tag, String info) {
        AuthJNI.instance().onLogOutput((tag + info).getBytes());
    }

    /**
     * The throwable is appended through its toString form.
     */
    public static void writeLogWithError(String tag, String info, Throwable e) {
        AuthJNI.instance().onLogOutput((tag + info + e).getBytes());
    }

    /**
     * Synchronized on the class. It throws a RuntimeException if called before a successful init.
     */
    public synchronized static void setVerifyViewEnable(boolean enable, AuthListener listener) {
        if (!isInitialized()) {
            throw new RuntimeException("It must be invoked after init()");
        }
        UdbAuth.logMessage("setVerifyViewEnable:" + enable);
        AuthManager.getInstance().setEnabled(enable);
        AuthManager.getInstance().setListener(listener);
    }

    static class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * The intent's context is ignored. The carrier type is computed from the application
         * context stored in AppInfo, and errors are printed rather than thrown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int carrierType = DeviceInfo.getCarrierType(AppInfo.getContext());
                AuthJNI.setCarrierType(carrierType);
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * The message goes to AuthJNI with the prefix "UDBAuth" and no separator, and also to Logcat
     * at debug level under the same tag.
     */
    public static void logMessage(String message) {
        final String log = "UDBAuth";
        AuthJNI.instance().onLogOutput((log + message).getBytes());
        Log.d(log, message);
    }
}
