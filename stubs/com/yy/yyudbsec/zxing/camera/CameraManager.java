/*
 * Stand-in for the camera behind the QR scanner (zxing's camera manager over the phone's camera
 * device; there is no camera here). What is in front of the lens is the picture last held up with
 * holdUp, or nothing (a grey frame). While previewing, the camera takes a frame every FRAME_MILLIS:
 * the picture scaled to fit the preview size, centred, in the camera's NV21 format. The frame after
 * each requestPreviewFrame goes to that handler as message (what, width, height, data).
 */
package com.yy.yyudbsec.zxing.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Arrays;

public final class CameraManager {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int FRAME_MILLIS = 100;

    private static volatile Bitmap inView;

    private boolean open;
    private volatile boolean previewing;
    private Thread sensor;
    private Handler previewHandler;
    private int previewMessage;

    /** Puts a picture in front of the camera (null: nothing). */
    public static void holdUp(Bitmap picture) {
        inView = picture;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("no preview surface");
        }
        open = true;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
    }

    public void startPreview() {
        if (!open || previewing) {
            return;
        }
        previewing = true;
        sensor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (previewing) {
                    try {
                        Thread.sleep(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Handler handler;
                    int what;
                    synchronized (CameraManager.this) {
                        handler = previewHandler;
                        what = previewMessage;
                        previewHandler = null;
                    }
                    if (handler != null && previewing) {
                        handler.obtainMessage(what, WIDTH, HEIGHT, frame(inView)).sendToTarget();
                    }
                }
            }
        }, "camera");
        sensor.start();
    }

    public void stopPreview() {
        previewing = false;
        if (sensor != null) {
            sensor.interrupt();
            sensor = null;
        }
        synchronized (this) {
            previewHandler = null;
        }
    }

    /** The next preview frame goes to handler as message what (one frame per request). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        previewHandler = handler;
        previewMessage = what;
    }

    /** The picture as the camera sees it: luminance plane, then the colour plane left neutral. */
    private static byte[] frame(Bitmap picture) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        if (picture == null) {
            return nv21;
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        float scale = Math.min(WIDTH / (float) w, HEIGHT / (float) h);
        int sw = (int) (w * scale);
        int sh = (int) (h * scale);
        int left = (WIDTH - sw) / 2;
        int top = (HEIGHT - sh) / 2;
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                int c = argb[(int) (y / scale) * w + (int) (x / scale)];
                int luma = (77 * ((c >> 16) & 0xff) + 150 * ((c >> 8) & 0xff) + 29 * (c & 0xff)) >> 8;
                nv21[(top + y) * WIDTH + left + x] = (byte) luma;
            }
        }
        return nv21;
    }
}
