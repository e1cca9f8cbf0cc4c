/*
 * Calls the tick listener about once a second on its own thread until stopTicker sets the volatile
 * flag, which is checked before each tick; setOnTickListener must run before start.
 */
package com.yy.yyudbsec.network;

import android.os.SystemClock;

class TickerThread extends Thread {

    interface OnTickListener {
        void onTick();
    }

    private OnTickListener listener = null;
    private volatile boolean isStop = false;

    @Override
    public void run() {

        while (!isStop) {
            long s = SystemClock.currentThreadTimeMillis();

            listener.onTick();

            long e = SystemClock.currentThreadTimeMillis();
            SystemClock.sleep(1000 - (e - s));
        }
    }

    void setOnTickListener(OnTickListener listener) {
        this.listener = listener;
    }

    void stopTicker() {
        this.isStop = true;
    }
}
