/*
 * Posts a system notification whose tap starts services.RemoteService instead of the target. The
 * target intent, the extras intent and the optional payload ride along as extras of the click
 * intent. Each call takes a fresh id from a counter shared across the process. That id is both the
 * PendingIntent request code and the notification id, so two notifications never replace each
 * other or share a PendingIntent. Any failure is logged and swallowed.
 */
package com.yy.pushsvc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.yy.pushsvc.services.RemoteService;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * Posts the notifications the push service draws itself. A tap starts services.RemoteService with
 * the intent to open (PushNotificationRealIntent), the message's extras
 * (PushNotificationExtraIntent) and the payload; RemoteService reports the click and opens it.
 */
public class PushNotificationCreator {
    private final Context mContext;
    /**
     * Shared by every instance. It starts at 1, grows by one for each notification, and is read
     * only through nextId().
     */
    private static int sNextId = 1;

    public PushNotificationCreator(Context context) {
        mContext = context.getApplicationContext();
    }

    public void popUpNotification(String ticker, String title, String text, Intent target, byte[] payload, Intent extraIntent) {
        try {
            int id = nextId();
            Intent click = new Intent(mContext, RemoteService.class);
            click.putExtra("PushNotificationRealIntent", target);
            click.putExtra("PushNotificationExtraIntent", extraIntent);
            if (payload != null) {
                click.putExtra("payload", payload);
            }
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take
            // these new extras. From Android 12 every PendingIntent must state mutability, and
            // this one is made immutable.
            PendingIntent pending = PendingIntent.getService(mContext, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // From Android O a notification must name a channel. The channel id is the app key as
            // text. Creating a channel that already exists with the same values does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = String.valueOf(AppPackageUtil.getAppKey(mContext));
                manager.createNotificationChannel(new NotificationChannel(channelId, "Default", NotificationManager.IMPORTANCE_HIGH));
                builder = new Notification.Builder(mContext, channelId);
            } else {
                builder = new Notification.Builder(mContext);
            }
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(ticker == null ? title : ticker)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pending)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            manager.notify(id, builder.build());
        } catch (Throwable t) {
            PushLog.inst().log("PushNotificationCreator.popUpNotification failed: " + t);
        }
    }

    /**
     * Synchronized so that two threads never get the same id.
     */
    private static synchronized int nextId() {
        return sNextId++;
    }
}
