package com.webank.facelight.verify.listener;

import com.webank.facelight.verify.error.FaceErrorInfo;

/**
 * Told how initCommonSdk ends: the login succeeded, so startVerify may run, or an error stopped it.
 */
public interface ErrorListener {
    void onLoginSuccess();

    void onError(FaceErrorInfo error);
}
