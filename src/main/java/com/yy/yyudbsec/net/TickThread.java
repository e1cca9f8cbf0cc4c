package com.yy.yyudbsec.net;

import android.os.SystemClock;

/**
 * A thread that loops and ticks every second.
 */
class TickThread extends Thread {
    private volatile boolean stopped = false;
    private TickListener listener = null;

    interface TickListener {
        void onTick();
    }

    void stopTicking() {
        stopped = true;
    }

    void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        while (!stopped) {
            long t0 = SystemClock.currentThreadTimeMillis();
            // A listener must be set before start(), or this throws.
            listener.onTick();
            long t1 = SystemClock.currentThreadTimeMillis();
            // Only the thread's CPU time in onTick is subtracted. Time spent blocked inside it
            // still lengthens the period. Thread.sleep waits in real time (SystemClock.sleep would
            // only move a test host's simulated clock).
            try {
                Thread.sleep(Math.max(0, 1000 - (t1 - t0)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
