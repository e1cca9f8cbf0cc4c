package com.yy.pushsvc;

import static com.yy.pushsvc.PushMessageDeliveryTest.idleMain;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.impl.NotificationDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A vendor channel's message reaches the app as the app-key broadcast with its channel's mask; one
 * with an empty payload is recorded but not broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VendorMessageDispatchTest {

    @Test
    public void emptyPayloadIsNotBroadcast() throws Exception {
        PushTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> got = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(CommonHelper.getAppKeyStringByAppID(1001)));

        NotificationDispatcher.getInstance().dispactherMsg(app, "Xiaomi", "{\"msgid\":501,\"pushid\":601,\"payload\":\"{}\"}");
        NotificationDispatcher.getInstance().dispactherMsg(app, "Xiaomi", "{\"msgid\":502,\"pushid\":602,\"payload\":\"{\\\"a\\\":1}\"}");
        idleMain();

        assertEquals(1, got.size());
        assertEquals(502L, got.get(0).getLongExtra("MsgID", 0));
        assertEquals(1, got.get(0).getIntExtra("ChannelType", -1));
    }
}
