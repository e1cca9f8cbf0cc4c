/*
 * Base for periodic samplers: a subclass supplies doSample, which runs again and again on one
 * HandlerThread shared by all instances, every mSampleInterval milliseconds, while mShouldSample
 * is true. start() and stop() switch the flag and schedule or cancel the self-reposting task.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class AbstractSampler {

    /**
     * 默认采样间隔时间
     */
    private static final int DEFAULT_SAMPLE_INTERVAL = 1000;
    /**
     * 采样频率，默认1秒
     */
    protected long mSampleInterval;

    /**
     * Static, so all sampler instances share the "AnrChecker-loop" thread and their samples run
     * one after another; the thread starts when the class is loaded and nothing here quits it.
     */
    private static HandlerThreadWrapper sLoopThread = new HandlerThreadWrapper("loop");

    /**
     *  是否继续采样
     */
    protected AtomicBoolean mShouldSample = new AtomicBoolean(false);

    /**
     * 循环采样任务
     */
    private Runnable mRunnable = new Runnable() {
        // Reposts itself only while the flag is set, and it reads mSampleInterval on each pass, so
        // a new interval takes effect from the next cycle.
        @Override
        public void run() {
            doSample();
            if (mShouldSample.get()) {
                sLoopThread.getHandler().postDelayed(mRunnable, mSampleInterval);
            }
        }
    };

    /**
     * 异步循环线程
     */
    private static class HandlerThreadWrapper {

        private Handler handler = null;

        HandlerThreadWrapper(String name) {
            HandlerThread handlerThread = new HandlerThread("AnrChecker-" + name);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }

    /**
     * 子类覆盖
     */
    abstract void doSample();

    AbstractSampler(long sampleInterval) {
        // Only 0 is replaced by the 1000 ms default; any other value, including a negative one, is
        // kept as given.
        mSampleInterval = (0L == sampleInterval ? DEFAULT_SAMPLE_INTERVAL : sampleInterval);
    }

    public void setSampleInterval(long sampleInterval) {
        // Values below 10 fall back to 1000, so 5 becomes 1000 while 10 stays 10; this is stricter
        // than the constructor.
        mSampleInterval = (sampleInterval < 10) ? DEFAULT_SAMPLE_INTERVAL : sampleInterval;
    }

    public void start() {
        if (mShouldSample.get()) {
            return;
        }

        mShouldSample.set(true);
        // A pending run is removed before the new post, so only one sampling chain exists for this
        // instance.
        sLoopThread.getHandler().removeCallbacks(mRunnable);
        sLoopThread.getHandler().post(mRunnable);
    }

    public void stop() {
        if (!mShouldSample.get()) {
            return;
        }
        mShouldSample.set(false);
        sLoopThread.getHandler().removeCallbacks(mRunnable);
    }
}
