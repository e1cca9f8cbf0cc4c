/*
 * Runs QR login from MainActivity: setUp starts the server with a bound account and grants the
 * camera, scan taps the scan icon, feeds a zxing-drawn picture to CaptureActivity through
 * CameraManager and hands its result back to the home screen, and confirmation waits for the
 * server to reach SCANNED and for the app's dialog naming the page's app info. In that dialog the
 * negative button confirms and the positive one cancels; a cancelled code scanned again must show
 * the invalid-code toast.
 */
package com.yy.yyudbsec.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.zxing.camera.CameraManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.securecenter.QrLogin;
import standin.securecenter.SecureCenterServer;

/** QR login from the home screen: scan the login page's code, then confirm or cancel. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    private SecureCenterServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() {
        // The held picture is static, so it is cleared for later tests.
        CameraManager.holdUp(null);
        server.stop();
    }

    /** The login page's code as a picture, drawn with zxing's writer. */
    private static Bitmap qrPicture(String content) throws Exception {
        // A 300 by 300 matrix; each set module becomes an opaque black pixel, each other one
        // opaque white.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Pixels are row-major, so (x, y) sits at y * width + x, e.g. x 5 of row 2 at 605.
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Taps the scan icon, holds the code up to the camera and returns to the home screen with it. */
    private void scan(QrLogin qr) throws Exception {
        main.findViewById(R.id.iv_qr_code).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        CameraManager.holdUp(qrPicture(qr.content()));
        ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
        final Activity capture = scanner.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The surface callbacks are fired by hand to start the preview; the copy keeps the loop
        // valid if a callback changes the holder's list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The scanner finishes itself once a frame decodes, returning the text under the extra
        // uri.
        assertTrue("decoded", AppHarness.waitFor(capture::isFinishing, 10000));
        assertEquals(qr.content(), shadowOf(capture).getResultIntent().getStringExtra("uri"));

        // The scanner is torn down before its result reaches the home screen, as the system would
        // on return.
        scanner.pause().stop().destroy();
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** The confirmation the home screen asks once the server knows the code was scanned. */
    private Dialog confirmation(QrLogin qr) {
        // The negative button's presence tells the confirm dialog apart from any other latest
        // dialog.
        AppHarness.waitFor(() -> qr.stage() == QrLogin.SCANNED && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dlg_negative_btn) != null, 10000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.custom_dlg_message)).getText().toString().contains(qr.appInfo()));
        return confirm;
    }

    @Test
    public void scannedLoginIsConfirmed() throws Exception {
        QrLogin qr = server.createQrLogin("网页版登录 Chrome");
        scan(qr);
        Dialog confirm = confirmation(qr);
        // Confirming must move the server's login to CONFIRMED under the bound passport.
        confirm.findViewById(R.id.custom_dlg_negative_btn).performClick();

        assertTrue(AppHarness.waitFor(() -> qr.stage() == QrLogin.CONFIRMED, 10000));
        assertEquals("alice", qr.confirmedBy());
    }

    @Test
    public void cancelDropsTheLogin() throws Exception {
        QrLogin qr = server.createQrLogin("网页版登录 Chrome");
        scan(qr);
        confirmation(qr).findViewById(R.id.custom_dlg_positive_btn).performClick();
        assertTrue(AppHarness.waitFor(() -> qr.stage() == QrLogin.CANCELLED, 10000));

        // the dropped code no longer logs anyone in: scanned again, the server's refusal is shown
        ShadowToast.reset();
        scan(qr);
        assertTrue(AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        // The refusal is shown as the app's own QRRES_QRID_INVALID text.
        assertEquals(main.getString(R.string.QRRES_QRID_INVALID), ShadowToast.getTextOfLatestToast());
        assertNull(qr.confirmedBy());
    }
}
