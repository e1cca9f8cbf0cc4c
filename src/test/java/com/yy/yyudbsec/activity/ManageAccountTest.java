/*
 * Tests the list of bound accounts reached from UserMgrActivity: switching the active account,
 * swiping home to the other account, removing one with its password, and the limit on adding.
 * setUp binds alice and then bob, so bob starts active. open builds any screen from an Intent and
 * idles, and openManageAccounts follows the real row tap so the launch Intent is checked too.
 * tapRow finds an account by passport in the adapter and clicks it, raising the per-account dialog
 * whose buttons the tests press. Results are read from the account helper's stored data, the list
 * adapter, the toasts and the server's clock.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.bindAccount;
import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.widget.CommonPWEditText;
import com.yy.yyudbsec.widget.CycleViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.securecenter.SecureCenterServer;
import standin.securecenter.Totp;

@RunWith(RobolectricTestRunner.class)
public class ManageAccountTest {
    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
        // bob, bound last, is the active account when each test starts.
        bindAccount(server, "bob");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        // A null intent is passed on to buildActivity for screens opened without extras.
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** UserMgr's "manage accounts" row, then the list of bound accounts. */
    private ManageAccountActivity openManageAccounts() {
        Activity userMgr = open(UserMgrActivity.class, null);
        userMgr.findViewById(R.id.usermgr_layout_account_manager).performClick();
        Intent next = shadowOf(userMgr).getNextStartedActivity();
        assertEquals(ManageAccountActivity.class.getName(), next.getComponent().getClassName());
        return (ManageAccountActivity) open(ManageAccountActivity.class, next);
    }

    private static void tapRow(ManageAccountActivity screen, String passport) {
        ListView list = screen.findViewById(R.id.manage_account_lv_list);
        // Matches on the adapter's items rather than the views, and passes the index as both the
        // position and the id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (passport.equals(((AccountData) list.getAdapter().getItem(i)).mPassport)) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Fails the test when no bound account has that passport.
        throw new AssertionError(passport + " not listed");
    }

    @Test
    public void switchingMakesTheOtherAccountActiveOnHome() {
        assertEquals("bob", GalneDexApplication.accountHelper.getActivedAccount().mPassport);
        ManageAccountActivity screen = openManageAccounts();
        tapRow(screen, "alice");
        // The set-default button in the row's dialog makes alice active and goes home, as the
        // checks below show.
        ShadowDialog.getLatestDialog().findViewById(R.id.set_default_account_button_id).performClick();
        idle();

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Activity main = open(MainActivity.class, home);
        assertEquals("alice", GalneDexApplication.accountHelper.getActivedAccount().mPassport);
        // the passport until the server's nickname arrives, then the nickname: alice either way
        assertEquals("alice", ((TextView) main.findViewById(R.id.main_title_name_show)).getText().toString()
                .toLowerCase());
    }

    @Test
    public void swipingHomeToTheOtherAccountShowsItsCodeAtOnce() {
        Activity main = open(MainActivity.class, null);
        CycleViewPager pager = main.findViewById(R.id.bodycheck_view_viewpager);
        // One page forward from bob's page is alice's, as the assertion below checks.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        idle();

        AccountData alice = GalneDexApplication.accountHelper.getActivedAccount();
        assertEquals("alice", alice.mPassport);
        String code = AppHarness.shownCode(main);
        // Totp.check takes the server's time in seconds, so the code must be alice's for the
        // server's current time, not the device's.
        assertTrue(code + " is alice's", Totp.check(alice.mToken, code, server.currentTimeMillis() / 1000));
    }

    private static void submitPassword(Dialog passwordDialog, String password) {
        CommonPWEditText field = passwordDialog.findViewById(R.id.verify_password);
        // The password is typed into the inner EditText of the password widget.
        field.getEditText().setText(password);
        passwordDialog.findViewById(R.id.custom_dlg_positive_btn).performClick();
    }

    @Test
    public void removingNeedsTheAccountsPassword() {
        ManageAccountActivity screen = openManageAccounts();
        tapRow(screen, "bob");
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_account_id).performClick();
        idle();
        Dialog passwordDialog = ShadowDialog.getLatestDialog();

        submitPassword(passwordDialog, "Bob#wrong");
        // The wait is not asserted; the next line checks the toast itself.
        waitFor(() -> "用户不存在或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("用户不存在或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the dialog open and bob bound.
        assertTrue(passwordDialog.isShowing());
        assertTrue(GalneDexApplication.accountHelper.isBinded("bob"));

        submitPassword(passwordDialog, "Bob#2024pass");
        waitFor(() -> !passwordDialog.isShowing(), 5000);
        // Once the dialog closes, bob is gone and alice, the only account left, is active.
        assertFalse(GalneDexApplication.accountHelper.isBinded("bob"));
        assertEquals("alice", GalneDexApplication.accountHelper.getActivedAccount().mPassport);
        assertEquals(1, ((ListView) screen.findViewById(R.id.manage_account_lv_list)).getAdapter().getCount());
    }

    @Test
    public void addingOpensTheBindFlowUntilTenAreBound() {
        ManageAccountActivity screen = openManageAccounts();
        screen.findViewById(R.id.app_bar_action_layout).performClick();
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginBindActivity.class.getName(), bind.getComponent().getClassName());
        // The add action marks the bind Intent with this extra.
        assertEquals("add_build", bind.getStringExtra("add_build"));

        // Eight more accounts, user3 to user10, plus alice and bob make ten.
        for (int i = 3; i <= 10; i++) {
            GalneDexApplication.accountHelper.addAccount("user" + i, new byte[20], (byte) 0, 1200000L + i,
                    "", 0L, 0L);
        }
        // The screen is opened again so that its list holds all ten.
        screen = openManageAccounts();
        screen.findViewById(R.id.app_bar_action_layout).performClick();
        // At ten, the tap starts no screen and shows the limit toast instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("最多只能绑定10个帐号", ShadowToast.getTextOfLatestToast());
    }
}
