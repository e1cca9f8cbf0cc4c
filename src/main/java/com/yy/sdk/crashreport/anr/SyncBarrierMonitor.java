/*
 * Finds a sync barrier stuck at the head of the main queue and removes it. A static Timer runs
 * AutoCheckerTask every mCheckTimer ms. When the head has no target, which marks a barrier, and is
 * older than mBarrierTime, its arg1 token goes to startCheckLeaking. On the timer thread, that
 * loop posts async and sync probes to the main looper for up to mBarrierCount rounds. If only
 * async probes run, it removes the barrier reflectively and notifies the listener in the
 * foreground.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncBarrierMonitor {

    private static final String TAG = "SyncBarrierMonitor";
    private static final long DEFAULT_TIME = 3000;

    /**
     * Minimum age in ms, measured from the head message's when, before a barrier is examined.
     */
    private long mBarrierTime = DEFAULT_TIME;
    private int mBarrierCount = CHECK_STRICTLY_MAX_COUNT;

    //检测周期
    private long mCheckTimer = DEFAULT_CHECK_TIME;
    //默认3次
    static final int CHECK_STRICTLY_MAX_COUNT = 3;
    //默认2S
    private static final int DEFAULT_CHECK_TIME = 2000;

    /**
     * Async probes handled since the last sync probe; written only by probe handlers on the main
     * thread and read by the timer thread, hence volatile.
     */
    private volatile int barrierCount = 0;

    private AtomicBoolean mInit = new AtomicBoolean(false);

    private static Timer checkBarrierTimer;

    private BarrierListener mBarrierListener = null;

    private long mCheckCycleTime = 500;

    SyncBarrierMonitor(long barrierTime, int barrierCount, long checkTimer, BarrierListener listener) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (mInit.getAndSet(true)) {
            return;
        }
        mBarrierTime = barrierTime;
        mBarrierCount = barrierCount;
        mCheckTimer = checkTimer;
        startCheckBarrier(mCheckTimer);
        mBarrierListener = listener;
    }

    /**
     * Keeps the default round count and check period, setting only barrier age and the sleep
     * between rounds.
     */
    SyncBarrierMonitor(long barrierTime, long checkCycleTime, BarrierListener listener) {
        mBarrierTime = barrierTime;
        mCheckCycleTime = checkCycleTime;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (mInit.getAndSet(true)) {
            return;
        }
        startCheckBarrier(mCheckTimer);
        mBarrierListener = listener;

    }

    private void detectSyncBarrierMessage() {
        try {
            Class clazz = Class.forName("android.os.MessageQueue");
            Field field = null;
            //获取消息队列
            Looper mainLooper = Looper.getMainLooper();
            MessageQueue queue = mainLooper.getQueue();
            field = clazz.getDeclaredField("mMessages");
            field.setAccessible(true);
            //获取消息队列头部的Message
            Message msg = (Message) field.get(queue);
            if (msg != null) {
                //消息卡住了，开始循环检测消息
                if ((SystemClock.uptimeMillis() - msg.getWhen()) > mBarrierTime && msg.getTarget() == null) {
                    startCheckLeaking(msg.arg1);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 检测主线程消息是否被阻塞
     *
     * @return true 出现同步栅栏，消息被阻塞
     */
    private boolean detectSyncBarrierOnce() {
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A sync probe running means nothing blocks sync messages, so the count restarts.
                if (msg.arg1 == 0) {
                    barrierCount++;
                } else if (msg.arg1 == 1) {
                    barrierCount = 0;
                }

            }
        };

        // Two async probes handled with no sync probe between them confirm the barrier. With the
        // default three rounds, round one sends probes and the async one raises the count to 1,
        // and round two raises it to 2. Round three sees 2 and reports; with fewer than three
        // rounds it never reports.
        if (barrierCount > 1) {
            return true;
        }

        Message message = Message.obtain();
        // 异步消息: 可以调用hanlder.setAsynvhronous来设置消息setAsynchronous(boolean async)
        message.setAsynchronous(true);
        message.setTarget(mHandler);
        //0为异步消息，1为同步消息；只有异步消息被处理时，表示同步栅栏阻塞了消息
        message.arg1 = 0;
        Message message1 = Message.obtain();
        message1.arg1 = 1;
        mHandler.sendMessage(message);
        mHandler.sendMessage(message1);

        return false;
    }


    private int getSyncBarrierToken() {
        try {
            Class clazz = Class.forName("android.os.MessageQueue");
            Field field = null;
            Looper mainLooper = Looper.getMainLooper();
            MessageQueue queue = mainLooper.getQueue();
            field = clazz.getDeclaredField("mMessages");
            field.setAccessible(true);
            Message msg = (Message) field.get(queue);
            if (msg != null) {
                // A barrier keeps its token in arg1; an empty queue or reflection failure gives 0.
                return msg.arg1;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return 0;
    }

    /**
     * 移除同步屏障
     *
     * @param token
     */
    private void removeSyncBarrier(int token) {
        try {
            Looper mainLooper = Looper.getMainLooper();
            MessageQueue queue = mainLooper.getQueue();
            // removeSyncBarrier is not public, so it is looked up and invoked by reflection; any
            // failure, including one thrown inside it, is logged and the listener is not called.
            Method method = queue.getClass().getDeclaredMethod("removeSyncBarrier", int.class);
            method.setAccessible(true);
            method.invoke(queue, token);
            if (ActivityHistory.INSTANCE.isForeground()) {
                mBarrierListener.onEvent();
            }
        } catch (Exception e) {
           Log.e(TAG, e.toString());
        }
    }

    private void startCheckBarrier(long timer) {
        // Cancelling the previous static timer keeps one timer across all instances; the first
        // check runs after one full period.
        if (checkBarrierTimer != null) {
            checkBarrierTimer.cancel();
            checkBarrierTimer = null;
        }
        checkBarrierTimer = new Timer("syncBarrier");
        checkBarrierTimer.schedule(new AutoCheckerTask(), timer, timer);
    }

    private void startCheckLeaking(int token) {
        int maxCheckTime = mBarrierCount;
        barrierCount = 0;
        while (maxCheckTime > 0) {
            maxCheckTime--;
            // If the head is no longer this barrier, it was removed or replaced, so checking
            // stops.
            if (token == getSyncBarrierToken()) {
                //消息被阻塞
                if (!detectSyncBarrierOnce()) {
                    try {
                        Thread.sleep(mCheckCycleTime);
                    } catch (Exception e) {
                        //ignore
                    }

                } else {
                    //移除同步屏障
                    removeSyncBarrier(token);
                    break;
                }
            } else {
                break;
            }
        }
    }

    static void stopSyncBarrierMonitor() {
        if (checkBarrierTimer != null) {
            checkBarrierTimer.cancel();
            checkBarrierTimer = null;
        }
    }

    public interface BarrierListener {
        void onEvent();
    }

    private class AutoCheckerTask extends TimerTask {
        @Override
        public void run() {
            detectSyncBarrierMessage();
        }
    }
}
