/*
 * Collects the settings a frame stream needs as plain mutable fields that chained setters fill in
 * and getters read back; no value is checked, so an unset int reads as 0 and an unset object as
 * null.
 */
package com.webank.mbank.wecamera.frame;

import com.webank.mbank.wecamera.config.camera.CameraDevice;
import com.webank.mbank.wecamera.config.camera.FrameFormat;

/**
 * The builder of frame configuration.
 * Implement getter and setter method.
 */
public class FrameConfigBuilder {
    private CameraDevice camera;
    private int width;
    private int height;
    private int rotation;
    private int fps;
    private FrameFormat format;

    public FrameFormat getFormat() {
        return format;
    }

    /**
     * Each setter returns this so calls chain, e.g. new
     * FrameConfigBuilder().setWidth(640).setHeight(480).setFps(30), and the getters on that same
     * instance then return 640, 480 and 30.
     */
    public FrameConfigBuilder setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }


    public FrameConfigBuilder setFormat(FrameFormat format) {
        this.format = format;
        return this;
    }

    public FrameConfigBuilder setCamera(CameraDevice camera) {
        this.camera = camera;
        return this;
    }

    public CameraDevice getCamera() {
        return camera;
    }

    public FrameConfigBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getRotation() {
        return rotation;
    }

    public FrameConfigBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public FrameConfigBuilder setFps(int fps) {
        this.fps = fps;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }
}
