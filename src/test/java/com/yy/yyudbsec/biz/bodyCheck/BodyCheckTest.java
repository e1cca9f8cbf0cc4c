/*
 * Drives the home-screen security check-up and its strengthen page against a SecureCenterServer.
 * Each test opens MainActivity, waits for the check-up thread to finish and reads the score. It
 * then opens BodyCheckResultActivity from the button and either reads its rows or acts on one, and
 * finally runs the check-up again to compare scores. Each test fills the server field and tearDown
 * stops it, so a test that fails before starting a server leaves nothing to stop.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.activity.BindPhoneActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.VerifySmsCodeActivity;
import com.yy.yyudbsec.widget.CommonEditText;
import com.yy.yyudbsec.widget.CommonPWEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.securecenter.SecureCenterServer;

/** The security check-up on the home screen and the strengthen page it leads to. */
@RunWith(RobolectricTestRunner.class)
public class BodyCheckTest {
    private SecureCenterServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the home screen for the active account and lets its check-up run to the end. */
    private Activity checkUp() {
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        final View strengthen = main.findViewById(R.id.btn_strengthen);
        // The score is final only once the shared BodyCheckThread instance reports finished and
        // the strengthen button is shown. The wait allows up to forty seconds and fails with this
        // message otherwise.
        assertTrue("check-up finished", AppHarness.waitFor(() -> BodyCheckThread.instance.isFinished()
                && strengthen.getVisibility() == View.VISIBLE, 40000));
        return main;
    }

    private static int score(Activity activity) {
        return Integer.parseInt(((TextView) activity.findViewById(R.id.bodycheck_score)).getText().toString());
    }

    /** The strengthen page, opened with the button as the user taps it. */
    private static Activity strengthen(Activity main) {
        main.findViewById(R.id.btn_strengthen).performClick();
        // Under Robolectric the tap only records the intent, so the page is built by hand from it
        // after its target class is checked.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BodyCheckResultActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(BodyCheckResultActivity.class, next).setup().get();
        ListView list = page.findViewById(R.id.main_ls_bodycheck_result);
        // The list may fill only after setup, so this waits up to five seconds for the first row.
        assertTrue("rows shown", AppHarness.waitFor(() -> list.getChildCount() > 0, 5000));
        return page;
    }

    private static View row(Activity page, String text) {
        ListView list = page.findViewById(R.id.main_ls_bodycheck_result);
        // Only rows the ListView currently holds as children are searched. In each, both the
        // action button and the warning area are compared with the text, so a row is found by its
        // button label or its warning text; the result is null when none matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.list_item_bodycheck_btn, R.id.warning_oper_area}) {
                View v = row.findViewById(id);
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void accountWithoutProtectionOrPhoneScoresBelowOneWithBoth() throws Exception {
        server = AppHarness.startWithAccount("alice");
        Activity alice = checkUp();
        // alice: phone, protection and a recent password; one abnormal login in the last days (-5)
        assertEquals(95, score(alice));
        View abnormal = row(strengthen(alice), "乌鲁木齐");
        assertTrue("the abnormal login is listed", abnormal != null);
        // The abnormal login row must also carry a non-empty time.
        assertFalse(((TextView) abnormal.findViewById(R.id.warning_oper_time)).getText().toString().isEmpty());

        AppHarness.bindAccount(server, "dave");
        Activity dave = checkUp();
        // dave: no phone (-20, and -10 for no other binding), login protection off (-20)
        assertEquals(50, score(dave));
        assertEquals(dave.getString(R.string.bodycheck_finish_need_strengthen),
                ((TextView) dave.findViewById(R.id.bodycheck_progress_result)).getText().toString());
    }

    @Test
    public void turningProtectionOnFromTheStrengthenPageRaisesTheNextScore() throws Exception {
        // Unlike startWithAccount, this starts the server, grants consent and waits for the
        // connection step by step before binding the account.
        server = AppHarness.startServer();
        AppHarness.grantConsent();
        AppHarness.awaitConnected();
        AppHarness.bindAccount(server, "dave");
        Activity main = checkUp();
        int before = score(main);

        final Activity page = strengthen(main);
        Button open = row(page, page.getString(R.string.bodycheck_btn_open)).findViewById(R.id.list_item_bodycheck_btn);
        open.performClick();
        // The page updates its own score, for instance 50 becomes 70, and the open row must
        // disappear within the same wait of up to ten seconds.
        assertTrue("score raised, the item gone from the list", AppHarness.waitFor(() -> score(page) == before + 20
                && row(page, page.getString(R.string.bodycheck_btn_open)) == null, 10000));
        // The change must also reach the server's record of the account, not only the screen.
        assertTrue(server.account("dave").loginProtection());
        // The page counts up on a worker that writes the current check's score once more after
        // its last step: let it end before the next check starts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                // startsWith also catches threads running in nested or anonymous classes of the
                // page, whose names extend the outer class name.
                if (frame.getClassName().startsWith(BodyCheckResultActivity.class.getName())) {
                    t.join(5000);
                    break;
                }
            }
        }

        assertEquals(before + 20, score(checkUp()));
    }

    @Test
    public void bindingAPhoneFromTheStrengthenPageRaisesTheNextScore() throws Exception {
        server = AppHarness.startWithAccount("dave");
        Activity main = checkUp();
        int before = score(main);

        Activity page = strengthen(main);
        // The bind button first asks for the account password in a dialog, and here the dialog's
        // negative button is the one that submits it.
        row(page, page.getString(R.string.bodycheck_btn_bind)).findViewById(R.id.list_item_bodycheck_btn).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((CommonPWEditText) password.findViewById(R.id.verify_password)).getEditText().setText("Dave#2024");
        password.findViewById(R.id.custom_dlg_negative_btn).performClick();
        Activity phone = AppHarness.next(page, BindPhoneActivity.class);
        ((CommonEditText) phone.findViewById(R.id.bind_phone_et_num)).getEditText().setText("13900000044");
        phone.findViewById(R.id.bind_phone_btn_next).performClick();
        Activity sms = AppHarness.next(phone, VerifySmsCodeActivity.class);
        ((CommonEditText) sms.findViewById(R.id.verify_message_ed_code)).getEditText().setText(server.lastSmsCode());
        sms.findViewById(R.id.verify_message_btn_next).performClick();

        assertTrue("bound", AppHarness.waitFor(() -> "+8613900000044".equals(server.account("dave").mobile()), 10000));
        // Binding a phone lifts both deductions the first test lists for this account, twenty and
        // ten, so a score of 50 becomes 80.
        assertEquals(before + 30, score(checkUp()));
    }
}
