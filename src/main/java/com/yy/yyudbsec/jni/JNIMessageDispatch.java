/*
 * Forwards each message passed to onJNIMessageReceive to the non-null listeners in a static,
 * process-wide list, in the order addListener appended them; nothing here removes a listener.
 */
package com.yy.yyudbsec.jni;

import com.yy.yyudbsec.utils.LogUtils2;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JNIMessageDispatch {
    /**
     * Copy-on-write iteration works on a snapshot, so a listener added during a dispatch first
     * hears the next message.
     */
    private static List<JniMessageListener> listeners = new CopyOnWriteArrayList<JniMessageListener>();

    public static void addListener(JniMessageListener listener) {
        listeners.add(listener);
    }

    public static void onJNIMessageReceive(String tag, int code, byte[] data) {
        try {
            for (JniMessageListener listener : listeners) {
                if (listener != null)
                    listener.onMessage(tag, code, data);
            }
        } catch (ConcurrentModificationException e) {
            LogUtils2.error(tag, "ConcurrentModificationException onJNIMessageReceive");
        }
    }
}
