/*
 * Tests the About screen's update check. In setUp, AppHarness.startWithAccount starts a
 * SecureCenterServer with the account alice bound. checkUpdate builds AboutActivity and clicks the
 * check-update row. Each test then waits, while the main looper idles, for either a CustomDialog
 * offering the update or the no-new-version toast, depending on the newest version set on the
 * server. The download test also runs an HttpStandIn web server. It compares the saved file byte
 * for byte with the one served and then follows the install intent through the app's content
 * provider.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.widget.Button;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.widget.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.http.HttpStandIn;
import standin.securecenter.SecureCenterServer;

/** About: the version check against the server, the download of a newer version, its install. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
    private SecureCenterServer server;
    private HttpStandIn web;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
    }

    @After
    public void tearDown() {
        // Only the download test starts web, so both fields are checked before stopping.
        if (server != null) {
            server.stop();
        }
        if (web != null) {
            web.stop();
        }
    }

    /**
     * The click only starts the check; callers wait for its outcome with waitFor, which keeps
     * idling the main looper.
     */
    private static AboutActivity checkUpdate() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_layout_check_update).performClick();
        return about;
    }

    @Test
    public void olderVersionIsOfferedTheNewerOneDownloadedWholeAndInstalled() throws Exception {
        // No newest version is set here, so the offer depends on the version the server reports by
        // default.
        web = new HttpStandIn().start();
        AboutActivity about = checkUpdate();
        assertTrue("offered", waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 10000));
        Dialog offer = ShadowDialog.getLatestDialog();
        // In the offer dialog the negative button leads to the download; the dialog shown next
        // carries the button later used to install.
        offer.findViewById(R.id.custom_dlg_negative_btn).performClick();

        Dialog download = ShadowDialog.getLatestDialog();
        Button button = download.findViewById(R.id.custom_dlg_positive_btn);
        // The button's text changing to the expected label marks the end of the download; 20
        // seconds allows for the transfer.
        assertTrue("downloaded", waitFor(() -> "安装".contentEquals(button.getText()), 20000));
        // The file served from the web document root under the downloads.example directory must
        // equal the one saved under filesDir/galnedex.
        byte[] served = Files.readAllBytes(Paths.get(HttpStandIn.DOCROOT, "downloads.example", "security-1.1.0.apk"));
        assertArrayEquals(served, Files.readAllBytes(Paths.get(about.getFilesDir().getPath(), "galnedex",
                "yyudbsec-1.1.0.apk")));

        button.performClick();
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads it through the app's FileProvider
        try (Cursor c = about.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("yyudbsec-1.1.0.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void newerVersionWithMorePartsIsOffered() {
        // A four-part version whose first three parts equal 1.0.0 must still count as newer and be
        // offered.
        server.setNewestVersion("1.0.0.1");
        checkUpdate();
        assertTrue("offered", waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 10000));
    }

    @Test
    public void sameVersionIsUpToDate() {
        // With the newest version equal to 1.0.0, the expected outcome is the no-new-version toast
        // and no CustomDialog.
        server.setNewestVersion("1.0.0");
        AboutActivity about = checkUpdate();
        String upToDate = about.getString(R.string.tip_nonew_version);
        assertTrue(waitFor(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof CustomDialog));
    }
}
