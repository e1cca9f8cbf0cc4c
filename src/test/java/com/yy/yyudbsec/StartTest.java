/*
 * Tests the app's start under Robolectric. It covers the consent dialog on a first launch and
 * where accepting or declining twice leads, and the home screen's six-digit code on a later
 * launch, checked with Totp against the server's clock. It also checks the receivers still
 * registered after onLowMemory, that a destroyed screen is not held in activityRefs, and that a
 * request to a port nobody listens on ends in exactly one callback. Tests that need the network
 * start a SecureCenterServer through AppHarness into server. The dead-port test keeps its socket
 * in nobody, and tearDown closes whichever of the two was set.
 */
package com.yy.yyudbsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.yy.android.udbsec.R;
import com.yy.mobagentsdk.MobAgentListener;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.SetActivity;
import com.yy.yyudbsec.activity.SplashActivity;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoReq;
import com.yy.yyudbsec.utils.ReqHeaders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.securecenter.SecureCenterServer;
import standin.securecenter.Totp;

import static com.yy.yyudbsec.AppHarness.awaitConnected;
import static com.yy.yyudbsec.AppHarness.grantConsent;
import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.launch;

/** The program's start: consent, the home screen's dynamic code, later starts, the request timeout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A fixed 20-byte secret for the seeded account, so the test can check the codes the home
     * screen shows with the same key.
     */
    private static final byte[] SECRET = "0123456789abcdefghij".getBytes();

    private SecureCenterServer server;
    private Socket nobody;

    @After
    public void tearDown() throws IOException {
        // Either field can be null, because not every test starts a server or holds a port.
        if (server != null) {
            server.stop();
        }
        if (nobody != null) {
            nobody.close();
        }
    }

    private void startServer() throws IOException {
        server = AppHarness.startServer();
    }

    /**
     * Fails the test when nothing was started, so callers can read the component without a null
     * check.
     */
    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void firstStartShowsConsentAndAcceptingOpensHome() throws Exception {
        startServer();
        Activity splash = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("consent dialog", consent);
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.okButton).performClick();
        idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("IS_PRIVATE_ALLOW", false));
        // A non-null accountHelper shows that the application ran the setup that follows consent.
        assertNotNull("the application's parts started", GalneDexApplication.accountHelper);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void decliningTwiceEndsTheApp() throws Exception {
        // No server is started: declining is checked without a network link.
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cacelButton).performClick();
        idle();
        // The first decline shows a second dialog instead of ending the app; only the second
        // decline finishes the splash screen.
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        second.findViewById(R.id.cacelButton).performClick();
        idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("IS_PRIVATE_ALLOW", false));
    }

    @Test
    public void laterStartGoesHomeShowingTheServersCodeNewEveryThirtySeconds() throws Exception {
        startServer();
        grantConsent();
        // Seeds an active account in Token.db with SECRET after consent, so this launch takes the
        // path of a later start with an account bound.
        GalneDexApplication.accountHelper.addAccount("alice", SECRET, (byte) 1, 1100001L, "inst-1", 0L, 910001L);
        GalneDexApplication.accountHelper.changeActiveAccount(0L, 1100001L);
        awaitConnected();

        Activity splash = launch();
        assertNull("no consent on a later start", ShadowDialog.getLatestDialog());
        Intent home = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        idle();
        String first = AppHarness.shownCode(main);
        assertEquals(6, first.length());
        // The server's clock is tied to the simulated clock by AppHarness.startServer, so the
        // check uses the same time as the code shown on screen.
        assertTrue(first + " accepted", Totp.check(SECRET, first, server.currentTimeMillis() / 1000));

        // Advancing the simulated clock by 30 seconds moves the server's clock by the same amount.
        // The code shown next must differ from the first and still be accepted at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        String second = AppHarness.shownCode(main);
        assertNotEquals(first, second);
        assertTrue(second + " accepted", Totp.check(SECRET, second, server.currentTimeMillis() / 1000));
    }

    @Test
    public void lowMemoryLeavesTheNetworkAndAccountReceiversListening() {
        grantConsent();
        // The two receivers checked below must stay registered after the low-memory callback.
        GalneDexApplication.instance.onLowMemory();

        assertTrue(shadowOf(GalneDexApplication.instance).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(shadowOf(GalneDexApplication.instance).hasReceiverForIntent(new Intent("yy.intent.action.ADD_ACCOUNT")));
    }

    @Test
    public void aClosedScreenLeavesTheListOfOpenScreens() {
        grantConsent();
        // The screen runs its whole lifecycle up to destroy; afterwards no weak reference in
        // activityRefs may point at it, and a cleared reference is allowed.
        Activity screen = Robolectric.buildActivity(SetActivity.class).setup().pause().stop().destroy().get();

        for (WeakReference<Activity> ref : GalneDexApplication.activityRefs) {
            assertNotSame(screen, ref.get());
        }
    }

    @Test
    public void requestToStoppedServerTimesOutOnce() throws Exception {
        // A bound but not listening socket reserves a port where connections are refused; tearDown
        // closes it.
        nobody = AppHarness.deadPort();
        System.setProperty("securecenter.port", String.valueOf(nobody.getLocalPort()));
        grantConsent();
        // The SDK has no connection (as on a process's first start with the server down): it
        // reports that it is not in direct mode.
        ((MobAgentListener) ProtoManager.getInstance()).setMode(1);

        // Every delivered code is collected, so the test can tell one callback from several.
        final List<Integer> codes = new ArrayList<Integer>();
        CheckVersionInfoReq req = new CheckVersionInfoReq();
        ReqHeaders.populateHeaders(req);
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq request, BaseRes response, LogEntry info) {
                codes.add(response.getCode());
            }
        });
        idle();
        // Right after sending, no result has been delivered; the request is waiting in the queue.
        assertTrue(codes.isEmpty());

        // The queue expires requests by the wall clock, which the test host does not simulate.
        long deadline = System.currentTimeMillis() + 40000;
        // Real sleeps are used here instead of idleFor, because expiry follows the wall clock. The
        // main looper is idled each round so a posted callback can run, and the wait stops after
        // at most 40 seconds.
        while (codes.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            idle();
        }
        // After the first result, 1.5 more seconds and one more idle give a second callback time
        // to arrive, so the size check would catch a duplicate.
        Thread.sleep(1500);
        idle();
        assertEquals(1, codes.size());
        // -10 is the code this test expects the expired request to report.
        assertEquals(-10, (int) codes.get(0));
    }
}
