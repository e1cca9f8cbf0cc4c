/*
 * Drives the official-account check end to end under Robolectric. The security tools screen is
 * opened and its check entry is tapped, and the Intent that tap starts is used to build the check
 * screen, so the test also covers that the entry launches it. Each query types an account name,
 * taps search, and waits for the result description to equal the string resource for an official
 * or an ordinary account. It then checks that the queried name is echoed back. The server started
 * in setUp with alice bound is stopped in tearDown after each test.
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

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.securecenter.SecureCenterServer;

/** From the security tools, whether an account is an official one. */
@RunWith(RobolectricTestRunner.class)
public class CheckOfficialAccountActivityTest {
    /**
     * Started for each test with alice bound; the check queries are answered by it.
     */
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
    public void officialAndOrdinaryAccountsGetTheirAnswers() {
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        Activity tools = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        tools.findViewById(R.id.security_tv_check_official).performClick();
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertNotNull(next);
        Activity check = Robolectric.buildActivity(CheckOfficialAccountActivity.class, next).setup().get();
        EditText account = (EditText) check.findViewById(R.id.check_official_account_edittext);
        TextView desc = (TextView) check.findViewById(R.id.check_official_account_result_tv_desc);
        TextView shown = (TextView) check.findViewById(R.id.check_official_account_result_tv_yyid);
        // The expected texts come from the screen's own resources, so the assertions follow any
        // change of wording.
        String yes = check.getString(R.string.check_official_tv_desc_yes);
        String no = check.getString(R.string.check_official_tv_desc_no);

        account.performClick(); // the first tap makes the field focusable and slides the content up
        AppHarness.idle();
        account.setText("kefu");
        check.findViewById(R.id.check_official_account_btn_search).performClick();
        assertTrue(AppHarness.waitFor(() -> yes.contentEquals(desc.getText()), 10000));
        assertEquals("kefu", shown.getText().toString());

        account.setText("alice");
        check.findViewById(R.id.check_official_account_btn_search).performClick();
        assertTrue(AppHarness.waitFor(() -> no.contentEquals(desc.getText()), 10000));
        assertEquals("alice", shown.getText().toString());
    }
}
