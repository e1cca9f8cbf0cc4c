package com.webank.mbank.wecamera.error;

import com.webank.mbank.wecamera.log.WeLog;

/**
 * Where camera errors go: the error log of WeCamera.
 */
public class ErrorReporter {

    public static void onError(ErrorInfo info) {
        WeLog.e("ErrorReporter", info.throwable(), "camera error %d: %s", info.code(), info.message());
    }
}
