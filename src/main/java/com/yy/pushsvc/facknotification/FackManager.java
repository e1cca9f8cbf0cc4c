/*
 * Decides whether a pushed message is shown as an in-app fake notification now or cached for
 * later, based on the stored config and the device state. Calls to showNotification run a fixed
 * sequence of gates. The gates are foreground state, the enabled flag, the unlock-only mode, the
 * lock state and landscape orientation. Messages blocked by foreground, unlock-only or lock are
 * saved to ScreenCache, while a disabled config or a landscape block drops them. A message that
 * passes every gate is handed to NotificationActivity. The fromCache flag marks replays from that
 * cache, so the arrival is reported only on first delivery.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.content.res.Configuration;

import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * 伪通知
 */
public class FackManager {

    private static final String TAG = "FackManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static FackManager instance;
    /**
     * Starts from the default config and is shared by every caller; NotificationActivity reads it
     * when each instance is created.
     */
    private FakeNotificationConfig fackConfig = FakeNotificationConfig.getDefault();


    public static FackManager getInstance() {
        if (instance == null) {
            synchronized (FackManager.class) {
                if (instance == null) {
                    instance = new FackManager();
                }
            }
        }
        return instance;
    }


    public FakeNotificationConfig getFackConfig() {
        return fackConfig;
    }


    /**
     * No null check here; a null config makes showNotification return silently after its
     * foreground check.
     */
    public void setFackConfig(FakeNotificationConfig newment) {
        this.fackConfig = newment;
        PushLog.inst().log(TAG + "- setFackConfig: " + newment);

    }

    /**
     * @param fromCache 是否从缓存中读取的
     */
    public void showNotification(Context context, NotificationEntity entity, boolean fromCache) {
        try {
            PushLog.inst().log(TAG + "- showNotification,context = " + context + ",entity=" + entity + ",fromCache=" + fromCache);


            //统计arrive
            if (!fromCache)
                reportArrive(entity.msgId, entity.pushId, entity.channelType);


            //是否后台
            if (!NotificationUtil.isAppIsInBackground(context)) {
                ScreenCache.getInstance().saveEntity(entity, context);

                PushLog.inst().log(TAG + "- showNotification ,in_foreground");
                return;
            }

            if (fackConfig == null || context == null || entity == null)
                return;

            //是否允许展示伪通知
            boolean isEnable = fackConfig.isFakeNotificationEnble();
            PushLog.inst().log(TAG + "- showNotification: isEnable=" + isEnable);
            if (!isEnable) return;

            //非缓存且只在解锁时展示：先缓存，稍后展示
            if (!fromCache && fackConfig.isOnlyUnlockShow()) {
                PushLog.inst().log(TAG + "- showNotification: do nothing");
                ScreenCache.getInstance().saveEntity(entity, context);
                return;
            }

            //屏幕是否解锁
            if (!ScreenManager.getInstance(context).isUnLock()) {
                ScreenCache.getInstance().saveEntity(entity, context);
                PushLog.inst().log(TAG + "- showNotification: screen unlock");
                return;
            }


            //是否横屏情况
            if (isLandscape(context) && !fackConfig.isLandscapeEnable()) {
                PushLog.inst().log(TAG + "- showNotification: current isLandscape, enable false");
                return;
            }

            //开启伪通知展示
            PushLog.inst().log(TAG + "- showNotification: start NotificationActivity");
            NotificationActivity.startMyself(context, entity);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",showNotification(),erro=" + e.toString());
        }
    }

    private void reportArrive(long msgId, String pushId, String channelType) {
        try {
            EventProperty param = new EventProperty();
            param.put("msgid", String.valueOf(msgId));
            param.put("pushid", String.valueOf(pushId));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(),
                    "PushFackNotificationArrive", channelType, param);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",reportArrive ,erro =" + e);
        }
    }


    /**
     * True only for ORIENTATION_LANDSCAPE; portrait, square and undefined orientations all return
     * false.
     */
    public boolean isLandscape(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }


}
