/*
 * Runs log work on whatever Looper it is built with, turning each of four message codes into one
 * call on a LogCallback. msg.obj is passed through untouched for the text and JSON codes. Because
 * all calls happen on that single looper thread, the callback methods never run at the same time.
 */
package com.yy.udbauth.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LogHandler extends Handler {
    public static final int MSG_WRITEFILE = 0;
    public static final int MSG_TEXT = 1;
    public static final int MSG_JSON = 2;
    public static final int MSG_UPLOAD_PENDING = 3;
    LogCallback callback;
    public LogHandler(Looper looper, LogCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {

        // With no callback, every message is dropped.
        if (callback == null) {
            return;
        }
        // Codes other than the four constants fall through to the base Handler.
        switch (msg.what) {
            case MSG_WRITEFILE:
                callback.prepareFile();
                break;
            case MSG_TEXT:
                callback.writeEntry(msg.obj);
                break;
            case MSG_JSON:
                callback.handleJsonLog(msg.obj);
                break;
            case MSG_UPLOAD_PENDING:
                callback.uploadPending();
                break;
        }
        super.handleMessage(msg);
    }

    public interface LogCallback {
        void prepareFile();
        void writeEntry(Object obj);
        void uploadPending();
        void handleJsonLog(Object obj);
    }
}
