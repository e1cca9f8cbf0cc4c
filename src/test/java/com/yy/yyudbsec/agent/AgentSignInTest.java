/*
 * Acts as another app, CALLER, signing in through the agent. setUp starts SecureCenterServer with
 * no account, grants consent, waits for the connection and installs CALLER's package with CERT as
 * its signature so the agent can look up who is calling. request starts AgentActivity for a result
 * with the login action and an optional bundle, then builds the AuthorityActivity the agent starts
 * in turn. returned relays that screen's result through the agent, which must finish. The tests
 * cover switching account and authorising, cancelling the progress dialog, a wrong app key and a
 * missing bundle, checking the result codes and the credit the server issued.
 */
package com.yy.yyudbsec.agent;

import static com.yy.yyudbsec.AppHarness.awaitConnected;
import static com.yy.yyudbsec.AppHarness.bindAccount;
import static com.yy.yyudbsec.AppHarness.grantConsent;
import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.android.udbauth.open.agent.AccountInfo;
import com.yy.android.udbauth.open.agent.AgentActivity;
import com.yy.android.udbauth.open.agent.AuthorityActivity;
import com.yy.android.udbauth.open.agent.ChangeUserActivity;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.securecenter.SecureCenterServer;

/** Another app starts the agent for a result and gets the account the user authorised. */
@RunWith(RobolectricTestRunner.class)
public class AgentSignInTest {
    private static final String CALLER = "com.example.spacegame";
    /** The caller's signing certificate; its MD5 is the app's sign in the server's seed. */
    private static final String CERT = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c0ffee";

    private SecureCenterServer server;
    private AgentActivity agent;
    private AuthorityActivity authority;
    private Intent authorityIntent;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        grantConsent();
        awaitConnected();
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        caller.signatures = new Signature[]{new Signature(CERT)};
        // Installs the package in Robolectric's package manager so the agent can read CALLER's
        // signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The other app's request, as it starts the agent for a result; null bundle: none sent. */
    private void request(Bundle bundle) {
        // request_code 17 and action_login are the extras the agent reads from the caller.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), AgentActivity.class.getName())
                .putExtra("action", "action_login").putExtra("request_code", 17);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        ActivityController<AgentActivity> c = Robolectric.buildActivity(AgentActivity.class, intent);
        // Set on the activity before setup runs its lifecycle, so the agent already sees CALLER as
        // the caller when it is created.
        shadowOf(c.get()).setCallingPackage(CALLER);
        agent = c.setup().get();
        // The agent must start AuthorityActivity for a result straight away; that intent builds
        // the screen under test.
        ShadowActivity.IntentForResult next = shadowOf(agent).getNextStartedActivityForResult();
        assertEquals(AuthorityActivity.class.getName(), next.intent.getComponent().getClassName());
        authorityIntent = next.intent;
        authority = Robolectric.buildActivity(AuthorityActivity.class, authorityIntent).setup().get();
    }

    /**
     * The app fields the caller sends; only the app key differs between tests.
     */
    private static Bundle app(String appKey) {
        Bundle b = new Bundle();
        b.putString("appid", "5001");
        b.putString("appkey", appKey);
        b.putString("appname", "spacegame");
        b.putString("appver", "3.2.0");
        b.putString("appdeviceid", "dev-77");
        b.putString("appdeviceinfo", "Pixel");
        b.putInt("sdkver", 20);
        return b;
    }

    /** What the caller gets back: the screen's result relayed by the agent. */
    private ShadowActivity returned() {
        ShadowActivity a = shadowOf(authority);
        // Robolectric does not deliver results by itself, so the authority screen's code and
        // intent are passed to the agent by hand.
        shadowOf(agent).receiveResult(authorityIntent, a.getResultCode(), a.getResultIntent());
        assertTrue(agent.isFinishing());
        return shadowOf(agent);
    }

    private void awaitAppName() {
        // The authorise button becomes enabled once the app's details are back from the server.
        // Waits up to 5 s, with the result not asserted.
        waitFor(() -> authority.findViewById(R.id.authority_btn_authlogin).isEnabled(), 5000);
    }

    @Test
    public void switchedAccountIsAuthorisedAndTheCallerGetsItsCredit() throws Exception {
        // alice's uid is kept. bob is bound after her, and the test then switches back to alice on
        // the change-user screen.
        long aliceUid = bindAccount(server, "alice").mYYUid;
        bindAccount(server, "bob");
        request(app("k5001-7d3f9a"));
        awaitAppName();
        assertEquals("星际航线", ((TextView) authority.findViewById(R.id.authority_tv_app_name)).getText().toString());

        authority.findViewById(R.id.authority_tv_change_user).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(authority).getNextStartedActivityForResult();
        Activity change = Robolectric.buildActivity(ChangeUserActivity.class, pick.intent).setup().get();
        ViewGroup rows = change.findViewById(R.id.change_user_content_layout);
        // One row per bound account: alice and bob.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's tag is its AccountInfo, so the row whose uid is alice's is the one
            // clicked.
            if (((AccountInfo) rows.getChildAt(i).getTag()).uid == aliceUid) {
                rows.getChildAt(i).performClick();
            }
        }
        // Hands the chosen account back to the authority screen as its pick result.
        shadowOf(authority).receiveResult(pick.intent, shadowOf(change).getResultCode(),
                shadowOf(change).getResultIntent());

        authority.findViewById(R.id.authority_btn_authlogin).performClick();
        assertTrue(waitFor(authority::isFinishing, 5000));
        ShadowActivity result = returned();
        // The code the caller gets for a granted sign-in.
        assertEquals(444111001, result.getResultCode());
        JSONObject json = new JSONObject(result.getResultIntent().getStringExtra("resjson"));
        assertEquals(aliceUid, json.getLong("yyuid"));
        // creditHolder maps app 5001 and the returned credit back to a uid, which must be alice's.
        assertEquals(aliceUid, server.creditHolder("5001", json.getString("credit")));
    }

    @Test
    public void cancelledAuthorisationDoesNotSignInAndBackGivesCancel() {
        bindAccount(server, "alice");
        request(app("k5001-7d3f9a"));
        awaitAppName();
        authority.findViewById(R.id.authority_btn_authlogin).performClick();
        // Dialog.cancel() runs the listener from a message, which can queue behind a reply that
        // came back meanwhile over loopback; the user's cancel is meant to come first.
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        progress.cancel();
        // the server answers anyway; the reply must not finish the screen with a sign-in
        assertFalse(waitFor(authority::isFinishing, 1500));
        authority.onBackPressed();
        // The code the caller gets when the user backs out; the same code comes back in the
        // wrong-key test.
        assertEquals(444111002, returned().getResultCode());
    }

    @Test
    public void wrongAppKeyShowsTheServersCodeAndCannotAuthorise() {
        bindAccount(server, "alice");
        request(app("k5001-wrong"));
        // The toast ends with the server's error code in parentheses.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(1290001)"), 5000);
        assertTrue(ShadowToast.getTextOfLatestToast(), String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(1290001)"));
        // With the app refused, the authorise button stays off.
        assertFalse(authority.findViewById(R.id.authority_btn_authlogin).isEnabled());
        authority.onBackPressed();
        assertEquals(444111002, returned().getResultCode());
    }

    @Test
    public void requestWithoutBundleIsRefusedNotCrashed() {
        request(null);
        idle();
        // With no bundle the agent must still answer, with its own refusal code, rather than
        // crash.
        assertEquals(444222002, returned().getResultCode());
    }
}
