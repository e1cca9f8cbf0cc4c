/*
 * Polls PushDBHelper for a delayed push message on a dedicated HandlerThread, with an interval
 * that doubles while nothing is found. Each run fetches one message, handles it if present, and
 * schedules itself again. A message is broadcast to the app's own package only when its time is up
 * and deleting it from the database succeeds. The constructor starts the thread and onStart posts
 * the first run. revertTime resets the interval and runs at once, and onStop removes the pending
 * run and quits the thread.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.yy.config.AppConfigHolder;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

final class PushDelayMsgWatcher {
    /**
     * Both bounds are in seconds; the run multiplies the interval by 1000 when posting.
     */
    private static final long MIN_INTERVAL = 15; // seconds
    private static final long MAX_INTERVAL = 300; // seconds

    /**
     * volatile because revertTime writes it from its calling thread while runs read and double it
     * on the watch thread.
     */
    private volatile long watchInterval = MIN_INTERVAL;

    private final PushDBHelper dbHelper;
    private final HandlerThread watchThread;
    private final Runnable delayRun;
    private final Handler delayHandler;
    private static final String TAG = "PushDelayMsgWatcher";

    public PushDelayMsgWatcher(Context ctx) {
        dbHelper = PushDBHelper.getInstance(ctx.getApplicationContext());

        watchThread = new HandlerThread("PushDelayMsgWatcher");

        delayRun = new Runnable() {
            @Override
            public void run() {
                try {
                    PushDBHelper.PushDelayMsg msg = dbHelper.getPushDelayMsg();
                    if (msg != null) {
                        handleDelayMsg(ctx, msg);
                    } else {
                        // Backoff goes 15, 30, 60, 120, 240, 480; doubling stops once the value is
                        // at least 300, so it settles at 480.
                        watchInterval = watchInterval < MAX_INTERVAL ? watchInterval * 2 : watchInterval;
                        Log.d(TAG, "PopTopPushDelayMsg is null, Wait: " + watchInterval);
                    }
                    // Finding a message does not reset the interval; only revertTime does.
                    delayHandler.postDelayed(this, watchInterval * 1000);
                } catch (Throwable e) {
                    // An exception skips the repost, so polling stops until onStart or revertTime
                    // posts again.
                    Log.w(TAG, "delayHandle exception:" + Log.getStackTraceString(e));
                }
            }
        };

        watchThread.start();
        // getLooper is called after start; the Runnable reads delayHandler only when it runs,
        // after this assignment.
        delayHandler = new Handler(watchThread.getLooper());
    }


    public void revertTime() {
        try {
            watchInterval = MIN_INTERVAL;
            Log.d(TAG, "revertTime !!");
            if (watchThread != null && delayHandler != null) {
                // After onStop the thread is dead, so revertTime posts nothing.
                if (watchThread.isAlive()) {
                    delayHandler.removeCallbacks(delayRun);
                    delayHandler.post(delayRun);
                }
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("PushDelayMsgWatcher,revertTime ,erro =" + throwable);
        }
    }

    public void onStart() {
        if (delayHandler != null) {
            Log.d(TAG, "onStart !!");
            delayHandler.post(delayRun);
        }
    }

    public void onStop() {
        if (delayHandler != null) {
            Log.d(TAG, "onStop !!");
            delayHandler.removeCallbacks(delayRun);
        }
        // Quitting ends the looper, so later posts to delayHandler cannot run.
        watchThread.quit();
    }


    private final void handleDelayMsg(Context ctx, PushDBHelper.PushDelayMsg msg) {
        try {
            long currentTime = System.currentTimeMillis();
            // The limit comes from the app's option config.
            boolean isTimeUp = PushTimeCalculator.isLastTime(msg.time, currentTime, AppConfigHolder.getInstance().getOptionConfig().lastTimeLimit);

            Log.d(TAG, ".watchdog popMsgToShow msgid=" + (msg != null ? msg.msgid : "null") + ", isTimeUp=" + isTimeUp);

            // Nothing is sent unless the time is up and delPushDelayMsgFromDB reports success.
            if ((!isTimeUp || !dbHelper.delPushDelayMsgFromDB())) {
                return;
            }

            PushLog.inst().log("PushDelayMsgWatcher.watchdog popMsgToShow:" + msg);

            // The action is the app-key string and setPackage limits delivery to this app's own
            // package.
            Intent brocastIntent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(ctx.getApplicationContext())));
            // Payload is sent as the string's bytes in the platform default charset.
            brocastIntent.putExtra("payload", msg.payload.getBytes());
            brocastIntent.putExtra("MsgID", msg.msgid);
            brocastIntent.putExtra("PushID", msg.pushid);
            brocastIntent.putExtra("ChannelType", msg.channel);
            brocastIntent.putExtra("transType", 2);
            brocastIntent.putExtra("isNeedShow", 1);
            brocastIntent.setPackage(ctx.getApplicationContext().getPackageName());
            ctx.sendBroadcast(brocastIntent);
        } catch (Throwable throwable) {
            PushLog.inst().log("PushDelayMsgWatcher,handleDelayMsg ,erro =" + throwable);
        }
    }


}
