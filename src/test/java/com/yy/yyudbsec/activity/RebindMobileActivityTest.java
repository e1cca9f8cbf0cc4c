/*
 * Walks the rebind flow across two screens under Robolectric, with SecureCenterServer holding
 * alice. MobileBindingStatusActivity shows the masked bound mobile, and its rebind button starts
 * RebindMobileActivity. That screen's ViewAnimator moves from page 0 (new mobile) to 1 (SMS code)
 * to 2 (done). The code comes from the server's record of what it sent. A wrong code is tried
 * first and must leave both the page and the server's mobile unchanged, then the right code binds.
 * The rebind screen's result is then handed back to the status screen, which must fetch and store
 * the new mask.
 */
package com.yy.yyudbsec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.securecenter.SecureCenterServer;

/** The bound mobile shown, an SMS code sent to a new one, the new mobile bound with it. */
@RunWith(RobolectricTestRunner.class)
public class RebindMobileActivityTest {
    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newMobileIsBoundWithTheSmsCodeAndRefusedWithAWrongOne() {
        Activity status = Robolectric.buildActivity(MobileBindingStatusActivity.class).setup().get();
        TextView shown = (TextView) status.findViewById(R.id.mobile_binding_status_tv_mobile);
        // The mobile arrives from the server after setup, so the test waits for the text to fill
        // before reading it.
        assertTrue(AppHarness.waitFor(() -> shown.getText().length() > 0, 10000));
        // The mask of alice's +8613800000001 keeps the "+86138" prefix and the last two digits
        // "01".
        assertEquals("+86138****01", shown.getText().toString());

        status.findViewById(R.id.mobile_binding_status_btn_rebind).performClick();
        Intent next = shadowOf(status).getNextStartedActivity();
        assertNotNull(next);
        // Built from the intent the status screen actually started, so any extras it passed reach
        // the rebind screen.
        Activity rebind = Robolectric.buildActivity(RebindMobileActivity.class, next).setup().get();
        ViewAnimator pages = (ViewAnimator) rebind.findViewById(R.id.rebind_mobile_animator);

        ((EditText) rebind.findViewById(R.id.rebind_mobile_tv_new_mobile)).setText("13900000002");
        rebind.findViewById(R.id.rebind_mobile_btn_next).performClick();
        assertTrue(AppHarness.waitFor(() -> pages.getDisplayedChild() == 1, 10000));
        // The number is typed without the prefix, but the server records the code under the +86
        // form.
        String code = server.codeSentTo("+8613900000002");
        assertNotNull(code);

        EditText codeInput = (EditText) rebind.findViewById(R.id.rebind_mobile_tv_smscode);
        // Chooses a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        rebind.findViewById(R.id.rebind_mobile_btn_verify).performClick();
        assertTrue(AppHarness.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())),
                10000));
        // A refused code keeps the user on the code page, and the server still holds the old
        // mobile.
        assertEquals(1, pages.getDisplayedChild());
        assertEquals("+8613800000001", server.account("alice").mobile());

        codeInput.setText(code);
        rebind.findViewById(R.id.rebind_mobile_btn_verify).performClick();
        assertTrue(AppHarness.waitFor(() -> pages.getDisplayedChild() == 2, 10000));
        assertEquals("+8613900000002", server.account("alice").mobile());

        // "done" hands the result back, and the status screen asks the server again
        rebind.findViewById(R.id.rebind_mobile_btn_ok).performClick();
        // Robolectric does not pass results between activities on its own. The rebind screen's
        // result code is delivered to the status screen by hand, using the original request
        // intent.
        shadowOf(status).receiveResult(next, shadowOf(rebind).getResultCode(), null);
        assertTrue(AppHarness.waitFor(() -> "+86139****02".equals(shown.getText().toString()), 10000));
        // The active account's stored mask is updated as well as the text on screen.
        assertEquals("+86139****02", GalneDexApplication.accountHelper.getActivedAccount().mMobileMask);
    }
}
