package com.yy.pushsvc;

/**
 * Why a push token could not be had, as handed to YYPushToken.IYYPushTokenCallback.onFailed.
 */
public enum YYPushKitErrorCodes {
    /** No channel delivered a token in time. */
    TOKEN_TIMEOUT,
    /** A channel refused to register this device. */
    REGISTER_FAILED,
    /** The push service could not be started. */
    SERVICE_UNAVAILABLE
}
