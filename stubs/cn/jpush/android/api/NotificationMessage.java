// Stand-in for a JiGuang notification: its extras (JSON text).
package cn.jpush.android.api;

/**
 * Stand-in for a JiGuang notification: its extras (JSON text).
 */
public class NotificationMessage {
    public String notificationExtras;
}
