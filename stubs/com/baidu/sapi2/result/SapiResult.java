/*
 * Stand-in for Baidu's pass SDK result: a code and its message.
 */
package com.baidu.sapi2.result;

public class SapiResult {
    public static final int ERROR_CODE_UNAVAILABLE = -202;

    private final int resultCode;
    private final String resultMsg;

    public SapiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
