package com.webank.mbank.wecamera.config.camera;

import android.os.Handler;
import android.os.Looper;

import com.webank.mbank.wecamera.frame.FrameCallback;
import com.webank.mbank.wecamera.frame.PreviewController;
import com.webank.mbank.wecamera.frame.PreviewFrame;

/**
 * Stands in for the camera device (there is no camera here). Once started it hands a blank NV21
 * preview frame of its size to the frame callback at its frame rate, on the main thread, until
 * stopped.
 */
public class CameraDevice implements PreviewController {

    private final int width;
    private final int height;
    private final long frameMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameCallback callback;
    private boolean previewing;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!previewing) {
                return;
            }
            if (callback != null) {
                callback.onFrame(new PreviewFrame(CameraDevice.this, new byte[width * height * 3 / 2], width, height, FrameFormat.NV21));
            }
            handler.postDelayed(this, frameMillis);
        }
    };

    public CameraDevice(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.frameMillis = 1000L / fps;
    }

    @Override
    public void start() {
        if (!previewing) {
            previewing = true;
            handler.post(nextFrame);
        }
    }

    @Override
    public void stop() {
        previewing = false;
        handler.removeCallbacks(nextFrame);
    }

    @Override
    public void setFrameCallback(FrameCallback callback) {
        this.callback = callback;
    }
}
