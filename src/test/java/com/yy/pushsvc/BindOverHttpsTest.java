package com.yy.pushsvc;

import static com.yy.pushsvc.PushMessageDeliveryTest.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.timertask.PushAppBindTimerTask;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.http.HttpStandIn;

/**
 * While the long connection is down, an account bound through the service's binder is bound over
 * the HTTPS fallback instead (test environment: the server address is the setting in the SDK's
 * config folder, here this machine), and the answer reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindOverHttpsTest {
    private static final int APP_KEY = 1001;
    private static final String BIND_URL = "https://127.0.0.1:4080/push/RegPushApp";
    /** How the stand-in names what it received (without the port). */
    private static final String RECEIVED_URL = "https://127.0.0.1/push/RegPushApp";

    private HttpStandIn web;
    private ServiceController<PushService> service;
    private final List<Intent> results = new ArrayList<>();
    private long savedInterval;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        CommonHelper.setTestFlag(app, true);
        File config = new File(app.getCacheDir(), "yypush/" + app.getPackageName() + "/config/ServerIp.txt");
        config.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(config)) {
            w.write("127.0.0.1\n");
        }
        web = new HttpStandIn().start(-1, 4080);
        try (ServerSocket nobody = new ServerSocket(0)) {
            System.setProperty("yypush.ap.port", String.valueOf(nobody.getLocalPort()));
        }
        savedInterval = PushAppBindTimerTask.INTERVAL;
        PushAppBindTimerTask.INTERVAL = 1000L;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("RegPushAppRes")) {
                    results.add(intent);
                }
            }
        }, new IntentFilter(CommonHelper.getAppKeyStringByAppID(APP_KEY)));
        service = Robolectric.buildService(PushService.class, new Intent(app, PushService.class).putExtra("AppID", APP_KEY))
                .create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        web.stop();
        PushAppBindTimerTask.INTERVAL = savedInterval;
        System.clearProperty("yypush.ap.port");
    }

    @Test
    public void accountBoundWhileTheLinkIsDownGoesOverHttps() throws Exception {
        web.put(BIND_URL, "application/json", "{\"appID\":1001,\"account\":\"20001\",\"resCode\":200}");
        IPushSvc binder = IPushSvc.Stub.asInterface(service.get().onBind(new Intent()));
        binder.appBind(APP_KEY, "20001", "", 0, "ticket".getBytes(), false, "1.0", null, "hdid");

        awaitMain(() -> !web.received(RECEIVED_URL).isEmpty(), "no bind request reached the HTTPS stand-in");
        assertTrue(!(service.get().getState() instanceof StateConnected));
        JSONObject sent = new JSONObject(web.received(RECEIVED_URL).get(0).bodyText());
        assertEquals(APP_KEY, sent.getInt("appID"));
        assertEquals("20001", sent.getString("account"));

        awaitMain(() -> !results.isEmpty(), "the bind result never reached the app");
        assertEquals(200, results.get(0).getIntExtra("RegPushAppRes", -1));
        assertEquals("20001", results.get(0).getStringExtra("account"));
    }
}
