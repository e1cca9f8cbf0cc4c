package com.webank.mbank.wecamera.config.camera;

/**
 * The pixel format of preview frames.
 */
public enum FrameFormat {
    NV21
}
