/*
 * Gives the whole process shared executors that are created on first use: a fixed pool of worker
 * threads for plain and Callable tasks, a scheduled pool for delayed tasks, and a Handler on the
 * main looper for posting to the UI thread. Each public call first runs the matching ensure
 * method, so no setup call is needed beforehand. shutdown stops both pools and clears their
 * fields, and the next task call builds a fresh pool. The main Handler is kept across shutdown.
 */
package com.yy.yyudbsec.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleTaskExecutor {

    /**
     * Used both as the thread count of the fixed pool and as the core size of the scheduled pool.
     */
    private static final int CORE_POOL_SIZE = 3;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named GalneDex thread #1, #2 and so on. Both pools share this counter, so
            // the two pools do not reuse each other's numbers.
            return new Thread(r, "GalneDex thread #" + mCount.getAndIncrement());
        }

    };

    private static ExecutorService sThreadPoolExecutor = null;

    private static ScheduledThreadPoolExecutor sScheduledThreadPoolExecutor = null;

    private static Handler sMainHandler = null;

    /**
     * The class lock stops two racing first callers from creating two Handlers.
     */
    private static synchronized void ensureMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static synchronized void ensureScheduledThreadPoolExecutor() {
        if (sScheduledThreadPoolExecutor == null) {
            sScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, sThreadFactory);
        }
    }

    private static synchronized void ensureThreadPoolExecutor() {
        if (sThreadPoolExecutor == null) {
            sThreadPoolExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);
        }
    }

    public static synchronized void executeTask(Runnable command) {
        ensureThreadPoolExecutor();
        sThreadPoolExecutor.execute(command);
    }

    /**
     * Creates the pool if needed, so the returned executor is never null.
     */
    public static synchronized ExecutorService getExecutor() {
        ensureThreadPoolExecutor();
        return sThreadPoolExecutor;
    }

    public static void runTaskOnUiThread(Runnable action) {
        ensureMainHandler();
        sMainHandler.post(action);
    }

    public static synchronized ScheduledFuture<?> scheduleTask(long delay, Runnable command) {
        ensureScheduledThreadPoolExecutor();
        // The delay is in milliseconds, and the returned future can cancel the task before it
        // starts.
        return sScheduledThreadPoolExecutor.schedule(command, delay, TimeUnit.MILLISECONDS
                );
    }

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable action) {
        ensureMainHandler();
        sMainHandler.postDelayed(action, delayMillis);
    }

    /**
     * Both pools finish tasks already queued but accept no new ones; posts already made to the
     * main Handler are left in place.
     */
    public static synchronized void shutdown() {
        if (sThreadPoolExecutor != null) {
            sThreadPoolExecutor.shutdown();
            sThreadPoolExecutor = null;
        }
        if (sScheduledThreadPoolExecutor != null) {
            sScheduledThreadPoolExecutor.shutdown();
            sScheduledThreadPoolExecutor = null;
        }
    }

    /**
     * An exception thrown by the task is rethrown from Future.get instead of surfacing on the pool
     * thread.
     */
    public static synchronized <T> Future<T> submitTask(Callable<T> task) {
        ensureThreadPoolExecutor();
        return sThreadPoolExecutor.submit(task);
    }

}
