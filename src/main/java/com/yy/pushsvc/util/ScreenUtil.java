/*
 * Checks whether the screen is on and can light it briefly through a wake lock.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

public class ScreenUtil {
    public static final String TAG = "ScreenUtil:";

    /**
     * 判断当前屏幕是否活动（开屏锁屏的判断）
     */
    public static boolean isScreenOn(Context context) {

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // 如果为true，则表示屏幕“亮”,息屏则为false
        return pm.isScreenOn();
    }

    /**
     * 唤醒设备点亮屏幕，随即释放唤醒锁
     */
    public static void acquireWakeLock(Context context, boolean isNeedSreenOn,
                                       boolean isNeedUnLock) {
        try {

            final boolean permission = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();

            PowerManager mPowerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = mPowerManager.isScreenOn();
            PushLog.inst().log(
                    TAG
                            + "isScreenOn:" + isScreenOn + ","
                            + "isNeedSreenOn:" + isNeedSreenOn + "," + "isNeedUnLock:"
                            + isNeedUnLock + ", permission=" + permission);
            // The screen is lit only when app notifications are enabled, the screen is off and
            // isNeedSreenOn is true; otherwise no lock is acquired.
            if (permission) {
                if (!isScreenOn && isNeedSreenOn) {
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time. The lock is
                    // released right away, and the 1000 ms timeout would release it in any case.
                    PowerManager.WakeLock wakeLock = mPowerManager
                            .newWakeLock(
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP
                                            | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                                    "bright");
                    wakeLock.acquire(1000);
                    wakeLock.release();
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a SecurityException without the WAKE_LOCK permission, is logged
            // rather than thrown.
            PushLog.inst().log(TAG + "wakeLock.acquire exception:" + Log.getStackTraceString(e));
        }
    }
}
