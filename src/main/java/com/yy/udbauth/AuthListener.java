/*
 * Callback contract for status, code, message and error events, passed to AuthManager by
 * UdbAuth.setVerifyViewEnable.
 */
package com.yy.udbauth;

public interface AuthListener {
    void onStatus(int enable);

    void onCode(int status, int errcode);

    void onMessage(int appId, String code);

    void onError(int errpro, String errcode);
}
