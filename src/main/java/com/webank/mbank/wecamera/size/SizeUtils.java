package com.webank.mbank.wecamera.size;

import com.webank.mbank.wecamera.camera.device.CameraDevice;

public class SizeUtils {

    /**
     * Scale a size to the bounds' width, keeping its aspect ratio, and scale it
     * down to the bounds' height if it is then taller than the bounds.
     */
    public static final CameraDevice fitInside(CameraDevice value, CameraDevice bounds) {
        int dstWidth;
        int dstHeight;

        dstWidth = bounds.width;
        // k is the width ratio. 1920x1080 into 720x1280 gives k≈2.67 and height 405, so 720x405 is
        // returned. The int casts truncate.
        float k = (float)value.width / bounds.width;
        dstHeight = (int)(value.height / k);

        if (dstHeight <= bounds.height) {
            return new CameraDevice(dstWidth, dstHeight);
        }

        // Overflow pass: 1080x1920 into 720x720 first gives 720x1280, then k≈1.78 yields 405x720.
        k = (float) dstHeight / bounds.height;
        dstWidth = (int)(dstWidth / k);
        dstHeight = bounds.height;

        return new CameraDevice(dstWidth, dstHeight);
    }

    /**
     * Scale a size to the bounds' width, keeping its aspect ratio, and scale it
     * up to the bounds' height if it is then shorter than the bounds.
     */
    public static final CameraDevice fitOutside(CameraDevice value, CameraDevice bounds) {
        int dstWidth;
        int dstHeight;

        dstWidth = bounds.width;
        float k = (float)value.width / bounds.width;
        dstHeight = (int)(value.height / k);

        if (dstHeight >= bounds.height) {
            return new CameraDevice(dstWidth, dstHeight);
        }

        // Width grows by the height shortfall, so 1920x1080 into 720x1280 becomes about 2275x1280
        // and covers the bounds.
        k = (float) dstHeight / bounds.height;
        dstWidth = (int)(dstWidth / k);
        dstHeight = bounds.height;
        return new CameraDevice(dstWidth, dstHeight);
    }

}
