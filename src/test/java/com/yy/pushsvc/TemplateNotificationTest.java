package com.yy.pushsvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.config.OptionConfig;
import com.yy.pushsvc.template.TemplateManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A message that names a template becomes a notification drawn from that template, its slots
 * filled from the payload's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateNotificationTest {

    private final List<Long> intercepted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PushTestSupport.resetSingletons();
        OptionConfig options = new OptionConfig();
        options.supportTemplate = true;
        PushMgr.getInstace().setOptionConfig(options);
        Application app = RuntimeEnvironment.getApplication();
        TemplateManager.getInstance().init(app);
        // template 5 as the CDN serves it, already in the SDK's template cache
        app.getSharedPreferences("PushNotModleUtil", Context.MODE_PRIVATE).edit()
                .putString("5", "{\"layout\":\"small\",\"bind\":{\"title\":\"t\",\"text\":\"d\"}}").commit();
    }

    @Test
    public void templateMessageIsShownFromItsTemplate() {
        Application app = RuntimeEnvironment.getApplication();
        String payload = "{\"yycustompushtype\":5,\"pushTitle\":\"Security\",\"pushtext\":\"alert\","
                + "\"yycustompushdata\":{\"t\":\"Sign-in alert\",\"d\":\"A new device signed in\"}}";
        Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(1001))
                .putExtra("payload", payload.getBytes())
                .putExtra("MsgID", 123L)
                .putExtra("PushID", 456L)
                .putExtra("ChannelType", 0)
                .putExtra("transType", 2);

        new YYPushMsgBroadcastReceiver() {
            @Override
            public void onPushMsgIntercept(long msgId, byte[] body, int channelType, int transType, Context context) {
                intercepted.add(msgId);
            }
        }.onReceive(app, intent);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(123);
        assertNotNull("no notification for the message", shown);
        View view = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("Sign-in alert", ((TextView) view.findViewById(R.id.push_tpl_title)).getText().toString());
        assertEquals("A new device signed in", ((TextView) view.findViewById(R.id.push_tpl_text)).getText().toString());
        assertEquals(List.of(123L), intercepted);
    }
}
