package com.tencent.youtu.ytagreflectlivecheck.jni.model;

/**
 * Stands in for the YouTu liveness engine's image record (one camera frame it keeps): the frame's
 * bytes and size.
 */
public class YTImageInfo {
    public final byte[] data;
    public final int width;
    public final int height;

    public YTImageInfo(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
