/*
 * Turns Java thread stacks into text. format writes a header line with the thread's name, id and
 * state, then one tab-indented "at" line per frame; the other two methods pass it the main
 * thread's stack or every live thread's stack.
 */
package com.yy.sdk.crashreport.util;

import android.os.Looper;

import java.util.Map;

/**
 * Java stack traces of the running threads, as text.
 */
public class JavaStack {

    public static String getMainThreadJavaStackTrace() {
        Thread main = Looper.getMainLooper().getThread();
        return format(main, main.getStackTrace());
    }

    /**
     * Every live thread's stack, one block per thread.
     */
    public static String getStack() {
        StringBuilder sb = new StringBuilder();
        // Thread.getAllStackTraces gives no set order, so the thread blocks come out unsorted.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            sb.append(format(entry.getKey(), entry.getValue())).append('\n');
        }
        return sb.toString();
    }

    public static String format(Thread thread, StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder();
        sb.append('"').append(thread.getName()).append("\" tid=").append(thread.getId())
                .append(' ').append(thread.getState()).append('\n');
        for (StackTraceElement element : stack) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }
}
