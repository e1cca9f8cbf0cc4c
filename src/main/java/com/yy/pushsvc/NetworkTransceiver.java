/*
 * Hands requests to the native core, which sends them down the long connection. A request is a
 * type plus its marshalled bytes. A failure in the native call is logged and dropped, so no send
 * error ever reaches the caller.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.jni.NativeHelper;
import com.yy.pushsvc.util.PushLog;

/**
 * Sends requests down the long connection through the native core.
 */
public class NetworkTransceiver {
    private final NativeHelper mNativeHelper;

    public NetworkTransceiver(NativeHelper nativeHelper) {
        mNativeHelper = nativeHelper;
    }

    /**
     * Every Throwable from the static native call is caught here, so a failed send is visible only
     * in the push log.
     */
    public void sendRequest(int type, byte[] data) {
        try {
            NativeHelper.sendRequest(type, data);
        } catch (Throwable t) {
            PushLog.inst().log("NetworkTransceiver.sendRequest type=" + type + " failed: " + t);
        }
    }

    /**
     * A null message is skipped; otherwise its type and the output of marshall() go to the byte
     * form above.
     */
    public void sendRequest(Marshallable msg) {
        if (msg != null) {
            sendRequest(msg.getType(), msg.marshall());
        }
    }
}
