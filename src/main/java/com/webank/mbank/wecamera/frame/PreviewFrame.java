/*
 * Carries one preview frame's pixel buffer together with the camera that produced it and the
 * frame's size and format.
 */
package com.webank.mbank.wecamera.frame;

import com.webank.mbank.wecamera.config.camera.CameraDevice;
import com.webank.mbank.wecamera.config.camera.FrameFormat;

public class PreviewFrame {
    private CameraDevice camera;

    private byte[] data;

    private int height;
    private int width;

    private FrameFormat format;

    public PreviewFrame(CameraDevice camera, byte[] data, int width, int height,FrameFormat format) {
        this.camera = camera;
        // Keeps the caller's array itself rather than a copy, so getData returns that same array
        // and later writes to it show through.
        this.data = data;
        this.height = height;
        this.width = width;
        this.format = format;
    }

    public CameraDevice getCamera() {
        return camera;
    }

    public byte[] getData() {
        return data;
    }

}
