package com.yy.yyudbsec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.yy.android.udbsec.R;

import com.yy.yyudbsec.activity.SplashActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.utils.DeviceIdUtils;
import com.yy.yyudbsec.widget.BindInvalidDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.securecenter.Account;
import standin.securecenter.SecureCenterServer;

/** What the app's tests share: the stand-in server, consent, a bound account, the main looper. */
public final class AppHarness {
    private AppHarness() {
    }

    /**
     * Starts the secure-centre stand-in on a free port and points the MobAgent stand-in at it. Its
     * clock runs on the host's simulated clock, as the app's does (Robolectric moves that clock on
     * its own, e.g. with each drawn frame), from the real time now.
     */
    public static SecureCenterServer startServer() throws IOException {
        SecureCenterServer server = new SecureCenterServer().start(0);
        long realStart = System.currentTimeMillis();
        long hostStart = SystemClock.elapsedRealtime();
        server.setClock(() -> realStart + SystemClock.elapsedRealtime() - hostStart);
        System.setProperty("securecenter.port", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * A loopback port where nobody listens, held so (bound, not listening) until the socket is
     * closed; a free port closed again could be taken meanwhile by a server started elsewhere.
     */
    public static Socket deadPort() throws IOException {
        Socket held = new Socket();
        held.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        return held;
    }

    /** Accepts the privacy consent the way a first start does, and waits for the server link. */
    public static void grantConsent() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("IS_PRIVATE_ALLOW", true).commit();
        releaseAccountStore();
        forgetBindInvalidDialog();
        GalneDexApplication.instance.initAfterPrivacyGrant();
    }

    /**
     * BindInvalidDialog shows one at a time by a static flag that only its dismissal clears: one
     * that an earlier test in this sandbox left showing would keep this test's from showing.
     */
    private static void forgetBindInvalidDialog() {
        try {
            Field showing = BindInvalidDialog.class.getDeclaredField("dialogShowing");
            showing.setAccessible(true);
            showing.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * ORMLite keeps the Token.db helper in a static, which outlives the test's application: closes
     * the last test's, however many users it counts (one that took it and never gave it back
     * keeps the count up), or its accounts show up in this test's.
     */
    public static void releaseAccountStore() {
        try {
            Field users = OpenHelperManager.class.getDeclaredField("instanceCount");
            users.setAccessible(true);
            users.setInt(null, 1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        OpenHelperManager.releaseHelper();
    }

    public static void awaitConnected() {
        waitFor(() -> ProtoManager.getInstance().isDirectMode(), 10000);
        assertTrue("connected to the stand-in server", ProtoManager.getInstance().isDirectMode());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive from the network thread). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }


    /**
     * Leaves the seeded account bound on this device as a finished bind flow does: the server
     * holds a new secret for this app instance, Token.db holds the same, and it is the active one.
     */
    public static AccountData bindAccount(SecureCenterServer server, String passport) {
        String inst = GalneDexApplication.accountHelper.getAppInstId();
        if (inst == null || inst.isEmpty()) {
            inst = "inst-" + Long.toHexString(System.nanoTime());
        }
        Account account = server.account(passport);
        Account.Binding binding = server.bindDevice(passport, inst,
                DeviceIdUtils.getDeviceId(RuntimeEnvironment.getApplication()));
        AccountData active = GalneDexApplication.accountHelper.getActivedAccount();
        GalneDexApplication.accountHelper.addAccount(passport, binding.secret(), (byte) 1, account.uid(), inst,
                binding.updateTime(), account.yyid());
        GalneDexApplication.accountHelper.changeActiveAccount(active == null ? 0L : active.mYYUid, account.uid());
        return GalneDexApplication.accountHelper.getActivedAccount();
    }

    /** The app past its consent, linked to a running stand-in, with this seeded account bound. */
    public static SecureCenterServer startWithAccount(String passport) throws IOException {
        SecureCenterServer server = startServer();
        grantConsent();
        awaitConnected();
        bindAccount(server, passport);
        return server;
    }

    /** The six digits of the dynamic code the home screen shows. */
    public static String shownCode(Activity main) {
        StringBuilder code = new StringBuilder();
        for (int id : new int[]{R.id.secret_key_1, R.id.secret_key_2, R.id.secret_key_3, R.id.secret_key_4,
                R.id.secret_key_5, R.id.secret_key_6}) {
            code.append(((TextView) main.findViewById(id)).getText());
        }
        return code.toString();
    }

    /** Waits for the server's reply to start the next screen from this one, and starts it. */
    public static Activity next(Activity from, Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        assertNotNull("a screen after " + from.getClass().getSimpleName(), started[0]);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        Activity next = Robolectric.buildActivity(screen, started[0]).setup().get();
        idle();
        return next;
    }

    /** Starts the app from its launcher intent, as Android does. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle();
        return splash;
    }
}
