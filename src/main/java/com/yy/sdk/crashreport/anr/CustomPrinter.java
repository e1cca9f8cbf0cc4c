/*
 * Flags main-thread messages whose dispatch outlasts a threshold. As a Looper message-logging
 * Printer, println gets a '>' line when dispatch starts. That line records uptime and thread CPU
 * time, is kept as the reason, and posts mRunnable to a private HandlerThread after the threshold;
 * any other line cancels it. Because the watchdog runs on its own thread, it fires while the
 * dispatch is still stuck and hands the timestamps and reason to the listener when the app is in
 * the foreground.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Printer;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomPrinter implements Printer {
    private static final String TAG = "MyPrinter";

    private static final int DEFAULT_BLOCK_THRESHOLD_MILLIS = 1000;

    private long mBlockThresholdMillis = DEFAULT_BLOCK_THRESHOLD_MILLIS;

    private long mStartTimestamp = 0;
    private long mStartThreadTimestamp = 0;

    private LooperListener mLooperListener = null;

    private CustomHandlerThread customHandlerThread = null;

    private String anrReason = null;

    private AtomicBoolean mInit = new AtomicBoolean(false);

    CustomPrinter(LooperListener listener, long blockThresholdMillis) {
        if (mInit.getAndSet(true)) {
            Log.w(TAG, "CustomPrinter init already");
            return;
        }
        mLooperListener = listener;
        mBlockThresholdMillis = blockThresholdMillis;
        customHandlerThread = new CustomHandlerThread("customPrinter");
    }

    CustomPrinter(LooperListener listener) {
        if (mInit.getAndSet(true)) {
            Log.w(TAG, "CustomPrinter init already");
            return;
        }

        mLooperListener = listener;
        customHandlerThread = new CustomHandlerThread("customPrinter");
    }

    /**
     * Reads the private mMessages field of the main queue by reflection to get its head message;
     * an empty queue or any reflection failure yields a new blank Message, never null.
     */
    public static Message getMessage() {
        try {
            Looper mainLooper = Looper.getMainLooper();
            MessageQueue queue = mainLooper.getQueue();
            Field field = queue.getClass().getDeclaredField("mMessages");
            field.setAccessible(true);
            Message msg = (Message) field.get(queue);
            if (msg != null) {
                return msg;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return new Message();
    }


    /**
     * 判断是否出现 anr
     * @param uptimeMillis
     * @return true for anr
     */
    private boolean isBlock(long uptimeMillis) {
        // Strictly greater: with start 5000 and threshold 1000, uptime 6000 is not a block but
        // 6001 is.
        return uptimeMillis - mStartTimestamp > mBlockThresholdMillis;
    }

    /**
     * 通知anr事件
     * @param uptimeMillis
     * @param reason
     */
    private void notifyBlockEvent(long uptimeMillis, String reason) {
        // Blocks seen while the app is in the background are dropped, and so is every block when
        // no listener was given.
        if (ActivityHistory.INSTANCE.isForeground()) {
            if (mLooperListener != null) {
                final long endThreadTimestamp = SystemClock.currentThreadTimeMillis();
                mLooperListener.onBlockEvent(mStartTimestamp, uptimeMillis, mStartThreadTimestamp, endThreadTimestamp, reason);
            }
        }
    }

    private void startDump() {
        //每次开始派发消息，更新anr延迟事件
        customHandlerThread.getHandler().removeCallbacks(mRunnable);
        // Removing first keeps at most one pending watchdog, so each new dispatch restarts the
        // full threshold from its own start.
        customHandlerThread.getHandler().postDelayed(mRunnable, mBlockThresholdMillis);
    }

    private void stopDump() {
        //消息派发结束，移除延迟事件
        customHandlerThread.getHandler().removeCallbacks(mRunnable);

    }

    //监听日志回调
    @Override
    public void println(String x) {
        // While a debugger is attached nothing is recorded, scheduled or cancelled.
        if (Debug.isDebuggerConnected()) {
            return;
        }
        // An empty string makes charAt throw; any line not starting with '>' counts as the end of
        // a dispatch.
        if (x.charAt(0) == '>') {
            //主线程开始派发消息，记录开始时间并启动超时检测
            mStartTimestamp = SystemClock.uptimeMillis();
            mStartThreadTimestamp = SystemClock.currentThreadTimeMillis();
            anrReason = x;
            startDump();
        } else {
            //主线程消息派发结束
            long endTime = SystemClock.uptimeMillis();
            anrReason = null;
            stopDump();
        }
    }

    //超时后通知卡顿事件
    private Runnable mRunnable = () -> {
        notifyBlockEvent(SystemClock.uptimeMillis(), anrReason);
    };

    private Runnable mSavaMessageRunnable = () -> {
        SystemClock.uptimeMillis();
    };


    private static class CustomHandlerThread {

        private Handler handler = null;

        CustomHandlerThread(String name) {
            HandlerThread mHandlerThread = new HandlerThread(name);
            mHandlerThread.start();
            // getLooper returns null for a thread that was never started, so start must come
            // first.
            handler = new Handler(mHandlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }

    public interface LooperListener {
        /**
         * Times are uptime and thread CPU milliseconds; reason is the logging line that opened the
         * slow dispatch.
         */
        void onBlockEvent(long startTimestamp, long endTimestamp, long sThreadTimeStart, long endThreadTimestamp, String reason);
    }



}
