package com.yy.yyudbsec.widget;

import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.biz.update.VersionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.http.HttpStandIn;

/** The update download's outcome: only a whole file is offered for installing. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProgressDialogTest {
    private HttpStandIn web;

    @Before
    public void setUp() throws Exception {
        web = new HttpStandIn().start();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private static Dialog download(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionInfo info = new VersionInfo();
        info.version = "9.9.9";
        info.downloadUrl = url;
        new DownloadProgressDialog(activity, info).show();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void failedDownloadIsNotOfferedForInstalling() {
        Dialog dialog = download("http://downloads.example/missing.apk");
        assertTrue(waitFor(() -> "下载失败".equals(text(dialog, R.id.dpd_tv_parcent)), 10000));
        assertEquals("取消", text(dialog, R.id.custom_dlg_positive_btn));
    }

    @Test
    public void emptyAnswerShowsNoPercentage() {
        web.put("http://downloads.example/empty.apk", "application/vnd.android.package-archive", new byte[0]);
        Dialog dialog = download("http://downloads.example/empty.apk");
        assertTrue(waitFor(() -> "安装".equals(text(dialog, R.id.custom_dlg_positive_btn)), 10000));
        assertEquals("0%", text(dialog, R.id.dpd_tv_parcent));
    }
}
