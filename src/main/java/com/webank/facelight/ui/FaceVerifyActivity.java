package com.webank.facelight.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.youtu.ytagreflectlivecheck.jni.model.YTImageInfo;
import com.webank.facelight.ResourceIds;
import com.webank.facelight.verify.FaceVerifySdk;
import com.webank.facelight.verify.error.FaceErrorInfo;
import com.webank.facelight.verify.listener.ResultListener;
import com.webank.mbank.wecamera.config.camera.CameraDevice;
import com.webank.mbank.wecamera.frame.FrameCallback;
import com.webank.mbank.wecamera.frame.PreviewFrame;
import com.webank.normal.tools.WLogger;

/**
 * The liveness page: the camera preview runs while the page is in front, and its frames go to the
 * SDK as the best frame. The liveness engine that would judge them (YouTu, native) is not in the
 * tree, so the page ends when the user leaves it, and the ResultListener hears that.
 */
public class FaceVerifyActivity extends Activity {

    private static final String TAG = "FaceVerifyActivity";
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    private static final int PREVIEW_FPS = 30;

    private CameraDevice camera;

    /** The theme of the SDK's colour mode ("black", "white" or "custom"). */
    static int themeOf(String colorMode, boolean protocolPage) {
        if ("white".equals(colorMode)) {
            return protocolPage ? ResourceIds.Styles.wbcfFaceProtocolThemeWhite : ResourceIds.Styles.wbcfFaceThemeWhite;
        }
        if ("custom".equals(colorMode)) {
            return protocolPage ? ResourceIds.Styles.wbcfFaceProtocolThemeCustom : ResourceIds.Styles.wbcfFaceThemeCustom;
        }
        return protocolPage ? ResourceIds.Styles.wbcfFaceProtocolThemeBlack : ResourceIds.Styles.wbcfFaceThemeBlack;
    }

    /** Ends the verify pages as the user left them: code 41000. */
    static void finishCancelled(Activity page) {
        WLogger.d(TAG, "user left " + page.getClass().getSimpleName());
        ResultListener listener = FaceVerifySdk.getInstance().getResultListener();
        if (listener != null) {
            FaceErrorInfo error = new FaceErrorInfo();
            error.setDomain("WBFaceErrorDomainNativeProcess");
            error.setCode("41000");
            error.setDesc(page.getString(ResourceIds.Strings.wbcf_quit_verify));
            error.setReason("用户取消");
            listener.onFinish(false, error);
        }
        page.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FaceVerifySdk sdk = FaceVerifySdk.getInstance();
        setTheme(themeOf(sdk.getColorMode(), false));
        setContentView(ResourceIds.Layouts.wbcf_face_verify_layout);
        sdk.setVerifyActive(true);

        ((TextView) findViewById(ResourceIds.Ids.wbcf_live_tip_tv)).setText(ResourceIds.Strings.wbcf_in_verify);
        findViewById(ResourceIds.Ids.wbcf_live_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCancelled(FaceVerifyActivity.this);
            }
        });

        camera = new CameraDevice(PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_FPS);
        camera.setFrameCallback(new FrameCallback() {
            @Override
            public void onFrame(PreviewFrame frame) {
                sdk.setBestFrameInfo(new YTImageInfo(frame.getData(), PREVIEW_WIDTH, PREVIEW_HEIGHT));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.start();
    }

    @Override
    protected void onPause() {
        camera.stop();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finishCancelled(this);
    }

    @Override
    protected void onDestroy() {
        FaceVerifySdk.getInstance().setVerifyActive(false);
        super.onDestroy();
    }
}
