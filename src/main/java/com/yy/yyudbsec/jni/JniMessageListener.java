package com.yy.yyudbsec.jni;

/**
 * Hears the messages a native library hands to JNIMessageDispatch.
 */
public interface JniMessageListener {
    void onMessage(String tag, int code, byte[] data);
}
