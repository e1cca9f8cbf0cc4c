/*
 * Drives ModifyPasswordActivity under Robolectric against a SecureCenterServer that starts with
 * account alice. Each test types into the two password fields and advances the main looper so each
 * field's delayed check runs. It then reads the tips text and whether the submit button is
 * enabled. A valid pair is submitted, and alice's stored digest at the server is compared with
 * CryptoUtils.sha1 of the new password. setUp builds the screen after the server is running, and
 * tearDown stops the server so the next test gets a fresh one.
 */
package com.yy.yyudbsec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.widget.CommonPWEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.securecenter.SecureCenterServer;

/** The new password checked against the screen's rules, then changed at the server. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
    private SecureCenterServer server;
    private ModifyPasswordActivity screen;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
        screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types into a password field and lets its 500 ms check run. */
    private void type(int fieldId, String text) {
        ((CommonPWEditText) screen.findViewById(fieldId)).setText(text);
        // Advances the looper 600 ms, which is 100 ms past the 500 ms delay. The check posted by
        // setText has then run before the caller reads tips or the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private String tips() {
        // The tests treat an empty tips text as no rule broken.
        return ((TextView) screen.findViewById(R.id.modify_password_txt_tips)).getText().toString();
    }

    @Test
    public void eachBrokenRuleIsRefusedWithItsMessage() {
        Button submit = (Button) screen.findViewById(R.id.modify_password_btn_submit);
        // Each row pairs a password with the exact tips message it must produce. "Ab#1234" has 7
        // characters, under the 8 minimum. The second contains a space. "12345678" has the right
        // length but is 8 digits only. "aaaaaaaaaa" is a single letter repeated.
        String[][] cases = {
                {"Ab#1234", "密码长度为8-20个字符"},
                {"Abc #2025x", "密码不能包含空格"},
                {"12345678", "不能是9位以下纯数字"},
                {"aaaaaaaaaa", "请不要使用过于简单的密码"},
        };
        for (String[] c : cases) {
            // The confirm field is filled first and the password field second, so tips is read
            // after the password field's own check has run.
            type(R.id.modify_password_et_password_confrim, c[0]);
            type(R.id.modify_password_et_password_23, c[0]);
            // The password itself is the assertion message, so a failure names the case that
            // broke.
            assertEquals(c[0], c[1], tips());
            assertFalse(c[0], submit.isEnabled());
        }
        // nine digits are no longer "under nine", and letters with digits pass
        type(R.id.modify_password_et_password_23, "123456789");
        // "123456789" is 9 characters, inside 8-20, and is no longer all digits under nine.
        assertEquals("", tips());
        type(R.id.modify_password_et_password_23, "abcd5678");
        assertEquals("", tips());
    }

    @Test
    public void matchingBrokenPasswordsKeepSubmitOffWhenThePasswordFieldTakesAndLosesFocus() {
        // Here the password is typed before the confirm, the reverse of the first test, so the two
        // fields match when focus changes.
        type(R.id.modify_password_et_password_23, "Abc #2025x");
        type(R.id.modify_password_et_password_confrim, "Abc #2025x");
        Button submit = (Button) screen.findViewById(R.id.modify_password_btn_submit);
        ((CommonPWEditText) screen.findViewById(R.id.modify_password_et_password_23)).getEditText().requestFocus();
        // Taking focus must not re-run a check that enables submit while the matching password
        // still contains a space.
        assertFalse(submit.isEnabled());
        ((CommonPWEditText) screen.findViewById(R.id.modify_password_et_password_23)).getEditText().clearFocus();
        assertFalse(submit.isEnabled());
    }

    @Test
    public void validPasswordIsChangedAtTheServer() {
        type(R.id.modify_password_et_password_23, "NewPass#2025");
        type(R.id.modify_password_et_password_confrim, "NewPass#2025");
        Button submit = (Button) screen.findViewById(R.id.modify_password_btn_submit);
        // Both fields match and the password breaks no rule, so submit turns on.
        assertTrue(submit.isEnabled());

        submit.performClick();

        String digest = CryptoUtils.sha1("NewPass#2025");
        // The screen finishing within 10 s is taken as the change having completed. Only then is
        // the server's stored digest compared.
        assertTrue(AppHarness.waitFor(() -> screen.isFinishing(), 10000));
        assertEquals(digest, server.account("alice").passwordDigest());
    }
}
