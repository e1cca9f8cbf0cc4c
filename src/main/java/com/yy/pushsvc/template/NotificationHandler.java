/*
 * Decides when an image notification is posted while its images load, counting callbacks against
 * the number of image targets. Once placeholders for every target have started loading, the
 * notification is queued in delayNotificationMap and SHOW_DEFAULT is posted after count * 1000 ms.
 * Once exactly maxImgCount loads have finished, successfully or not, SHOW_TARGET is posted 500 ms
 * later. Both messages run on the main looper. SHOW_TARGET drops any pending SHOW_DEFAULT and the
 * map entry, then re-posts the notification; SHOW_DEFAULT posts only if its map entry is still
 * there.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHandler {
    /**
     * 超时后显示的类型（显示占位图和最新图）
     */
    private static final int SHOW_DEFAULT = 1;
    private static final int SHOW_TARGET = 2;

    /**
     * Counts finished image loads; success and failure count alike, isSeccess is only logged.
     */
    AtomicInteger complateCount = new AtomicInteger();
    AtomicInteger loadStartCount = new AtomicInteger();
    /**
     * 0 for a null list; then addComplate's first count is 1, never equal to 0, so only the
     * placeholder path can post.
     */
    int maxImgCount;
    int notificationId;
    Notification notification;
    Context context;
    List<YYPushImageTarget> imgList;

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TARGET:
                    //目标图片下载完成
                    PushLog.inst().log("showTargetotificationDelay// nid=" + notificationId);
                    // Cancels a pending SHOW_DEFAULT so the placeholder version cannot replace the
                    // final one afterwards.
                    mainHandler.removeMessages(SHOW_DEFAULT);
                    // Cancels whatever is shown under this id, then posts the current notification
                    // under the same id.
                    NotificationUtil.cancleNotification(context, notificationId);
                    delayNotificationMap.remove(notificationId);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(notificationId, notification);
                    break;
                case SHOW_DEFAULT:
                    // remove returns null when SHOW_TARGET already cleared the entry or nothing
                    // was queued, and then nothing is shown.
                    Notification tempalte = delayNotificationMap.remove(notificationId);
                    if (tempalte != null) {
                        PushLog.inst().log("showNotificationDelay// nid=" + notificationId);
                        NotificationUtil.cancleNotification(context, notificationId);
                        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(notificationId, tempalte);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Notifications waiting for SHOW_DEFAULT, keyed by id; written in showNotificationDelay and
     * read in handleMessage on the main looper.
     */
    private ConcurrentHashMap<Integer, Notification> delayNotificationMap = new ConcurrentHashMap<>();

    public NotificationHandler(Context context, List<YYPushImageTarget> imageTargets, int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.maxImgCount = imageTargets != null ? imageTargets.size() : 0;
        this.notification = notification;
        this.context = context;
        imgList = imageTargets;
    }

    /**
     * 目标图片加载完成计数，全部完成后显示最新图片
     */
    public void addComplate(boolean isSeccess, String path) {
        try {
            // Fires only on the exact count: with 3 images the third completion schedules
            // SHOW_TARGET, and later calls do not.
            int c = complateCount.incrementAndGet();
            PushLog.inst().log("NotificationHandler//addComplate(),count=" + c + ",maxImgCount=" + maxImgCount
                    + ",url=" + path + ",issuccess=" + isSeccess);
            if (c == maxImgCount) {
                showNotificationDelay(notificationId, notification, 500, true);
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("NotificationHandler,addComplate ,erro =" + throwable);
        }
    }

    /**
     * 占位图显示计数,占位图补齐则显示带有占位图的通知（占位图为默认图）
     *
     * @param requstId        请求id
     */
    public void loadPlaceholder(final int requstId, Drawable placeholderDraw) {

        // Placeholder requests for other ids are ignored.
        if (requstId == notificationId) {
            int mStartCount = loadStartCount.incrementAndGet();
            if (mStartCount >= maxImgCount) {
                // The delay grows with the count, e.g. 2 images give 2000 ms; later calls past the
                // maximum are blocked while an entry is queued.
                showNotificationDelay(requstId, notification, mStartCount * 1000, false);
            }
        }
    }

    /**
     * 延缓通知显示
     *
     * @param notificationId 通知id
     * @param notification   通知
     * @param delayMillis    延缓时长
     * @param showCurrent     true 显示当前，false 显示默认图
     */
    public void showNotificationDelay(final int notificationId, final Notification notification, long delayMillis, boolean showCurrent) {
        try {

            PushLog.inst().log("NotificationHandler//showNotificationDelay//notificationId=" + notificationId + ",delayMillis=" + delayMillis + ",showCurrent = " + showCurrent);
            if (showCurrent) {
                // The handler reads the instance fields, not these parameters.
                mainHandler.sendEmptyMessageDelayed(SHOW_TARGET, delayMillis);
            } else {
                PushLog.inst().log("NotificationHandler//containsKey=" + delayNotificationMap.containsKey(notificationId));
                // Only the first request queues an entry; repeats while it is pending do nothing.
                if (!delayNotificationMap.containsKey(notificationId)) {
                    delayNotificationMap.put(notificationId, notification);
                    mainHandler.sendEmptyMessageDelayed(SHOW_DEFAULT, delayMillis);
                }
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("NotificationHandler,showNotificationDelay ,erro =" + throwable);
        }
    }

}
