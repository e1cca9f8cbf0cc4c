/*
 * Process-wide set of executors, created once in getPool with double-checked locking on a volatile
 * field. execute sends tasks to a fixed pool of five threads and falls back to a single-thread
 * queue when that pool rejects them. executeQueue and submitQueue run tasks one after another on
 * that queue, the delayed execute uses a one-thread scheduler, and executeOnMain posts to the main
 * looper. shutdown and shutdownNow stop the executors but keep the instance, so later calls
 * through getPool reach executors that reject new work.
 */
package com.yy.pushsvc.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unchecked")
public class PushThreadPool {
    private static volatile PushThreadPool sPushThreadPool;
    private ExecutorService executorService;
    private ExecutorService singleExecutorService;
    private ScheduledExecutorService scheduledExecutorService;
    private Handler mainThread;
    // 备用线程池，统计SDK的线程池执行失败时使用
    private ScheduledExecutorService spareExecutor;

    /**
     * Builds the pool's own executors.
     */
    private PushThreadPool() {
        if (null == mainThread) {
            mainThread = new Handler(Looper.getMainLooper());
        }
        // Five fixed threads and room for ten waiting tasks. With five running and ten queued, the
        // sixteenth task is rejected with RejectedExecutionException, which execute catches so it
        // can use the single-thread queue instead.
        executorService = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(10),
                new PushDefaultThreadFactory());
        singleExecutorService = Executors.newSingleThreadExecutor(new PushDefaultThreadFactory());
        scheduledExecutorService = Executors.newScheduledThreadPool(1, new PushDefaultThreadFactory());
    }

    public static PushThreadPool getPool() {
        if (sPushThreadPool == null) {
            synchronized (PushThreadPool.class) {
                if (null == sPushThreadPool) {
                    sPushThreadPool = new PushThreadPool();
                }
            }
        }
        return sPushThreadPool;
    }

    /**
     * 在主线程
     */
    public void executeOnMain(Runnable command, int delay) {
        if (null != mainThread) {
            // delay is in seconds; multiplying by 1000L keeps the product a long, so 3 becomes
            // 3000 ms with no int overflow.
            mainThread.postDelayed(command, delay * 1000L);
        }
    }

    public void execute(Runnable command) {
        try {
            executorService.execute(command);
        }catch (Throwable th){
            // After shutdown this fallback throws as well, and that exception reaches the caller.
            if (null != singleExecutorService) {
                singleExecutorService.execute(command);
            }
        }
    }

    public void executeQueue(Runnable command) {
        singleExecutorService.execute(command);
    }

    public <T> Future<T> submit(Callable<T> callable) {
        // Wrapping the Callable in a FutureTask lets it go through execute, fallback included,
        // while the caller still gets a Future for its result.
        FutureTask<T> task = new FutureTask(callable);
        execute(task);
        return task;
    }

    public <T> Future<T> submitQueue(Callable<T> callable) {
        FutureTask<T> task = new FutureTask(callable);
        executeQueue(task);
        return task;
    }

    public void shutdownNow() {
        if (null != executorService) {
            executorService.shutdownNow();
        }
        if (null != singleExecutorService) {
            singleExecutorService.shutdownNow();
        }

        if (null != scheduledExecutorService) {
            scheduledExecutorService.shutdownNow();
        }

        if (null != spareExecutor) {
            spareExecutor.shutdownNow();
            spareExecutor = null;
        }
    }

    public void shutdown() {
        if (null != executorService) {
            executorService.shutdown();
        }
        if (null != singleExecutorService) {
            singleExecutorService.shutdown();
        }

        if (null != scheduledExecutorService) {
            scheduledExecutorService.shutdown();
        }
        if (null != spareExecutor) {
            spareExecutor.shutdownNow();
            spareExecutor = null;
        }
    }

    private static class PushDefaultThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        PushDefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // poolNumber is shared by all factories, so the three created in the constructor name
            // their threads yypush-1-thread-N, yypush-2-thread-N and yypush-3-thread-N, in that
            // order.
            namePrefix = "yypush-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // A new thread inherits daemon status and priority from the creating thread. Forcing
            // non-daemon and priority 5 makes them the same whatever thread triggered the
            // creation.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != 5)
                t.setPriority(5);
            return t;
        }
    }

    /**
     * delay here is in milliseconds, unlike executeOnMain. A rejected schedule is only logged to
     * logcat, and the task never runs.
     */
    public void execute(Runnable command, long delay) {
        try {
            scheduledExecutorService.schedule(command, delay, TimeUnit.MILLISECONDS);
        }catch (Throwable th){
            Log.e("PushThreadPool", "execute: " + th);
        }
    }
}
