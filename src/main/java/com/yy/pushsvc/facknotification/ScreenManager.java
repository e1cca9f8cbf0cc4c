/*
 * Holds one instance for the whole process. On creation it registers itself once with
 * PushScreenChangedReceiver. When the user unlocks the device, it takes the banner waiting in
 * ScreenCache and shows it through FackManager. isUnLock answers from the keyguard state.
 */
package com.yy.pushsvc.facknotification;

import android.app.KeyguardManager;
import android.content.Context;

import com.yy.pushsvc.receiver.PushScreenChangedReceiver;
import com.yy.pushsvc.util.PushLog;

/**
 * Knows whether the device is unlocked, and shows the waiting banner (ScreenCache) when the user
 * unlocks it.
 */
public class ScreenManager implements PushScreenChangedReceiver.ScreenStateListener {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ScreenManager sInstance;
    private final Context mContext;

    public static ScreenManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ScreenManager.class) {
                if (sInstance == null) {
                    sInstance = new ScreenManager(context.getApplicationContext());
                    PushScreenChangedReceiver.addScreenStateListener(sInstance);
                }
            }
        }
        return sInstance;
    }

    private ScreenManager(Context context) {
        mContext = context;
    }

    public boolean isUnLock() {
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // When there is no KeyguardManager, the device counts as unlocked.
        return km == null || !km.isKeyguardLocked();
    }

    @Override
    public void onUserPresent() {
        // getEntity takes the entity out of the cache, so each waiting banner is shown once.
        NotificationEntity entity = ScreenCache.getInstance().getEntity(mContext);
        if (entity != null) {
            PushLog.inst().log("ScreenManager.onUserPresent show waiting " + entity);
            FackManager.getInstance().showNotification(mContext, entity, true);
        }
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }
}
