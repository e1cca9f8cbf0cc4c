/*
 * Installs main-thread stall watchdogs on API 23 and higher: a CustomPrinter set as the main
 * Looper's message logger, which checks dispatch time against a threshold, and optionally an
 * IdleHandlerMonitor and a SyncBarrierMonitor. The static flag mCheck makes the two openAnrMonitor
 * variants take effect only once between them, and mCheckAnr does the same for openAnrLooper.
 * closeAnrMonitor undoes the logger and the barrier monitor only if one of the openAnrMonitor
 * variants ran.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.util.JavaStack;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ANR 监控
 *
 */
public class AnrMonitor {

    private static final String TAG = "ANRMonitor";
    /**
     * True while a full monitor is installed; set by both openAnrMonitor variants and cleared by
     * closeAnrMonitor.
     */
    private static AtomicBoolean mCheck = new AtomicBoolean(false);
    /**
     * Guards openAnrLooper only; closeAnrMonitor does not clear it, so after a close openAnrLooper
     * will not install again.
     */
    private static AtomicBoolean mCheckAnr = new AtomicBoolean(false);
    public static void closeAnrMonitor() {
        // getAndSet(false) makes repeated closes harmless; because the Looper holds a single
        // printer, passing null also removes a printer installed by openAnrLooper.
        if (!mCheck.getAndSet(false)) {
            return;
        }
        Looper.getMainLooper().setMessageLogging(null);
        SyncBarrierMonitor.stopSyncBarrierMonitor();
    }

    /**
     * Installs only the Looper printer with the caller's listener; since each open call replaces
     * the main Looper's printer, the most recent call wins.
     */
    public static void openAnrLooper(long dispatchThreshold, CustomPrinter.LooperListener looperListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (mCheckAnr.getAndSet(true)) {
            return;
        }

        // 设置 Looper 监控
        Looper.getMainLooper().setMessageLogging(new CustomPrinter(looperListener, dispatchThreshold));
    }

    public static void openAnrMonitor(long dispatchThreshold) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (mCheck.getAndSet(true)) {
            return;
        }

        // 设置 Looper 监控
        Looper.getMainLooper().setMessageLogging(new CustomPrinter((realStart, realEnd, threadStart, threadEnd, reason) -> {
            // Logs the timing values from the printer, the message being handled and the main
            // thread's Java stack; any Throwable, for example from a null message, is caught here
            // so it does not propagate into the Looper's dispatch.
            try {
                Message message = CustomPrinter.getMessage();
                Log.w(TAG, "realStart:" + realStart + ", realEnd:" + realEnd + ", threadStart:" + threadStart
                        + ", threadEnd:" + threadEnd + "-> reason:" + reason + ": message:" + message.toString()
                        + "--->when:" + message.getWhen() + "--->now:" + SystemClock.uptimeMillis());
                Log.w(TAG, JavaStack.getMainThreadJavaStackTrace());
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        }, dispatchThreshold));

        // 主线程MessageQueue闲时 监控
        new IdleHandlerMonitor(dispatchThreshold, info -> {
            // Passed to IdleHandlerMonitor with dispatchThreshold as its threshold; it logs the
            // current stack and ignores info.
            Log.w(TAG, "IdleHandlerMonitor");

            Log.w(TAG, JavaStack.getStack());
        });

        // 主线程Barrier监控
        new SyncBarrierMonitor(dispatchThreshold, dispatchThreshold, () -> {
            // TODO msgQueue内存在的同步Barrier监控 可选方案：1、预警 2、dump信息
        });
    }

    /**
     * Fully configurable variant that shares mCheck with the single-argument version, so whichever
     * of the two is called first sets up the monitors and the other then returns early.
     */
    public static void openAnrMonitor(long dispatchThreshold, long idleHandlerThreshold, long syncBarrierThreshold, long syncBarrierCheckInterval, CustomPrinter.LooperListener looperListener, IdleHandlerMonitor.IdleHandlerListener idleHandlerListener, SyncBarrierMonitor.BarrierListener barrierListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (mCheck.getAndSet(true)) {
            return;
        }

        // 设置 Looper 监控
        Looper.getMainLooper().setMessageLogging(new CustomPrinter(looperListener, dispatchThreshold));

        // 主线程MessageQueue闲时 监控
        new IdleHandlerMonitor(idleHandlerThreshold, idleHandlerListener);

        // 主线程Barrier监控
        new SyncBarrierMonitor(syncBarrierThreshold, SyncBarrierMonitor.CHECK_STRICTLY_MAX_COUNT, syncBarrierCheckInterval, barrierListener);
    }
}
