/*
 * Measures wall-clock milliseconds since the last start() in one shared static field and logs them
 * through LogUtils2 while DEBUG is true. Before any start(), time is 0, so the elapsed value
 * equals the current epoch time.
 */
package com.yy.yyudbsec.utils;

/**
 * 性能测试.
 */
public class PerformanceAnalyzer {
    private static final boolean DEBUG = true;
    private static long time;

    public static long getElapsed() {
        return System.currentTimeMillis() - time;
    }

    public static void printElapsed() {
        printElapsed(null);
    }

    public static void printElapsed(final String description) {
        if (DEBUG) {
            long time = getElapsed();
            if (description == null) {
                LogUtils2.debug(PerformanceAnalyzer.class, " Elapsed time is %d", time);
            } else {
                LogUtils2.debug(PerformanceAnalyzer.class, " %s elapsed time is %d", description, time);
            }
        }
    }

    public static void start() {
        if (DEBUG) {
            time = System.currentTimeMillis();
        }
    }
}
