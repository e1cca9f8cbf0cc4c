/*
 * Tags network traffic from the calling thread with a fixed TrafficStats tag and clears it again;
 * the tag is per thread, so both calls must run on the same thread, and below API 15 both do
 * nothing.
 */
package com.baidu.sofire.device;

import android.annotation.SuppressLint;
import android.net.TrafficStats;
import android.os.Build;

public final class TrafficStatsTag {
    @SuppressLint({"NewApi"})
    public static void setTrafficTag() {
        try {
            if (Build.VERSION.SDK_INT >= 15) {
                TrafficStats.setThreadStatsTag(155648);
            }

        } catch (Throwable error) {
            ErrorReporter.report();
        }
    }

    @SuppressLint({"NewApi"})
    public static void clearTrafficTag() {
        try {
            if (Build.VERSION.SDK_INT >= 15) {
                TrafficStats.clearThreadStatsTag();
            }

        } catch (Throwable error) {
            ErrorReporter.report();
        }
    }
}
