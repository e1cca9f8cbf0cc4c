package com.yy.hiidostatis.inner.util.log;

import android.util.Log;

/**
 * The SDK's logger. The tag is a String or any object, whose class name is then used; the message
 * is a String.format pattern with its arguments.
 */
public class L {
    private static String tag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag == null ? "statis" : tag.getClass().getSimpleName();
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }

    public static void verbose(Object tag, String fmt, Object... args) {
        Log.v(tag(tag), format(fmt, args));
    }

    public static void debug(Object tag, String fmt, Object... args) {
        Log.d(tag(tag), format(fmt, args));
    }

    public static void info(Object tag, String fmt, Object... args) {
        Log.i(tag(tag), format(fmt, args));
    }

    public static void error(Object tag, String fmt, Object... args) {
        Log.e(tag(tag), format(fmt, args));
    }
}
