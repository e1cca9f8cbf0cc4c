/*
 * Checks the rotation scheduled after start: setUp binds an account whose secret the server
 * already treats as expired, and each test advances the main looper five seconds to fire it, then
 * polls the ORMLite store until the result settles. A completed rotation must store the server's
 * new secret, broadcast CHANGE_SECRET and make the old one fail; a refused confirm must keep the
 * old secret and broadcast nothing.
 */
package com.yy.yyudbsec.secret;

import static com.yy.yyudbsec.AppHarness.awaitConnected;
import static com.yy.yyudbsec.AppHarness.bindAccount;
import static com.yy.yyudbsec.AppHarness.grantConsent;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.db.DBHelper;
import com.yy.yyudbsec.token.TokenGenerator;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.securecenter.SecureCenterServer;
import standin.securecenter.Totp;

/** The rotation that starts 5 s after the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SecretRotationTest {
    private SecureCenterServer server;
    private AccountData bound;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        // The bound secret is due for rotation at once.
        server.setSecretLifetimeSeconds(0);
        grantConsent();
        awaitConnected();
        bound = bindAccount(server, "alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AccountData stored() throws Exception {
        // The DAO is keyed by the passport string, so queryForId returns the row bound in setUp,
        // or null if there is none.
        Dao<AccountData, String> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                DBHelper.class).getDao(AccountData.class);
        return dao.queryForId("alice");
    }

    private byte[] serverSecret() {
        return server.account("alice").bindings().get(GalneDexApplication.getAppInstId()).secret();
    }

    private boolean serverAccepts(byte[] secret) {
        // The code is built from passport, uid and the given secret and checked as TOTP against
        // the server's secret at the server's clock, so it passes only if both secrets match.
        String code = TokenGenerator.generateToken("alice", bound.mYYUid, secret);
        return Totp.check(serverSecret(), code, server.currentTimeMillis() / 1000);
    }

    private static boolean changeSecretSent() {
        // Robolectric records broadcasts sent through the application, so this sees the
        // CHANGE_SECRET intent even with no receiver registered.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("yy.intent.action.CHANGE_SECRET".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rotationLeavesANewSecretTheServerAccepts() throws Exception {
        // Cloned so the baseline cannot change if the app writes into the same array.
        byte[] old = bound.mToken.clone();
        // Advancing the main looper's clock by five seconds runs the rotation posted for five
        // seconds after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("new secret promoted", waitFor(() -> {
            try {
                AccountData a = stored();
                // Both must hold: a new token while session data is still present means the
                // confirm step has not finished.
                return !Arrays.equals(old, a.mToken) && (a.mSessionData == null || a.mSessionData.isEmpty());
            } catch (Exception e) {
                // A database error during the run counts as not yet, so polling continues.
                return false;
            }
        }, 10000));

        AccountData a = stored();
        assertArrayEquals(serverSecret(), a.mToken);
        assertTrue(serverAccepts(a.mToken));
        assertFalse(serverAccepts(old));
        assertTrue(changeSecretSent());
    }

    @Test
    public void refusedConfirmKeepsTheOldSecretWorking() throws Exception {
        byte[] old = bound.mToken.clone();
        // The server's session data is stale by the time any confirm arrives: it answers 1270093.
        server.setSecretSessionSeconds(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A pending secret at the server shows the app fetched a new secret before its confirm was
        // refused.
        assertTrue("pending secret fetched", waitFor(
                () -> server.account("alice").bindings().get(GalneDexApplication.getAppInstId()).pendingSecret() != null, 10000));
        // The refusal clears the session data, so the next run asks for a new secret afresh.
        assertTrue("session dropped", waitFor(() -> {
            try {
                AccountData a = stored();
                return a.mTokenNew != null && (a.mSessionData == null || a.mSessionData.isEmpty());
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        AccountData a = stored();
        assertNotNull(a);
        // The refused secret stays only in mTokenNew; mToken keeps the one the server still
        // accepts.
        assertArrayEquals(old, a.mToken);
        assertTrue(serverAccepts(a.mToken));
        assertFalse(changeSecretSent());
    }
}
