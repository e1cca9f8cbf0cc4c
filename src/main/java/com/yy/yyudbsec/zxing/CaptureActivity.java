/*
 * Ties the preview surface's lifecycle to a CameraManager and to a decode thread that lives from
 * onResume to onPause. The camera opens from whichever comes second, onResume or surfaceCreated,
 * with hasSurface telling which one that is. Frames are taken by request: initCamera asks for the
 * first one, and each frame that yields no code asks for the next. The reader is set up once in
 * onCreate to look only for QR codes and to report candidate points to the finder overlay.
 */
package com.yy.yyudbsec.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.zxing.camera.CameraManager;
import com.yy.yyudbsec.zxing.view.ViewfinderResultPointCallback;
import com.yy.yyudbsec.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner: the camera preview with the finder overlay. Once the preview surface exists the
 * camera starts; preview frames are decoded with zxing on a background thread, one at a time, and
 * the first QR code found is returned to the caller as the "uri" extra (RESULT_OK). Without a
 * camera the screen says so and closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    private static final int MSG_DECODE = 1;

    private final CameraManager cameraManager = new CameraManager();
    private ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to decide whether to
     * open the camera at once or wait for the callback.
     */
    private boolean hasSurface = false;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set on the decode thread before the result is posted, so a later frame that also decodes
     * does not call setResult and finish a second time.
     */
    private volatile boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, because onPause quits the previous one.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    onPreviewFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // The camera has nothing to preview into until the surface exists, so opening waits
            // for surfaceCreated.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released first; quitting the decode thread's looper then drops any frames
        // still queued for it.
        cameraManager.closeDriver();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        // With a surface, the callback stays registered so surfaceDestroyed can still clear
        // hasSurface; without one, it is removed so a surface made while paused does not open the
        // camera, and onResume adds it again.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
        } catch (IOException | RuntimeException e) {
            LogUtils2.logException(TAG, e);
            ToastUtils.showShort(R.string.notice_open_camera_permission);
            finish();
            return;
        }
        cameraManager.startPreview();
        viewfinderView.drawViewfinder();
        // The first frame request; onPreviewFrame keeps the chain going by asking for the next
        // frame after each miss.
        cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated opening the camera again while the first surface
        // is still live.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** On the decode thread: a QR code ends the scan, otherwise the next frame is asked for. */
    private void onPreviewFrame(byte[] data, int width, int height) {
        // Runs on the decode thread, so frames are never decoded on the UI thread; only the final
        // setResult and finish go back to it.
        final String text = decode(data, width, height);
        if (text == null) {
            cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
            return;
        }
        if (!done) {
            done = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK, new Intent().putExtra("uri", text));
                    finish();
                }
            });
        }
    }

    /** The text of the QR code in an NV21 preview frame, null when there is none. */
    private String decode(byte[] data, int width, int height) {
        // The crop is the whole frame (left 0, top 0, full width and height) with no mirroring;
        // the luminance source reads only the Y plane at the start of the NV21 data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset runs after a hit and after a miss alike, clearing the reader's state before
            // the next frame.
            reader.reset();
        }
    }
}
