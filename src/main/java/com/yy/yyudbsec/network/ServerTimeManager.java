/*
 * Estimates server time from two stored offsets: one against the boot clock, which user clock
 * changes do not move, and one against the wall clock. The wall-clock offset is saved in
 * preferences so it survives a restart. syncServerSecTime sets both, and the constructor rebuilds
 * the boot offset from a saved wall offset. The receiver recomputes the wall offset whenever the
 * date, time or zone changes.
 */
package com.yy.yyudbsec.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;

class ServerTimeManager {
    /**
     * Sentinel returned by getLong when nothing is saved; the constructor treats it as having no
     * offset.
     */
    private final static long DEFAULT_DELTA = 912831923019283L;
    private final static String SP_FILENAME = "net34del3tim";
    private final static String KEY_DATETIME = "dt";
    private Context mContext;
    private Long deltaWithBootTime = null;
    private Long deltaWithDateTime = null;
    private final byte[] mLock = new byte[0];

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (deltaWithBootTime != null) {
                synchronized (mLock) {
                    // Current server estimate minus the new wall clock, so the saved offset stays
                    // right after the user changes the clock.
                    deltaWithDateTime = SystemClock.elapsedRealtime() + deltaWithBootTime - System.currentTimeMillis();
                    saveDeltaDateTime();
                }
            }
        }
    };

    ServerTimeManager(Context context) {
        mContext = context.getApplicationContext();

        SharedPreferences sp = mContext.getSharedPreferences(SP_FILENAME, Context.MODE_PRIVATE);
        deltaWithDateTime = sp.getLong(KEY_DATETIME, DEFAULT_DELTA);

        if (deltaWithDateTime == DEFAULT_DELTA)
            deltaWithDateTime = null;
        else
            deltaWithBootTime = System.currentTimeMillis() + deltaWithDateTime - SystemClock.elapsedRealtime();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    private void saveDeltaDateTime() {

        if (deltaWithDateTime == null) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences(SP_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(KEY_DATETIME, deltaWithDateTime);
        edit.commit();
    }

    /**
     * Pairs with the registration in the constructor and must run only once; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    void destroy() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Prefers the boot offset and returns -1 if never synced and nothing was saved. Example:
     * syncing 1000 s at boot time 5000 ms gives a boot offset of 995000 ms, so at 8000 ms it
     * returns 1003.
     */
    Long getServerSecTime() {

        if (deltaWithBootTime == null && deltaWithDateTime == null)
            return -1L;

        if (deltaWithBootTime != null)
            return (deltaWithBootTime + SystemClock.elapsedRealtime()) / 1000;
        else
            return (deltaWithDateTime + System.currentTimeMillis()) / 1000;
    }

    void syncServerSecTime(long serverSecTime) {
        synchronized (mLock) {
            serverSecTime *= 1000;
            deltaWithBootTime = serverSecTime - SystemClock.elapsedRealtime();
            deltaWithDateTime = serverSecTime - System.currentTimeMillis();
            saveDeltaDateTime();
        }
    }
}
