package com.webank.facelight.verify.listener;

import com.webank.facelight.verify.error.FaceErrorInfo;

/**
 * Told how the verify pages end; error is null when the verification succeeded.
 */
public interface ResultListener {
    void onFinish(boolean success, FaceErrorInfo error);
}
