package com.yy.pushsvc;

import static com.yy.pushsvc.PushMessageDeliveryTest.awaitMain;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.push.PushApServer;

/**
 * What the app asks of push through PushController: once push is started, binding an account binds
 * it at the push server, unbinding removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushControllerTest {
    private static final int APP_KEY = 1001;

    private PushApServer ap;
    private ServiceController<PushService> service;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.resetSingletons();
        ap = new PushApServer().start(0);
        System.setProperty("yypush.ap.port", String.valueOf(ap.port()));
        Application app = RuntimeEnvironment.getApplication();
        // the system runs the service PushMgr starts and hands out its binder
        Intent start = new Intent(app, PushService.class).putExtra("AppID", APP_KEY);
        service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
                service.get().onBind(start));
    }

    @After
    public void tearDown() {
        service.destroy();
        ap.stop();
        System.clearProperty("yypush.ap.port");
    }

    @Test
    public void accountIsBoundAndUnboundAtThePushServer() {
        PushController.getInstance().init(RuntimeEnvironment.getApplication());
        awaitMain(() -> PushMgr.getInstace().getToken() != null, "push never came up", 20_000);

        assertTrue(PushController.getInstance().bindAccount("20001"));
        awaitMain(() -> ap.boundAccounts(APP_KEY).contains("20001"), "the account was not bound at the server", 10_000);

        assertTrue(PushController.getInstance().unbindAccount("20001"));
        awaitMain(() -> ap.boundAccounts(APP_KEY).isEmpty(), "the account was not unbound at the server", 10_000);
    }
}
