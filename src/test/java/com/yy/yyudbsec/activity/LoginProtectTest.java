/*
 * Tests turning login protection off from two screens, LoginProtectActivity and UserMgrActivity,
 * against the test server, where alice starts with protection on. Each test reads the label
 * offered, taps the row and confirms the dialog. It then checks the server's flag, the stored
 * account's token status and the new label. The first test also rebuilds the account helper over
 * the same database, to show that the off state was written to storage and is shown by a new
 * screen.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.securecenter.SecureCenterServer;

/**
 * Each test starts the server with alice bound in setUp and stops it in tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginProtectTest {
    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type) {
        T a = Robolectric.buildActivity(type).setup().get();
        // idle is called so that work queued while the screen was created has run before the
        // caller reads its views.
        idle();
        return a;
    }

    /** The confirm dialog carries its OK label on the negative button. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails here if the tap raised no showing dialog, rather than clicking an old one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.custom_dlg_negative_btn).performClick();
    }

    @Test
    public void protectionTurnedOffStaysOffAfterARestartAndAtTheServer() {
        assertTrue(server.account("alice").loginProtection());
        LoginProtectActivity screen = open(LoginProtectActivity.class);
        TextView switchText = screen.findViewById(R.id.login_protect_txt_switch);
        assertEquals("关闭登录保护", switchText.getText().toString());

        screen.findViewById(R.id.login_protect_layout_switch).performClick();
        confirm();
        // The wait's result is not asserted; the two assertions below report which half failed.
        waitFor(() -> !server.account("alice").loginProtection()
                && "开启登录保护".equals(switchText.getText().toString()), 5000);
        assertFalse(server.account("alice").loginProtection());
        assertEquals("开启登录保护", switchText.getText().toString());

        // a restart: the accounts read afresh from Token.db
        GalneDexApplication.accountHelper = new AccountDataHelper(AccountDataHelper.mDB);
        // 0 is the stored token status once protection is turned off.
        assertEquals(0, GalneDexApplication.accountHelper.getActivedAccount().mTokenStatus);
        LoginProtectActivity again = open(LoginProtectActivity.class);
        assertEquals("开启登录保护",
                ((TextView) again.findViewById(R.id.login_protect_txt_switch)).getText().toString());
    }

    @Test
    public void userManagementRowOffersTheOppositeAndTogglesAtTheServer() {
        UserMgrActivity screen = open(UserMgrActivity.class);
        TextView state = screen.findViewById(R.id.usermagr_tv_login_protect);
        // The row shows the action on offer, so with protection on it reads as the choice to turn
        // it off.
        assertEquals("关闭", state.getText().toString());

        screen.findViewById(R.id.usermgr_layout_login_protect).performClick();
        confirm();
        waitFor(() -> "开启".equals(state.getText().toString()), 5000);
        assertFalse(server.account("alice").loginProtection());
        assertEquals(0, GalneDexApplication.accountHelper.getActivedAccount().mTokenStatus);
    }
}
