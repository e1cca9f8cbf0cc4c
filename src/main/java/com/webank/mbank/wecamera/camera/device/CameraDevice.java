package com.webank.mbank.wecamera.camera.device;

/**
 * A size in pixels, as SizeUtils fits one inside or around another.
 */
public class CameraDevice {
    public int width;
    public int height;

    public CameraDevice(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
