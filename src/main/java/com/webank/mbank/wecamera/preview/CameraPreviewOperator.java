/*
 * Wraps an android.hardware.Camera so starting and stopping its preview never throws to the
 * caller. A null camera makes both calls no-ops, and any Throwable is passed to ErrorReporter with
 * its own code instead of propagating.
 */
package com.webank.mbank.wecamera.preview;

import android.hardware.Camera;
import com.webank.mbank.wecamera.error.ErrorInfo;
import com.webank.mbank.wecamera.error.ErrorReporter;
import com.webank.mbank.wecamera.log.WeLog;

public class CameraPreviewOperator {

    private Camera camera;

    public CameraPreviewOperator(Camera camera) {
        this.camera = camera;
    }

    public void startPreview() {
        if (camera != null) {
            WeLog.d("V1PreviewOperator", "startPreview");
            try {
                camera.startPreview();
            } catch (Throwable throwable) {
                // The method then returns normally, so a caller learns of the failure only through
                // ErrorReporter.
                ErrorReporter.onError(ErrorInfo.create(3, "start preview failed", throwable));
            }
        }
    }

    public void stopPreview() {
        if (camera != null) {
            try {
                WeLog.d("V1PreviewOperator", "stopPreview");
                camera.stopPreview();
            } catch (Throwable throwable) {
                ErrorReporter.onError(ErrorInfo.create(8, "stop preview failed", throwable));
            }

        }
    }
}
