package com.yy.pushsvc.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic of the local push: midnights, the same time tomorrow, and the wait until a time
 * of day comes round again.
 */
public class TimeUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static Date nowDate() {
        return new Date();
    }

    /** 00:00 of the given day. */
    public static Date earlyMorning(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** 00:00 of the day after. */
    public static Date nextEarlyMorning(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(earlyMorning(date));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /** The same time on the day after. */
    public static Date tomorrow(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /** Milliseconds from now until the time of day of target next comes (tomorrow if passed). */
    public static long compareInterval(Date target, Date now) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        Calendar t = Calendar.getInstance();
        t.setTime(target);
        cal.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, t.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
        long next = cal.getTimeInMillis();
        if (next <= now.getTime()) {
            next += DAY_MS;
        }
        return next - now.getTime();
    }
}
