/*
 * Lazily builds two process-wide executors on first use: a fixed pool of three threads for
 * immediate work, and a scheduled pool with three core threads for delayed work. Both pools take
 * their threads from one factory. Creation runs in synchronized methods, so callers racing on the
 * first call still get a single instance of each pool.
 */
package com.yy.yyudbsec.utils.thread;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    private static ExecutorService fixedPool;
    private static ScheduledThreadPoolExecutor scheduledPool;
    private static Handler handler;

    public static ExecutorService getExecutor() {
        ensureFixedPool();
        return fixedPool;
    }

    public static ScheduledFuture<?> schedule(long msec, Runnable task) {
        ensureScheduledPool();
        // The delay is in milliseconds, and the returned future lets the caller cancel a task that
        // has not run yet.
        return scheduledPool.schedule(task, msec, TimeUnit.MILLISECONDS);
    }

    public static void execute(Runnable task) {
        ensureFixedPool();
        fixedPool.execute(task);
    }

    /**
     * Static synchronized locks the class, so two threads that both see null cannot each build a
     * pool.
     */
    private static synchronized void ensureFixedPool() {
        if (fixedPool == null) {
            fixedPool = Executors.newFixedThreadPool(3, threadFactory);
        }
    }

    private static synchronized void ensureScheduledPool() {
        if (scheduledPool == null) {
            scheduledPool = new ScheduledThreadPoolExecutor(3, threadFactory);
        }
    }

    /**
     * Both pools share this counter, so every thread gets a distinct number, starting at 1.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "GalneDex thread #" + counter.getAndIncrement());
        }
    };
}
