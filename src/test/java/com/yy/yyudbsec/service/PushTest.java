/*
 * Exercises push against a PushApServer and a PushService run by Robolectric: setUp resets static
 * push state, starts the push server, runs the service and routes the app's bindService to its
 * binder, then waits for the app's connection. Accounts bound or deleted in the app must show up
 * as binds and unbinds at the push server; pushed messages must open a dialog while MainActivity
 * is in front, or post one notification per message, only for accounts on this device, while it is
 * stopped.
 */
package com.yy.yyudbsec.service;

import static com.yy.yyudbsec.AppHarness.awaitConnected;
import static com.yy.yyudbsec.AppHarness.bindAccount;
import static com.yy.yyudbsec.AppHarness.grantConsent;
import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.yy.android.udbsec.R;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.PushTestSupport;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.LoginRecordNewActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.db.AccountData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.push.PushApServer;
import standin.securecenter.SecureCenterServer;

/** Push in the app: accounts bound at the push server as they come and go; messages shown. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Used both as the AppID the service is started with and as the key the push server sends and
     * binds under, so the two must match.
     */
    private static final int APP_KEY = 1001;

    private SecureCenterServer server;
    private PushApServer ap;
    private ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        // Singletons and the receiver's static account set outlive a test in the same process, so
        // both are cleared first.
        PushTestSupport.resetSingletons();
        YYPushReceiver.boundAccounts.clear();
        ap = new PushApServer().start(0);
        // The port chosen at start is read back and published under yypush.ap.port, which tearDown
        // clears.
        System.setProperty("yypush.ap.port", String.valueOf(ap.port()));
        server = AppHarness.startServer();
        grantConsent();
        // the system runs the push service the app starts and hands the app its binder
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, PushService.class).putExtra("AppID", APP_KEY);
        service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        // Without this mapping Robolectric would not hand a binder back when the app binds to
        // PushService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                service.get().onBind(start));
        awaitConnected();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (ap != null) {
            ap.stop();
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty("yypush.ap.port");
    }

    /** The push server sends a message for this uid; its MsgID and PushID are other numbers. */
    private void push(long msgId, long uid, int type) {
        String json = "{\"title\":\"安全提醒\",\"content\":\"新设备登录\",\"type\":" + type
                + ",\"yyuid\":" + uid + "}";
        // The push waits until a client token has logged in at the push server.
        waitFor(() -> !ap.loggedInTokens().isEmpty(), 20000);
        // PushID is MsgID plus 500, e.g. 7201 and 7701, so code that confuses the two ids shows
        // up; the call must report 1.
        assertEquals(1, ap.pushPayload(APP_KEY, uid, msgId, msgId + 500, "t", "d", json.getBytes()));
    }

    @Test
    public void accountAddedIsBoundAtThePushServerAndUnboundWhenRemoved() {
        assertTrue("push came up", waitFor(() -> PushMgr.getInstace().getToken() != null, 20000));
        String uid = String.valueOf(bindAccount(server, "alice").mYYUid);
        assertTrue("bound at the push server",
                waitFor(() -> ap.boundAccounts(APP_KEY).contains(uid), 30000));
        // The bind result also comes back to YYPushReceiver, whose static set records the uid.
        assertTrue("the bind result reached the app",
                waitFor(() -> YYPushReceiver.boundAccounts.contains(uid), 10000));

        GalneDexApplication.accountHelper.deleteAccount(Long.parseLong(uid));
        assertTrue("unbound at the push server", waitFor(() -> ap.boundAccounts(APP_KEY).isEmpty(), 10000));
    }

    @Test
    public void messageOverTheAppOpensTheScreenOfItsTypeForItsAccount() {
        AccountData alice = bindAccount(server, "alice");
        bindAccount(server, "bob"); // the active account; the message is alice's
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();

        push(7101L, alice.mYYUid, 2);
        assertTrue("dialog over the app", waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dlg_positive_btn).performClick();
        idle();

        Intent detail = shadowOf(home.get()).getNextStartedActivity();
        // The started intent is handed back to the home screen as a new intent, which must switch
        // the active account to the message's and go on to the login record screen.
        home.newIntent(detail);
        idle();
        assertEquals("alice", GalneDexApplication.accountHelper.getActivedAccount().mPassport);
        assertEquals(LoginRecordNewActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageWhileTheAppIsAwayPostsANotification() {
        AccountData alice = bindAccount(server, "alice");
        // Pausing and stopping the only activity puts the app in the background, so messages
        // become notifications.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // This account exists at the server but is not bound on this device; sent first, its
        // message must produce no notification.
        push(7200L, server.account("carol").uid(), 4);
        push(7201L, alice.mYYUid, 4);
        // Notifications are looked up by the message's MsgID, 7201, used as the notification id.
        assertTrue("notification posted", waitFor(() -> shadowOf(nm).getNotification(7201) != null, 10000));
        assertEquals("only the message for an account on this device", 1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(7201);
        assertEquals("安全提醒", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap target carries the whole message as a serialized YYPushMsg, with the account's
        // uid.
        assertEquals(alice.mYYUid, ((YYPushMsg) open.getSerializableExtra(YYPushMsg.EXTRA_PUSH_MESSAGE)).yyuid);

        // A second notification opens its own message; the first still opens the first.
        push(7202L, alice.mYYUid, 6);
        assertTrue(waitFor(() -> shadowOf(nm).getNotification(7202) != null, 10000));
        assertEquals(4, openedType(shadowOf(nm).getNotification(7201)));
        // Each notification keeps the type of its own message, so the second post did not
        // overwrite the first's pending intent.
        assertEquals(6, openedType(shadowOf(nm).getNotification(7202)));
    }

    private static int openedType(Notification n) {
        return ((YYPushMsg) shadowOf(n.contentIntent).getSavedIntent()
                .getSerializableExtra(YYPushMsg.EXTRA_PUSH_MESSAGE)).type;
    }
}
