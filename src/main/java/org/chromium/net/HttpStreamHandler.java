/*
 * Forwards stream data and close events from native code to one process-wide Java callback. The
 * callback starts as a no-op, so events that arrive before setCallback are dropped. setCallback
 * ignores null, so a callback can be replaced but never cleared.
 */
package org.chromium.net;

import android.util.Log;

import org.chromium.base.annotations.CalledByNative;
import org.chromium.base.annotations.JNINamespace;

@JNINamespace("net")
public class HttpStreamHandler {
    public static final String TAG = "HttpStreamHandler";

    public static interface Callback {
        void onDataReceived(long id, byte[] buf);
        void onDataClose(long id);
    };

    private static Callback cb = new Callback() {
        @Override
        public void onDataReceived(long id, byte[] buf) {
        }

        @Override
        public void onDataClose(long id) {
        }
    };

    public static void setCallback(Callback nb) {
        Log.i(TAG, "j setCallback :" + nb);
        if (nb != null) {
            cb = nb;
        }
    }

    @CalledByNative
    private static void OnDataReceived(long id, byte[] buf) {
        // The bytes are decoded with the platform default charset only for this log line; the
        // callback still gets the raw buffer.
        Log.i(TAG, "j OnDataReceived : id=" + id + ", buf=" + new String(buf));
        cb.onDataReceived(id, buf);
    }

    @CalledByNative
    private static void OnDataClose(long id) {
        Log.i(TAG, "j OnDataClose : id=" + id);
        cb.onDataClose(id);
    }
}
