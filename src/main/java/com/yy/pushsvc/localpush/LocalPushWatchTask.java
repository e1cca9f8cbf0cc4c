/*
 * Runs a repeating check on its own handler thread that decides whether to show one locally stored
 * push. onStart loads the stored pushes asynchronously. Only when some exist does it register for
 * system time changes and post the first check one second later. Each check either waits for a
 * later time or the configured show window, or picks a random cached push, broadcasts it to the
 * app's own package and records the show time so that later checks that day back off. onStop
 * unregisters the receiver and drops the pending check, and a time-change broadcast reposts it.
 */
package com.yy.pushsvc.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;
import android.util.Log;

import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.AppStateTracker;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;
import com.yy.pushsvc.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;


/**
 * 负责监测后台运行环境，及定时触发
 */
public final class LocalPushWatchTask {

    /**
     * One minute, the shortest delay handleUnOpen will wait before it checks again.
     */
    private final static long MIN_DELAY = 1000 * 60;
    /**
     * Thirty minutes: the fallback delay before the next check, and the floor for the
     * already-shown delay; after a show it is doubled to one hour.
     */
    private final static long DEFAULT_DELAY_TIME = 30 * 60 * 1000;

    private static final String TAG = "LocalPushWatchTask";
    private final Handler mHandler;
    private final HandlerThread mHandleThread;
    private Context mContext;

    private AsyncLocalPushStore store;

    /**
     * The thread is started before mHandler is created because the Handler binds to that thread's
     * looper, so every check posted through mHandler runs on that thread, not the caller's. It
     * reports an init event carrying "1" or "0" for bInitialConfig.
     */
    public LocalPushWatchTask(Context context, boolean bInitialConfig) {
        this.mContext = context;
        mHandleThread = new HandlerThread("localPushTask");
        mHandleThread.start();
        mHandler = new Handler(mHandleThread.getLooper());

        store = new AsyncLocalPushStore();
        store.setReqestValue(context, bInitialConfig);
        PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(),
                "localPushInit",
                bInitialConfig ? "1" : "0");
    }

    /**
     * This receiver only fires after onStart has found stored pushes, since register is called
     * from there. A clock change makes any pending delay stale, so the check is rescheduled one
     * second later.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                if (store == null || store.getCache() == null) {
                    return;
                }
                PushLog.inst().log("LocalPushWatchTask- onReceive: TimeChange!");
                // Removing the callback first keeps at most one check pending, so repeated time
                // changes don't stack up loops.
                mHandler.removeCallbacks(mLoopCheckTask);
                mHandler.postDelayed(mLoopCheckTask, 1000);
            }
        }
    };

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mContext.registerReceiver(receiver, intentFilter);
    }

    private void unRegister() {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Throwable e) {
            Log.e(TAG, "unRegister: ", e);
        }
    }


    /**
     * Throws before doing any work when no Context is set. With a null or empty list nothing is
     * registered or scheduled, so the loop never starts.
     */
    public void onStart() throws Exception {
        if (mContext == null) {
            throw new Exception("Context is Null");
        }
        store.asynGetLocalPush(new AsyncLocalPushStore.Callback() {
            @Override
            public void onFinish(List<PushDBHelper.PushLocalPush> list) {
                Log.d(TAG, "asynGetLocalPush: " + list);
                if (null == list || list.size() == 0) {
                    // unsupport localpush
                    return;
                }
                register();
                mHandler.removeCallbacks(mLoopCheckTask);
                mHandler.postDelayed(mLoopCheckTask, 1000);
            }
        });
    }

    public void onStop() {
        // unRegister catches the error Android throws for a receiver that was never registered, so
        // onStop can be called even when onStart found nothing.
        unRegister();
        if (mHandler != null) {
            mHandler.removeCallbacks(mLoopCheckTask);
        }
    }

    /**
     * Every branch that keeps the loop alive reposts this same Runnable. An early return, or an
     * exception caught before a repost, ends the loop until onStart or a time change posts it
     * again.
     */
    private final Runnable mLoopCheckTask = new Runnable() {

        @Override
        public void run() {
            if (mContext == null) {
                PushLog.inst().log("LoopCheckTask: mContext is null");
                return;
            }
            try {
                // On these vendors the check returns without reposting, so no local push is ever
                // shown there.
                if (AppPackageUtil.isHuawei()
                        || AppPackageUtil.isMeizu(mContext)
                        || AppPackageUtil.isOppo()
                        || AppPackageUtil.isMiUi()) {
                    PushLog.inst().log("LocalPushWatchTask- LoopCheckTask: UnSupport hms/xiaomi/oppo/meizu");
                    return;
                }

                PushLog.inst().log("LocalPushWatchTask- LoopCheckTask: isBackggroud=" + AppStateTracker.isAppOnBackground());
                long firstRun = PushConfig.getPushConfig().getAppFirstRunTime(mContext);
                PushLog.inst().log("LocalPushWatchTask- LoopCheckTask: firstRunTime=" + PushTimeCalculator.millisToDate(firstRun));
                long lastShow = store.getLastShowTime();
                // Showing is attempted only when neither firstRun nor lastShow passes the isToday
                // check. Otherwise the next check waits until the next early morning.
                if (!DateUtils.isToday(firstRun) && !DateUtils.isToday(lastShow)) {
                    handleUnOpen();
                    return;
                }

                handleOpened();
            } catch (Throwable e) {
                Log.e(TAG, "mLoopCheckTask: ", e);
            }
        }

        // The absolute value keeps the delay non-negative, whatever TimeUtil.nextEarlyMorning
        // returns relative to now.
        private long getNextDelay() {

            Date now = new Date();
            return Math.abs(TimeUtil.nextEarlyMorning(new Date()).getTime() - now.getTime());
        }

        // Waits at least 30 minutes even when the next early morning is closer: with 10 minutes
        // left it still waits 30 minutes.
        private void handleOpened() {
            PushLog.inst().log("LocalPushWatchTask- handleOpened: Toady Has Run/Show");
            mHandler.postDelayed(this, Math.max(DEFAULT_DELAY_TIME, getNextDelay()));
        }

        // A push is shown only when the show-time string parses, isSatifyRecvCount passes for the
        // span from earlyMorning(now) to nextEarlyMorning(now), the cache is non-empty and now
        // lies inside the window. Otherwise the check reposts itself with a delay that depends on
        // which condition failed.
        private void handleUnOpen() {
            boolean satify = false;
            List<PushDBHelper.PushLocalPush> items = new ArrayList<PushDBHelper.PushLocalPush>();
            String showTime = store.getShowTime();
            long[] tmSection = getActionTimeRange(showTime);
            Date now = TimeUtil.nowDate();
            if (null != tmSection
                    && tmSection.length == 2
                    && store.isSatifyRecvCount(
                    TimeUtil.earlyMorning(now).getTime(),
                    TimeUtil.nextEarlyMorning(now).getTime())) {
                items = store.getCache();
                satify = !items.isEmpty();
            }

            if (satify && now.getTime() >= tmSection[0] && now.getTime() <= tmSection[1]) {

                // items is non-empty here because satify requires it, so nextInt never receives
                // zero. With 3 items the index is 0, 1 or 2.
                int index = new Random().nextInt(items.size()) % items.size();
                PushDBHelper.PushLocalPush showLocalPush = items.get(index);
                PushLog.inst().log("LocalPushWatchTask- handleUnOpen: showLocalPush=" + showLocalPush);
                showLocalPush(showLocalPush);
                // After a show, the next check waits until TimeUtil.tomorrow, but never less than
                // one hour.
                mHandler.postDelayed(this, Math.max(DEFAULT_DELAY_TIME * 2, TimeUtil.tomorrow(now).getTime() - now.getTime()));
            } else if (satify) {
                // The window is known but now lies outside it. Before the start, the check waits
                // exactly until the start: at 09:00 with a 20:00 start that is 11 hours. After the
                // end, compareInterval derives the wait from today's start. The result is then
                // floored at one minute.
                long delay = MIN_DELAY;
                if (now.getTime() < tmSection[0]) {
                    delay = Math.abs(tmSection[0] - now.getTime());
                } else if (now.getTime() > tmSection[1]) {
                    delay = TimeUtil.compareInterval(new Date(tmSection[0]), now);
                }

                delay = Math.max(MIN_DELAY, delay);
                PushLog.inst().log("LocalPushWatchTask- handleUnOpen: continue delay:" + delay);
                mHandler.postDelayed(this, delay);
            } else {
                PushLog.inst().log("LocalPushWatchTask- handleUnOpen: continue delay: 30min");
                mHandler.postDelayed(this, DEFAULT_DELAY_TIME);
            }
        }
    };

    /**
     * The broadcast action comes from the app key, and setPackage keeps the broadcast inside this
     * app. msgId is the current time and is also saved as the last show time, which makes
     * DateUtils.isToday(lastShow) true for the rest of the day. A non-numeric pushId fails in
     * Long.parseLong before sending, so nothing is broadcast, saved or reported. Any failure is
     * only logged, and the caller still reposts.
     */
    private void showLocalPush(PushDBHelper.PushLocalPush showLocalPush) {
        try {
            int appKeyInt = AppPackageUtil.getAppKey(mContext);
            long msgId = System.currentTimeMillis();

            Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(appKeyInt));
            intent.putExtra("payload", showLocalPush.payload.getBytes());
            intent.putExtra("MsgID", msgId);
            intent.putExtra("PushID", Long.parseLong(showLocalPush.pushId));
            intent.putExtra("ChannelType", 257);
            intent.putExtra("transType", 2);
            intent.putExtra("isNeedShow", 1);
            intent.setPackage(mContext.getApplicationContext().getPackageName());
            mContext.sendBroadcast(intent);

            store.saveLastShowTime(msgId);
            EventProperty reportEx = new EventProperty();
            reportEx.put("msgid", String.valueOf(msgId));
            reportEx.put("pushid", String.valueOf(showLocalPush.pushId));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(),
                    "PushMessageArrived",
                    "local",
                    reportEx);

            PushReporter.getInstance().reportEvent("localPushArrive", showLocalPush.pushId, String.valueOf(msgId));
        } catch (Throwable e) {
            PushLog.inst().log("LocalPushWatchTask- showLocalPush: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Parses "HH:mm-HH:mm" into today's start and end in epoch millis, both placed on the current
     * calendar day; for example "19:30-21:00" gives today at 19:30:00 and 21:00:00. A null string,
     * the wrong number of parts or a non-numeric field is caught and yields null.
     */
    private long[] getActionTimeRange(String showTime) {
        try {
            String[] tmSection = showTime.split("-");
            if (tmSection == null || tmSection.length != 2) {
                throw new Exception("showTime params invalide:" + showTime);
            }
            String[] startTime = tmSection[0].split(":");
            String[] endTime = tmSection[1].split(":");
            if (startTime == null || startTime.length != 2
                    || endTime == null || endTime.length != 2) {
                throw new Exception("showTime params hm invalide!");
            }

            long now = System.currentTimeMillis();
            PushLog.inst().log("LocalPushWatchTask- getActionTimeRange: now=" + PushTimeCalculator.millisToDate(now));

            Calendar calSt = Calendar.getInstance();
            calSt.setTimeInMillis(now);
            calSt.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startTime[0]));
            calSt.set(Calendar.MINUTE, Integer.valueOf(startTime[1]));
            calSt.set(Calendar.SECOND, 0);

            Calendar calEd = Calendar.getInstance();
            calEd.setTimeInMillis(now);
            calEd.set(Calendar.HOUR_OF_DAY, Integer.valueOf(endTime[0]));
            calEd.set(Calendar.MINUTE, Integer.valueOf(endTime[1]));
            calEd.set(Calendar.SECOND, 0);

            PushLog.inst().log("LocalPushWatchTask- getActionTimeRange: [%s-%s]",
                    PushTimeCalculator.millisToDate(calSt.getTimeInMillis()),
                    PushTimeCalculator.millisToDate(calEd.getTimeInMillis()));
            return new long[]{calSt.getTimeInMillis(), calEd.getTimeInMillis()};
        } catch (Throwable e) {
            PushLog.inst().log("LocalPushWatchTask- getActionTimeRange: " + Log.getStackTraceString(e));
            return null;
        }
    }

}
