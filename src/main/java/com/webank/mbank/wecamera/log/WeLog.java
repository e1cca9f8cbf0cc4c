/*
 * Routes the library's log calls either to a pluggable LogWriter or, when none is set, to
 * android.util.Log filtered by a static threshold. The static block sets that threshold at class
 * load, and an installed writer receives every call regardless of level. Tags get the library
 * prefix before either path. A throwable that reaches android.util.Log is also handed to a
 * throwable handler.
 */
package com.webank.mbank.wecamera.log;

import android.util.Log;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 日志封装类
 */
public class WeLog {
    /**
     * The static block below overwrites this with 10, since it runs after field initializers; 10
     * is above Log.ASSERT (7), so every level check in the fallback path fails.
     */
    private static int level = Log.ERROR;
    private static LogWriter writer;

    /**
     * Prints the stack trace only when called with error false and a non-null throwable; a true
     * flag does nothing.
     */
    private static ThrowableHandler thHandler = new ThrowableHandler() {
        @Override
        public void handle(boolean error, Throwable throwable) {
            if (null != throwable && !error) {
                ThrowableExtension.printStackTrace(throwable);
            }
        }
    };

    private static Uninstantiable guard = new Uninstantiable();

    /**
     * A null tag gives "WeCamera"; tag "Preview" gives "WeCamera-Preview".
     */
    private static String tagName(String tag) {
        if (null == tag) {
            return "WeCamera";
        }
        return "WeCamera-" + tag;
    }

    static {
        silence();
    }

    /**
     * Silences the library entirely so that it does not emit any logging.
     */
    public static void silence() {
        level = 10;
    }

    public static void setWriter(final LogWriter cus) {
        writer = cus;
    }

    /**
     * Sets the same field as the LogWriter overload; a DefaultLogWriter argument binds here as the
     * more specific type.
     */
    public static void setWriter(final DefaultLogWriter cus) {
        writer = cus;
    }

    public static void d(String t, String msg, Object... args) {
        d(t, (Throwable) null, msg, args);
    }

    /**
     * Equivalent to Log.d(tag, message).
     *
     * @see android.util.Log#d(String, String)
     */
    public static void d(String t, Throwable err, String msg, Object... args) {
        final String tag = tagName(t);
        // A set writer bypasses the level threshold and receives the raw message and args, so any
        // formatting is left to the writer.
        if (null != writer) {
            writer.dispatch(Log.DEBUG, tag, err, msg, args);
        } else {
            if (level <= Log.DEBUG) {
                // String.format runs only when args are given, so a message containing % and no
                // args is logged verbatim instead of being parsed as a format.
                if (args.length > 0) {
                    Log.d(tag, String.format(msg, args), err);
                } else {
                    Log.d(tag, msg, err);
                }
                // Reached only after the message went to android.util.Log; a null err is skipped
                // inside reportThrowable.
                reportThrowable(true, err);
            }
        }
    }

    private static void reportThrowable(final boolean isTh, final Throwable err) {
        if (null != thHandler && null != err) {
            thHandler.handle(isTh, err);
        }
    }

    public static void i(String t, String msg, Object... args) {
        i(t, (Throwable) null, msg, args);

    }

    public static void i(String t, Throwable err, String msg, Object... args) {
        final String tag = tagName(t);
        if (null != writer) {
            writer.dispatch(Log.INFO, tag, err, msg, args);
        } else {
            if (level <= Log.INFO) {
                if (args.length > 0) {
                    Log.i(tag, String.format(msg, args), err);
                } else {
                    Log.i(tag, msg, err);
                }
                reportThrowable(true, err);
            }
        }
    }

    public static void w(String t, String msg, Object... args) {
        w(t, (Throwable) null, msg, args);
    }

    public static void w(String t, Throwable err, String msg, Object... args) {
        final String tag = tagName(t);
        if (null != writer) {
            writer.dispatch(Log.WARN, tag, err, msg, args);
        } else {
            if (level <= Log.WARN) {
                if (args.length > 0) {
                    Log.w(tag, String.format(msg, args), err);
                } else {
                    Log.w(tag, msg, err);
                }
                reportThrowable(true, err);
            }
        }
    }

    public static void e(String t, Throwable err, String msg, Object... args) {
        final String tag = tagName(t);
        if (null != writer) {
            writer.dispatch(Log.ERROR, tag, err, msg, args);
        } else {
            if (level <= Log.ERROR) {
                if (args.length > 0) {
                    Log.e(tag, String.format(msg, args), err);
                } else {
                    Log.e(tag, msg, err);
                }
                reportThrowable(true, err);
            }
        }
    }

    public interface ThrowableHandler {
        void handle(boolean error, Throwable throwable);
    }

    public static final class Uninstantiable {
        private Uninstantiable() {
        }
    }


    public static abstract class LogWriter {
        /**
         * Maps an android.util.Log priority to the matching method; any other value, such as 0,
         * falls to the empty default and is dropped.
         */
        public void dispatch(final int level, final String tag, final Throwable throwable, final String msg, final Object... args) {
            switch (level) {
                case Log.VERBOSE:
                    v(tag, throwable, msg, args);
                    break;
                case Log.DEBUG:
                    d(tag, throwable, msg, args);
                    break;
                case Log.INFO:
                    i(tag, throwable, msg, args);
                    break;
                case Log.WARN:
                    w(tag, throwable, msg, args);
                    break;
                case Log.ERROR:
                    e(tag, throwable, msg, args);
                    break;
                case Log.ASSERT:
                    wtf(tag, throwable, msg, args);
                    break;
                default:
            }
        }

        public abstract void v(String t, Throwable err, String msg, Object... args);

        public abstract void d(String t, Throwable err, String msg, Object... args);

        public abstract void i(String t, Throwable err, String msg, Object... args);

        public abstract void w(String t, Throwable err, String msg, Object... args);

        public abstract void e(String t, Throwable err, String msg, Object... args);

        /**
         * Left non-abstract so subclasses need not handle assert-level messages; by default they
         * are dropped.
         */
        public void wtf(String t, Throwable err, String msg, Object... args) {
        }
    }


    public static abstract class DefaultLogWriter extends LogWriter {
    }
}
