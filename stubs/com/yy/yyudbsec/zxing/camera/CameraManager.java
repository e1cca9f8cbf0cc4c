/*
 * Stand-in for the camera behind the QR scanner (zxing's camera manager over the phone's camera
 * device; there is no camera here). What is in front of the lens is the picture last held up with
 * holdUp, or nothing (a grey frame). While previewing, the camera takes a frame every FRAME_MILLIS
 * (real time, on its own thread) in the camera's NV21 format: the picture centred, as a hand holds
 * it, a little nearer or farther and a little tilted from one frame to the next (no two frames in a
 * row alike, as with a real camera; zxing misses some codes in one exact pose). The frame after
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
    /** Each frame's size of the picture (share of what fills the frame) and tilt (degrees), in turn. */
    private static final float[] SIZES = {0.9f, 0.8f, 0.7f, 0.6f};
    private static final int[] TILTS = {0, 4, -4, 8, -8};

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
                int taken = 0;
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
                        handler.obtainMessage(what, WIDTH, HEIGHT, frame(inView, taken++)).sendToTarget();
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

    /** The picture as the camera sees it in frame n: luminance plane, then the colour plane left neutral. */
    private static byte[] frame(Bitmap picture, int n) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        if (picture == null) {
            return nv21;
        }
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        double scale = Math.min(WIDTH / (double) w, HEIGHT / (double) h) * SIZES[n % SIZES.length];
        double tilt = Math.toRadians(TILTS[n % TILTS.length]);
        double cos = Math.cos(tilt);
        double sin = Math.sin(tilt);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // the picture's point seen at (x, y): turned back by the tilt, scaled back, from the centre
                double dx = x - WIDTH / 2.0;
                double dy = y - HEIGHT / 2.0;
                int px = (int) Math.floor((cos * dx + sin * dy) / scale + w / 2.0);
                int py = (int) Math.floor((cos * dy - sin * dx) / scale + h / 2.0);
                if (px < 0 || py < 0 || px >= w || py >= h) {
                    continue;
                }
                int c = argb[py * w + px];
                int luma = (77 * ((c >> 16) & 0xff) + 150 * ((c >> 8) & 0xff) + 29 * (c & 0xff)) >> 8;
                nv21[y * WIDTH + x] = (byte) luma;
            }
        }
        return nv21;
    }
}
