package com.yy.pushsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.yy.pushsvc.msg.InternalServiceBroadcastMsg;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.sm.StateConnected;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
 * The push service logs in at the stand-in access point and delivers what it pushes to the app as
 * the broadcast of its app key, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageDeliveryTest {
    private static final int APP_KEY = 1001;

    private PushApServer ap;
    private ServiceController<PushService> service;
    private final List<Intent> delivered = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PushTestSupport.resetSingletons();
        ap = new PushApServer().start(0);
        System.setProperty("yypush.ap.port", String.valueOf(ap.port()));
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("MsgID")) {
                    delivered.add(intent);
                }
            }
        }, new IntentFilter(CommonHelper.getAppKeyStringByAppID(APP_KEY)));
        Intent start = new Intent(app, PushService.class).putExtra("AppID", APP_KEY);
        service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (ap != null) {
            ap.stop();
        }
        System.clearProperty("yypush.ap.port");
    }

    @Test
    public void pushedMessageArrivesOnceAsTheAppKeyBroadcast() {
        awaitMain(() -> service.get().getState() instanceof StateConnected, "the service never logged in");

        assertEquals(1, ap.pushPayload(APP_KEY, 42L, 7001L, 9001L, "t", "d", "{\"k\":\"v\"}".getBytes()));
        awaitMain(() -> !delivered.isEmpty(), "the message never reached the app");
        Intent got = delivered.get(0);
        assertEquals(7001L, got.getLongExtra("MsgID", 0));
        assertEquals(9001L, got.getLongExtra("PushID", 0));
        assertEquals("{\"k\":\"v\"}", new String(got.getByteArrayExtra("payload")));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), got.getPackage());

        ap.pushPayload(APP_KEY, 42L, 7001L, 9001L, "t", "d", "{\"k\":\"v\"}".getBytes());
        awaitMain(() -> ap.waitingCount() == 0, "the repeat was never fetched");
        idleMain();
        assertEquals("the repeat was delivered again", 1, delivered.size());
    }

    @Test
    public void broadcastNotificationShowsItsChineseTitle() {
        PushMessage msg = new PushMessage();
        msg.appKey = 0;
        msg.msgType = 1;
        msg.msgID = 7002L;
        msg.pushID = 9002L;
        InternalServiceBroadcastMsg body = new InternalServiceBroadcastMsg();
        body.title = "安全提醒";
        body.description = "帐号在新设备登录";
        service.get().handlePushMsgWithAppkey(msg, body);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("安全提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("帐号在新设备登录", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void version12DatabaseIsUpgradedKeepingItsMessages() throws Exception {
        service.destroy();
        service = null;
        Application app = RuntimeEnvironment.getApplication();
        PushDBHelper.getInstance(app).close();
        app.deleteDatabase("com.yy.pushsvc.db");
        // The tables of version 12: those of now but the four later steps add, push_msg without time_stamp.
        Field create = PushDBHelper.class.getDeclaredField("CREATE_SQL");
        create.setAccessible(true);
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("com.yy.pushsvc.db"), null)) {
            // A push task still running from the service may have made the file again: start empty.
            List<String> made = new ArrayList<>();
            try (Cursor t = old.rawQuery("select name from sqlite_master where type = 'table'"
                    + " and name not like 'sqlite%' and name != 'android_metadata'", null)) {
                while (t.moveToNext()) {
                    made.add(t.getString(0));
                }
            }
            for (String table : made) {
                old.execSQL("drop table " + table);
            }
            for (Map.Entry<String, String> table : ((Map<String, String>) create.get(null)).entrySet()) {
                if (!Arrays.asList("push_delaymsg_table", "push_repetitive_msg", "push_localpush_table",
                        "push_recv_history").contains(table.getKey())) {
                    old.execSQL(table.getValue().replace(", time_stamp long", ""));
                }
            }
            old.execSQL("insert into push_msg(msg_id, msg_body, state, msgflag) values (7001, 'kept', 0, 0);");
            old.setVersion(12);
        }

        PushTestSupport.resetSingletons();
        SQLiteDatabase db = PushDBHelper.getInstance(app).getWritableDatabase();
        try (Cursor c = db.rawQuery("select msg_id, msg_body, time_stamp from push_msg", null)) {
            assertTrue("the stored message is gone", c.moveToFirst());
            assertEquals(7001L, c.getLong(0));
            assertEquals("kept", c.getString(1));
        }
        assertEquals(14, db.getVersion());
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void awaitMain(BooleanSupplier condition, String failure) {
        awaitMain(condition, failure, 10_000);
    }

    static void awaitMain(BooleanSupplier condition, String failure, long timeoutMs) {
        long until = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < until) {
            idleMain();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(failure, condition.getAsBoolean());
    }
}
