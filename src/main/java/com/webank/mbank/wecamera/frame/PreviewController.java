package com.webank.mbank.wecamera.frame;

/**
 * PreviewController control the frame stream.
 */
public interface PreviewController {
    /**
     * Starts delivering frames to the callback set below.
     */
    void start();

    void stop();
    /**
     * Sets the receiver for frames delivered after start.
     */
    void setFrameCallback(FrameCallback callback);
}
