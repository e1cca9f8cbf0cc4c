/*
 * Tracks the server clock as offsets from two device clocks and returns server time in whole
 * seconds. elapsedOffset follows the since-boot clock, which user clock changes do not move.
 * wallOffset follows the wall clock and is persisted, so a later instance can rebuild
 * elapsedOffset from it. A receiver registered in the constructor recomputes wallOffset when the
 * date, time or zone changes.
 */
package com.yy.yyudbsec.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;

class TimeSync {
    private Long elapsedOffset = null;
    private Long wallOffset = null;
    private final byte[] lock = new byte[0];

    private Context context;
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (elapsedOffset != null) {
                synchronized (lock) {
                    // Treats elapsedOffset as still correct and shifts wallOffset to absorb the
                    // clock change.
                    wallOffset = SystemClock.elapsedRealtime() + elapsedOffset - System.currentTimeMillis();
                    saveOffset();
                }
            }
        }
    };

    TimeSync(Context context) {
        this.context = context.getApplicationContext();

        SharedPreferences sharedPreferences = this.context.getSharedPreferences("net34del3tim", Context.MODE_PRIVATE);
        final long defaultValue = 912831923019283L;
        wallOffset = sharedPreferences.getLong("dt", defaultValue);
        // The default marks that no offset was stored; getServerTime then returns -1 until
        // setServerTime runs.
        if (wallOffset == defaultValue) {
            wallOffset = null;
        } else {
            elapsedOffset = System.currentTimeMillis() + wallOffset - SystemClock.elapsedRealtime();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        this.context.registerReceiver(timeReceiver, intentFilter);
    }

    private void saveOffset() {
        if (wallOffset == null) return;

        SharedPreferences sharedPreferences = context.getSharedPreferences("net34del3tim", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("dt", wallOffset);
        editor.commit();
    }

    void unregister() {
        context.unregisterReceiver(timeReceiver);
    }

    void setServerTime(long time) {
        synchronized (lock) {
            // Server time arrives in seconds. For example, setServerTime(1000) at elapsedRealtime
            // 5000 gives elapsedOffset 995000, so getServerTime at 7000 returns 1002.
            long now = time * 1000;
            elapsedOffset = now - SystemClock.elapsedRealtime();
            wallOffset = now - System.currentTimeMillis();
            saveOffset();
        }
    }

    Long getServerTime() {
        // -1 means no offset is known yet. Results are whole seconds, truncated by integer
        // division.
        if (elapsedOffset == null && wallOffset == null) return -1L;
        else if (elapsedOffset != null) {
            return (elapsedOffset + SystemClock.elapsedRealtime()) / 1000;
        } else {
            return (wallOffset + System.currentTimeMillis()) / 1000;
        }
    }
}
