/*
 * Returns the id of the app's one default notification channel; on Android 8.0 and later it also
 * creates that channel with default importance if the system does not have it yet. Below 8.0 the
 * id is returned untouched, because channels do not exist there. The shared instance is built when
 * the class loads.
 */
package com.yy.yyudbsec.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The app's notification channel (Android 8.0 and later): made on first use, then reused.
 */
public class NotificationChannelManager {
    private static final String DEFAULT_CHANNEL_ID = "yyudbsec_default";
    private static final String DEFAULT_CHANNEL_NAME = "安全中心";
    private static final NotificationChannelManager INSTANCE = new NotificationChannelManager();

    public static NotificationChannelManager getInstance() {
        return INSTANCE;
    }

    public String getDefaultNotificationChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Checking first stops repeated calls from creating the channel again; a null manager
            // skips creation, but the id is still returned.
            if (manager != null && manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return DEFAULT_CHANNEL_ID;
    }
}
