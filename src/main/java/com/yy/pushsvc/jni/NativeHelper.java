/*
 * Thin Java bridge to YYPushSvcLib. The static methods forward service control, requests and
 * configuration to it unchanged. Each instance passes itself to YYPushSvcLib.nativeInit from its
 * constructor. onEvent hands (type, data) to the supplied handler, while getSimType and
 * getNetState answer from the stored Context.
 */
package com.yy.pushsvc.jni;

import android.content.Context;

import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;

public class NativeHelper {

    // Each entry hands on to the push core YYPushSvcLib (libyypushsvc with libcrypto/libssl; its
    // Java stand-in in stubs/), which keeps the long connection.

    /** Loads one of the core's libraries (System.loadLibrary for the native core). */
    public static void loadLibrary(String name) {
        YYPushSvcLib.loadLibrary(name);
    }

    public static void startService() {
        YYPushSvcLib.startService();
    }

    public static void stopService() {
        YYPushSvcLib.stopService();
    }

    public static void sendRequest(int type, byte[] data) {
        YYPushSvcLib.sendRequest(type, data);
    }

    public static void setJNILogInfo(byte[] appversion, byte[] logPath) {
        YYPushSvcLib.setJNILogInfo(appversion, logPath);
    }

    public static void setAPIP(byte[] ip) {
        YYPushSvcLib.setAPIP(ip);
    }

    public static void setUseIpv6(int useIpv6) {
        YYPushSvcLib.setUseIpv6(useIpv6);
    }

    public static void setCrashInfo(int type, int code, byte[] version) {
        YYPushSvcLib.setCrashInfo(type, code, version);
    }

    public static void nativeStart() {
        YYPushSvcLib.nativeStart();
    }

    public static void setTestFlag(int testFlag) {
        YYPushSvcLib.setTestFlag(testFlag);
    }


    /**
     * Both fields are set only in the constructor; with a null context, the two state getters log
     * the fact and return -1.
     */
    private Context mContext = null;
    private INativeEventHandler eventHandler = null;
    public NativeHelper(Context context, INativeEventHandler handler) {
        mContext = context;
        eventHandler = handler;
        // This runs last, after both fields are assigned, so the instance passed to YYPushSvcLib
        // already holds its context and handler.
        nativeInit();
    }

    public void onEvent(int type, byte[] data) {
        // eventHandler is used without a null check, so a null handler given to the constructor
        // gives a NullPointerException here.
        eventHandler.onEvent(type, data);
    }

    public int getSimType() {
        if( mContext == null ){
            PushLog.inst().log("NativeHelper.getSimType, no context");
            return -1;
        }
        return AppPackageUtil.getCurrentSimType(mContext);

    }

    public int getNetState() {
        if( mContext == null ){
            PushLog.inst().log("NativeHelper.getNetState, no context");
            return -1;
        }

        // The result is the ordinal of NetUtil's network-state enum, so the number follows the
        // declaration order of its constants; reordering them changes what callers receive.
        return NetUtil.getNetworkState(mContext).ordinal();
    }

    public void nativeInit() {
        YYPushSvcLib.nativeInit(this);
    }


}
