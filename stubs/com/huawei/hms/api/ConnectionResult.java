// Stand-in for Huawei HMS's connection result: an error code.
package com.huawei.hms.api;

/**
 * Stand-in for Huawei HMS's connection result: an error code.
 */
public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
