/*
 * Covers BaiduLoginBinder and BaiduManager against SecureCenterServer. A sign-in from
 * LoginBindActivity binds bdyy_frank and opens MainActivity, whose shown code must verify as TOTP
 * against the server's secret. A bind the server refuses must show its message and store nothing.
 * The company-change notice must appear once, not again on a new intent, and not after it is
 * acknowledged. setUp clears both singletons by reflection so each test starts as a new process
 * would.
 */
package com.yy.yyudbsec.baidu;

import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.LoginBindActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.db.AccountData;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.securecenter.SecureCenterServer;
import standin.securecenter.Totp;

/** A Baidu sign-in binds its account; the company-change notice of a Baidu account. */
@RunWith(RobolectricTestRunner.class)
public class BaiduTest {
    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.grantConsent();
        AppHarness.awaitConnected();
        // A new process: the notice is asked for once per account in the manager's lifetime, and
        // the binder takes the channel's one reply callback on its first bind only.
        Field instance = BaiduManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field binder = BaiduLoginBinder.class.getDeclaredField("instance");
        binder.setAccessible(true);
        binder.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Dialog shownNotice(int seen) {
        // Waits up to 10 s for a dialog beyond those already counted, then requires exactly one
        // more.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > seen, 10000);
        assertEquals("one more dialog", seen + 1, ShadowDialog.getShownDialogs().size());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void baiduSessionBindsItsAccountAndHomeShowsItsCode() {
        Activity login = Robolectric.buildActivity(LoginBindActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.baidu_login).performClick();

        Intent[] started = new Intent[1];
        // A lambda cannot assign a local, so the one-element array carries the intent out. Each
        // poll takes the next started intent, skipping any until one for MainActivity appears.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(MainActivity.class.getName()), 10000);
        assertNotNull("home opened after the bind", started[0]);
        // The login screen must finish once the bind succeeds.
        assertTrue(login.isFinishing());
        AccountData bound = GalneDexApplication.accountHelper.getActivedAccount();
        assertEquals("bdyy_frank", bound.mPassport);

        Activity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // The name arrives from the server after setup, so the test waits for it before asserting.
        waitFor(() -> "Frank".contentEquals(((TextView) main.findViewById(R.id.main_title_name_show)).getText()), 10000);
        assertEquals("Frank", ((TextView) main.findViewById(R.id.main_title_name_show)).getText().toString());
        // The settings icon is kept invisible for this account.
        assertEquals("no settings for a Baidu account", View.INVISIBLE, main.findViewById(R.id.image_setting).getVisibility());
        String code = AppHarness.shownCode(main);
        byte[] secret = server.account("bdyy_frank").bindings().get(GalneDexApplication.getAppInstId()).secret();
        // Totp.check takes seconds, so the server's millisecond clock is divided by 1000.
        assertTrue(code + " accepted", Totp.check(secret, code, server.currentTimeMillis() / 1000));
    }

    @Test
    public void refusedBindShowsTheServersMessageAndStoresNothing() {
        Activity login = Robolectric.buildActivity(LoginBindActivity.class, new Intent()).setup().get();
        // Calls the binder directly with a value the server rejects.
        BaiduLoginBinder.getInstance().bind(login, "");

        waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // Nothing is stored and the login screen stays open after the refusal.
        assertTrue(GalneDexApplication.accountHelper.getAllAccount().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void companyChangeNoticeShowsOnceAndNotAfterItIsAcknowledged() {
        AppHarness.bindAccount(server, "bdyy_frank");
        // Dialogs shown before home opens are counted, so only the notice counts as new.
        int seen = ShadowDialog.getShownDialogs().size();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();

        Dialog notice = shownNotice(seen);
        assertEquals("服务主体变更通知", ((TextView) notice.findViewById(R.id.titleView)).getText().toString());
        assertEquals("本应用的运营主体已变更。\n您的帐号与数据不受影响。",
                ((TextView) notice.findViewById(R.id.contentView)).getText().toString());

        // Home brought back to the front asks no more.
        home.newIntent(new Intent(home.get(), MainActivity.class));
        // A condition that is never true, used only to wait 500 ms so any late dialog would have
        // shown.
        waitFor(() -> false, 500);
        assertEquals(seen + 1, ShadowDialog.getShownDialogs().size());

        notice.findViewById(R.id.okButton).performClick();
        // Acknowledging must bring the server's step back to 0 and record that step 1 was
        // answered.
        assertTrue("acknowledged", waitFor(() -> server.account("bdyy_frank").companyChange().step() == 0, 10000));
        assertEquals(1, server.account("bdyy_frank").companyChange().answeredStep());

        // The next start asks again, and the server has nothing more to show.
        new BaiduManager().tryShowCompanyChangeTips(home.get());
        // Waits a full second so a reply, if any, has arrived before counting dialogs.
        waitFor(() -> false, 1000);
        assertEquals(seen + 1, ShadowDialog.getShownDialogs().size());
    }
}
