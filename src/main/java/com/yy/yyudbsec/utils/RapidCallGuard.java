/*
 * Reports whether a call comes within one second of the last accepted call, using one static
 * timestamp shared by all callers.
 */
package com.yy.yyudbsec.utils;

public class RapidCallGuard {
    private static long lastCallTime = 0;

    /**
     * 防止连击的工具方法
     * @return
     */
    public static boolean isRapidCall() {
        final long cur = System.currentTimeMillis();
        long diff = cur - lastCallTime;
        // Example: for calls at 0, 500 and 1000 ms, the 500 ms call is rapid and leaves the
        // timestamp unchanged, so the 1000 ms call is accepted. A zero or negative gap is also
        // accepted.
        if (0 < diff && diff < 1000) {
            return true;
        }
        lastCallTime = cur;
        return false;
    }
}
