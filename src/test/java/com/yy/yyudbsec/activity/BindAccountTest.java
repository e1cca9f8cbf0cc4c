/*
 * Drives the bind flow through the real screens. It starts at LoginBindActivity with passport,
 * password and the privacy box. It then passes the SMS or email verification screens and, for one
 * account, BindPhoneActivity with a country chosen in CountrySelectActivity, and it ends on
 * MainActivity. setUp starts a SecureCenterServer, accepts consent and waits for the link, so each
 * test begins with no account bound. The tests answer the verification steps with the codes the
 * server generated (lastSmsCode, lastEmailCode). AppHarness.next waits for each reply to start the
 * following screen and builds it, so bind and enterSmsCode chain one screen into the next.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.adapter.CountryData;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.widget.CommonEditText;
import com.yy.yyudbsec.widget.CommonPWEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.securecenter.SecureCenterServer;
import standin.securecenter.Totp;

/** Binding an account, from the bind screen to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {
    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.grantConsent();
        AppHarness.awaitConnected();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen through its setup lifecycle and idles the main looper, so work it posted
     * while starting has run.
     */
    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        AppHarness.idle();
        return a;
    }

    /**
     * The id must belong to a CommonEditText; the text goes into its inner EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((CommonEditText) a.findViewById(id)).getEditText().setText(text);
    }

    /** On the first bind screen: passport, password, the privacy box ticked, bind tapped. */
    private static Activity bind(String passport, String password) {
        // The bind screen is started with an empty intent, without extras.
        Activity login = start(LoginBindActivity.class, new Intent());
        type(login, R.id.set_act_bind_ed_passport, passport);
        ((CommonPWEditText) login.findViewById(R.id.set_act_bind_ed_password)).getEditText().setText(password);
        ((CheckBox) login.findViewById(R.id.cbPrivaty)).setChecked(true);
        // The click returns before any reply arrives; callers then wait either with next or for a
        // toast.
        login.findViewById(R.id.set_act_bind_btn_bind).performClick();
        return login;
    }

    /** Enters the SMS code the stand-in sent, and waits for the home screen. */
    private Activity enterSmsCode(Activity sms) {
        // lastSmsCode holds the code the server made for the latest SMS request, so it is read
        // only after the previous screen sent that request.
        type(sms, R.id.verify_message_ed_code, server.lastSmsCode());
        sms.findViewById(R.id.verify_message_btn_next).performClick();
        // next fails the test unless the reply starts MainActivity from this screen.
        Activity main = next(sms, MainActivity.class);
        // the screen closes once the account's nickname has come back
        assertTrue(AppHarness.waitFor(sms::isFinishing, 10000));
        return main;
    }

    @Test
    public void bindsAnSmsProtectedAccountAndShowsItsCodeOnHome() {
        Activity sms = next(bind("alice", "Alice#2024"), VerifySmsCodeActivity.class);
        Activity main = enterSmsCode(sms);

        AccountData bound = GalneDexApplication.accountHelper.getActivedAccount();
        assertEquals("alice", bound.mPassport);
        // A new MainActivity is built after enterSmsCode waited for the nickname, so its title is
        // expected to show it.
        main = start(MainActivity.class, new Intent(main, MainActivity.class));
        assertEquals("Alice", ((TextView) main.findViewById(R.id.main_title_name_show)).getText().toString());
        String code = AppHarness.shownCode(main);
        // The secret comes from the server's binding for this app instance id, so an accepted code
        // shows the app stored the same secret the bind produced.
        byte[] secret = server.account("alice").bindings().get(GalneDexApplication.getAppInstId()).secret();
        assertTrue(code + " accepted", Totp.check(secret, code, server.currentTimeMillis() / 1000));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStoresNothing() {
        Activity login = bind("alice", "Alice#2025");
        // The expected text is the app's own string resource, so the server's refusal must be
        // mapped to it by the app.
        String refused = login.getString(R.string.AQRES2_USER_NOT_EXIST_OR_PASSWORD_ERROR);
        // The wait's outcome is not asserted; the assertEquals below reports a mismatch after up
        // to ten seconds.
        AppHarness.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000);

        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused bind must leave Token.db without any account.
        assertTrue(GalneDexApplication.accountHelper.getAllAccount().isEmpty());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeSending() {
        Activity login = bind("alice", "");

        // No waiting is needed, because the empty password is refused in the click itself.
        assertEquals(login.getString(R.string.tip_password_required), ShadowToast.getTextOfLatestToast());
        // No ProgressDialog among the shown dialogs and no SMS code on the server together show
        // that no request went out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no request under way", d instanceof ProgressDialog);
        }
        assertNull(server.lastSmsCode());
    }

    /** The email step, then a phone of another country bound in BindPhone, then its SMS code. */
    @Test
    public void bindsAnEmailProtectedAccountWithANewPhone() {
        Activity email = next(bind("bob", "Bob#2024pass"), VerifyEmailCodeActivity.class);
        // The tip must show the account's email masked, with only its domain readable.
        assertTrue(((TextView) email.findViewById(R.id.refresh_tips)).getText().toString()
                .contains("***@mail.example"));
        type(email, R.id.verify_email_ed_code, server.lastEmailCode());
        email.findViewById(R.id.verify_email_btn_next).performClick();
        Activity phone = next(email, BindPhoneActivity.class);

        phone.findViewById(R.id.bind_phone_tv_country).performClick();
        // The pending start-for-result is kept so its intent can be passed back with the country
        // screen's result.
        ShadowActivity.IntentForResult select = shadowOf(phone).peekNextStartedActivityForResult();
        Activity countries = next(phone, CountrySelectActivity.class);
        ListView list = countries.findViewById(R.id.country_select_listview);
        // The country list's adapter may not be set when the screen is built, so the test waits
        // for it before searching.
        AppHarness.waitFor(() -> list.getAdapter() != null, 10000);
        ListAdapter rows = list.getAdapter();
        int hongKong = -1;
        // Stops at the first row with area code +852; if no row matches, hongKong stays -1.
        for (int i = 0; i < rows.getCount() && hongKong < 0; i++) {
            hongKong = "+852".equals(((CountryData.Country) rows.getItem(i)).areaCode) ? i : -1;
        }
        shadowOf(list).performItemClick(hongKong);
        // The country screen's result code and intent are delivered to the phone screen by hand,
        // matched to the request by the saved intent.
        shadowOf(phone).receiveResult(select.intent, shadowOf(countries).getResultCode(),
                shadowOf(countries).getResultIntent());
        type(phone, R.id.bind_phone_et_num, "91234567");
        phone.findViewById(R.id.bind_phone_btn_next).performClick();

        enterSmsCode(next(phone, VerifySmsCodeActivity.class));
        assertEquals("bob", GalneDexApplication.accountHelper.getActivedAccount().mPassport);
        // The server stores the number with the chosen area code in front: +852 and 91234567 give
        // +85291234567.
        assertEquals("+85291234567", server.account("bob").mobile());
    }
}
