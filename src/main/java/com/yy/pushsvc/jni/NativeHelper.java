package com.yy.pushsvc.jni;

import android.content.Context;

import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * Java side of the native push core: static natives, plus instance methods that read device state
 * and pass events on.
 */
public class NativeHelper {

    public native static void startService();

    public native static void stopService();

    public native static void sendRequest(int type, byte[] data);

    public native static void setJNILogInfo(byte[] appversion, byte[] logPath);

    public native static void setAPIP(byte[] ip);

    public native static void setUseIpv6(int useIpv6);

    public native static void setCrashInfo(int type, int code, byte[] version);

    public native static void nativeStart();

    public native static void setTestFlag(int testFlag);


    private Context mContext = null;
    private INativeEventHandler eventHandler = null;
    /**
     * Context and handler are set before nativeInit, so they are ready if native code calls back
     * during init.
     */
    public NativeHelper(Context context, INativeEventHandler handler) {
        mContext = context;
        eventHandler = handler;
        nativeInit();
    }

    public void onEvent(int type, byte[] data) {
        // The handler must be non-null, or this throws NullPointerException.
        eventHandler.onEvent(type, data);
    }

    public int getSimType() {
        // Returns -1 when there is no context.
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

        // Returns the enum ordinal, so reordering the network-state constants changes the numbers
        // returned.
        return NetUtil.getNetworkState(mContext).ordinal();
    }

    public native void nativeInit();


}
