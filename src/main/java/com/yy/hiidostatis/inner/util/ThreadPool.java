/*
 * Runs SDK tasks one after another on a single daemon thread, next to a daemon Timer shared by the
 * SDK's timer tasks. Both are daemon threads, so pending work never keeps the process alive.
 */
package com.yy.hiidostatis.inner.util;

import com.yy.hiidostatis.inner.util.log.L;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker: one background thread that runs its tasks in order, and one shared timer.
 */
public class ThreadPool {
    private static final ThreadPool POOL = new ThreadPool();

    /**
     * A single thread keeps submitted tasks in submission order, so no two tasks ever run at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "statis-worker");
        t.setDaemon(true);
        return t;
    });
    private final Timer timer = new Timer("statis-timer", true);

    public static ThreadPool getPool() {
        return POOL;
    }

    /**
     * Any Throwable from a task is caught and logged. The following task still runs on the same
     * worker.
     */
    public void execute(final Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                L.error("ThreadPool", "task %s failed: %s", task, e);
            }
        });
    }

    public Timer getTimer() {
        return timer;
    }
}
