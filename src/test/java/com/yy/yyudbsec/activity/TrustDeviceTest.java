/*
 * Checks that removing a trusted device in ManageTrustDeviceActivity deletes it at
 * SecureCenterServer and from a newly loaded list. openDevices reaches the screen the way the app
 * does, through LoginProtectActivity's link, and waits until the server's list has filled the
 * ListView. ids reads the device ids back out of the adapter's AppRecord rows. The test removes
 * d-pc-01 through an item click and the dialog's delete button. It then checks alice's devices at
 * the server and a second screen opened from scratch.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.biz.account.AppRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.securecenter.Account;
import standin.securecenter.SecureCenterServer;

@RunWith(RobolectricTestRunner.class)
public class TrustDeviceTest {
    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The trusted-device link of the login-protection screen, then the list as the server sends it. */
    private static ManageTrustDeviceActivity openDevices() {
        Activity protect = Robolectric.buildActivity(LoginProtectActivity.class).setup().get();
        protect.findViewById(R.id.trust_device_btn_link).performClick();
        Intent next = shadowOf(protect).getNextStartedActivity();
        // The link must start ManageTrustDeviceActivity, checked by class name before the intent
        // is used to build it.
        assertEquals(ManageTrustDeviceActivity.class.getName(), next.getComponent().getClassName());
        ManageTrustDeviceActivity screen = Robolectric.buildActivity(ManageTrustDeviceActivity.class, next)
                .setup().get();
        // Waits up to 5 s for at least one row. The result is not asserted here, so an empty list
        // shows up in the caller's checks.
        waitFor(() -> ids(screen).size() > 0, 5000);
        return screen;
    }

    private static List<String> ids(ManageTrustDeviceActivity screen) {
        ListView list = screen.findViewById(R.id.manage_trustdevice_lv_list);
        List<String> ids = new ArrayList<>();
        // getCount includes footer rows, which hold no AppRecord, so the loop stops before them.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            ids.add(((AppRecord) list.getItemAtPosition(i)).deviceId);
        }
        return ids;
    }

    @Test
    public void removedDeviceIsGoneFromTheNextList() {
        ManageTrustDeviceActivity screen = openDevices();
        List<String> before = ids(screen);
        assertTrue(before.contains("d-pc-01"));
        // The screen lists exactly as many devices as the server holds for alice.
        assertEquals(server.account("alice").trustedDevices().size(), before.size());

        ListView list = screen.findViewById(R.id.manage_trustdevice_lv_list);
        int row = before.indexOf("d-pc-01");
        // getChildAt takes a visible child index, which matches the adapter position here because
        // the list has just loaded unscrolled.
        list.performItemClick(list.getChildAt(row), row, row);
        // Lets the click's posted work run so the delete dialog is showing before it is read.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.trust_device_delete_id).performClick();
        // Waits for the screen to drop the row after the server's reply.
        waitFor(() -> !ids(screen).contains("d-pc-01"), 5000);

        for (Account.TrustedDevice d : server.account("alice").trustedDevices()) {
            assertFalse("d-pc-01".equals(d.deviceId()));
        }
        // A fresh screen fetches the list from the server again, so the check does not rely on the
        // old screen's adapter.
        List<String> next = ids(openDevices());
        assertEquals(before.size() - 1, next.size());
        assertFalse(next.contains("d-pc-01"));
    }
}
