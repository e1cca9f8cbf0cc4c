package com.yy.pushsvc.util;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.reflect.Method;

/**
 * Notification facts and actions: whether the app may post, cancelling one, closing the shade,
 * and whether the app is in the background.
 */
public class NotificationUtil {

    public static boolean isNotificationEnble(Context context) {
        try {
            return NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
        } catch (Throwable t) {
            return true;
        }
    }

    public static void cancleNotification(Context context, int id) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        } catch (Throwable t) {
            PushLog.inst().log("NotificationUtil.cancleNotification " + t);
        }
    }

    /** Closes the notification shade after a tap (needs EXPAND_STATUS_BAR). */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBar = context.getSystemService("statusbar");
            if (statusBar == null) {
                return;
            }
            Method collapse = statusBar.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBar);
        } catch (Throwable t) {
            PushLog.inst().log("NotificationUtil.collapseStatusBar " + t);
        }
    }

    public static boolean isAppIsInBackground(Context context) {
        return !AppPackageUtil.isAppInFrontground(context, context.getPackageName());
    }
}
