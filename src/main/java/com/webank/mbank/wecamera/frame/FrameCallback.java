package com.webank.mbank.wecamera.frame;

/**
 * Callback interface of frame stream.
 */
public interface FrameCallback {
    /**
     * Receives one frame; its data array is shared, not copied.
     */
    void onFrame(PreviewFrame frame);
}
