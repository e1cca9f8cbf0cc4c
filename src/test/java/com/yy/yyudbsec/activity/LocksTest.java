/*
 * Exercises the lock screen against the test server's account alice. Each toggle tap raises a
 * confirm dialog, and confirming sends the change; the test then waits for the server's lock value
 * and for the toggle's progress bar to hide. open builds LocksActivity from an Intent and blocks
 * until the game rows appear, so the screen's queries have answered before any toggle is read. One
 * test edits the stored account to prove a new screen takes its pay lock from the server. Another
 * confirms three toggles back to back and checks the stored all-lock status, and the last enters
 * from the home screen's lock tool and checks that tool's lock state before and after.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.widget.ToggleButton;
import com.yy.yyudbsec.widget.ToolTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.securecenter.Account;
import standin.securecenter.SecureCenterServer;

/** The account's locks, read from the server and set from the locks screen. */
@RunWith(RobolectricTestRunner.class)
public class LocksTest {
    private SecureCenterServer server;
    /**
     * The server-side view of the account; its lock getters are polled to see a change land.
     */
    private Account alice;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
        alice = server.account("alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen and waits until the game rows (the last of its three queries) are shown. */
    private LocksActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), LocksActivity.class));
    }

    private LocksActivity open(Intent intent) {
        LocksActivity locks = Robolectric.buildActivity(LocksActivity.class, intent).setup().get();
        LinearLayout games = locks.findViewById(R.id.locks_game_layout);
        // Without this wait, the toggles could be read before the screen's replies have set them.
        assertTrue("game rows", waitFor(() -> games.getChildCount() > 0, 10000));
        return locks;
    }

    private static ToggleButton toggle(LocksActivity locks, int id) {
        return locks.findViewById(id);
    }

    /** Taps a toggle and confirms the dialog it raises (OK sits in the negative slot). */
    private static void tapAndConfirm(ToggleButton toggle) {
        toggle.performClick();
        // getLatestDialog is the dialog the tap just raised, so this must run right after the
        // click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dlg_negative_btn).performClick();
    }

    @Test
    public void payLockSetIsReadBackSetThenUnset() {
        LocksActivity locks = open();
        ToggleButton pay = toggle(locks, R.id.locks_sb_pay_lock);
        assertFalse(pay.isToggleOn());

        // The confirm text links its help phrase to the lock help page.
        tapAndConfirm(pay);
        assertTrue("set at the server", waitFor(() -> alice.payLock() == 1, 10000));
        // The progress bar stays visible while the request is pending; once it hides, the toggle
        // state checked next is the settled one.
        assertTrue(waitFor(() -> locks.findViewById(R.id.locks_pb_pay_lock).getVisibility() != View.VISIBLE, 10000));
        assertTrue(pay.isToggleOn());

        // A new screen reads it back from the server, not from what this device stored.
        AccountData stored = GalneDexApplication.accountHelper.getActivedAccount();
        // With the stored value cleared, the toggle below can only turn on from the server's
        // answer.
        stored.mYPayLockStatus = 0;
        GalneDexApplication.accountHelper.updateAccountData(stored);
        LocksActivity again = open();
        assertTrue(waitFor(() -> toggle(again, R.id.locks_sb_pay_lock).isToggleOn(), 10000));

        tapAndConfirm(toggle(again, R.id.locks_sb_pay_lock));
        assertTrue("unset at the server", waitFor(() -> alice.payLock() == 0, 10000));
        assertTrue(waitFor(() -> !toggle(again, R.id.locks_sb_pay_lock).isToggleOn()
                && again.findViewById(R.id.locks_pb_pay_lock).getVisibility() != View.VISIBLE, 10000));
    }

    @Test
    public void allLockConfirmedBehindLoginAndPayEndsOn() {
        LocksActivity locks = open();
        // Confirmed back to back: by the all-lock's reply, the pay reply has already set it.
        tapAndConfirm(toggle(locks, R.id.locks_sb_login_lock));
        tapAndConfirm(toggle(locks, R.id.locks_sb_pay_lock));
        tapAndConfirm(toggle(locks, R.id.locks_sb_all_lock));
        // Only the all-lock's reply is waited on; the login and pay requests were sent before it
        // and are not polled separately.
        assertTrue(waitFor(() -> alice.oneKeyLock() == 1
                && locks.findViewById(R.id.locks_pb_all_lock).getVisibility() != View.VISIBLE, 10000));
        assertTrue(toggle(locks, R.id.locks_sb_all_lock).isToggleOn());
        // 1 here is the all-lock status that the reply wrote to the stored account.
        assertEquals(1, GalneDexApplication.accountHelper.getActivedAccount().mAllLockStatus);
    }

    /** The home screen's lock tool (its tools grid holds one ToolTextView per tool). */
    private static ToolTextView lockTool(MainActivity main) {
        TableLayout tools = main.findViewById(R.id.main_tab_tools);
        // Scans every row and cell of the grid; each cell is cast to ToolTextView, so any other
        // view there fails the test with a ClassCastException.
        for (int r = 0; r < tools.getChildCount(); r++) {
            TableRow row = (TableRow) tools.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ToolTextView tool = (ToolTextView) row.getChildAt(c);
                if (tool.getTTD().id == 2) {
                    return tool;
                }
            }
        }
        // Reached only when no cell in the grid has id 2.
        throw new AssertionError("no lock tool");
    }

    @Test
    public void oneKeyLockSetsAll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 0 before and 1 after are the lock states that the assertion messages label unlocked and
        // locked.
        assertEquals("unlocked", 0, lockTool(main).getLockState());
        lockTool(main).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocksActivity.class.getName(), intent.getComponent().getClassName());
        // Using the Intent the tool started checks that the screen works as launched from home.
        LocksActivity locks = open(intent);

        // Turning them all on asks whether to turn them on.
        toggle(locks, R.id.locks_sb_all_lock).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The message must be the turn-on question, since the all toggle starts off.
        assertEquals("确定开启全部锁吗？",
                ((TextView) confirm.findViewById(R.id.custom_dlg_message)).getText().toString());
        confirm.findViewById(R.id.custom_dlg_negative_btn).performClick();
        // One request turns on the login, pay and both game locks, g101 and g102, at the server.
        assertTrue(waitFor(() -> alice.oneKeyLock() == 1, 10000));
        assertEquals(1, alice.loginLock());
        assertEquals(1, alice.payLock());
        assertEquals(1, alice.gameLock("g101"));
        assertEquals(1, alice.gameLock("g102"));
        assertTrue(waitFor(() -> locks.findViewById(R.id.locks_pb_all_lock).getVisibility() != View.VISIBLE, 10000));
        assertTrue(toggle(locks, R.id.locks_sb_all_lock).isToggleOn());
        assertTrue(toggle(locks, R.id.locks_sb_login_lock).isToggleOn());
        assertTrue(toggle(locks, R.id.locks_sb_pay_lock).isToggleOn());

        // A new home screen is built so that the tool reads the new lock state when it is created.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("locked", 1, lockTool(home).getLockState());
    }
}
