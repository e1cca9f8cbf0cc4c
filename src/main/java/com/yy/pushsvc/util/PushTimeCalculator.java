/*
 * Keeps a clock aligned to a server time. setCurrentSrvTime stores the offset between the given
 * time and the monotonic nanoTime clock in milliseconds, and getCurrentTimeMillis adds the current
 * monotonic reading back. The result therefore keeps advancing from the server value and ignores
 * later changes to the device clock. The singleton starts aligned to the device clock.
 */
package com.yy.pushsvc.util;

import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushTimeCalculator {

    private static  PushTimeCalculator mInstance = null;
    private Long mCalculatedTime = 0L;
    private static final String TAG = "PushTimeCalculator";

    private PushTimeCalculator() {
        setCurrentSrvTime(System.currentTimeMillis());
    }

    public static synchronized PushTimeCalculator getInstance(){
        if(mInstance==null){
            mInstance = new PushTimeCalculator();
        }
        return mInstance;
    }

    /**判断当前时间与前一次时间是否超过了设定的间隔（分钟）*/
    public static synchronized boolean isLastTime(long last, long current, int timeInterval) {
        // Both times are cut to whole minutes first. For example, last 119999 ms and current
        // 120000 ms give minutes 1 and 2, so an interval of 1 passes after one millisecond.
        // Math.abs makes the order of the two times irrelevant.
        long lastTime = last / 1000 / 60;
        long currentTime = current / 1000 / 60;
        Log.d(TAG, "isLastTime min1=" + lastTime + ",min2=" + currentTime + ", interval=" + timeInterval);
        long value = Math.abs(currentTime - lastTime);
        return value >= timeInterval;
    }

    public void setCurrentSrvTime(long srvTime) {
        synchronized (this) {
            mCalculatedTime = srvTime - System.nanoTime() / 1000000;
        }
    }

    private long currentTimeMillis() {
        synchronized (this) {
            return mCalculatedTime + System.nanoTime() / 1000000;
        }
    }

    public static long getCurrentTimeMillis() {
        return getInstance().currentTimeMillis();
    }

    public static long getCurrentTimeSecond() {
        return getCurrentTimeMillis() / 1000;
    }

    public static String secondToDate(long second) {
        try {
            // A new formatter is built on each call and uses the device's default time zone; any
            // failure returns the text null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String d = format.format(new Date(second * 1000L));
            return d;
        }catch (Exception e){
            return "null";
        }
    }

    public static String millisToDate(long millis) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String d = format.format(new Date(millis));
            return d;
        }catch (Exception e){
            return "null";
        }
    }

    /*系统启动到现在的秒数*/
    public static long getSystemElapsedSecond(){
        long time = SystemClock.elapsedRealtime()/1000;
        return time;
    }
}
