package tv.athena.klog.api;

import android.util.Log;

import java.util.Arrays;

import kotlin.jvm.functions.Function0;
import tv.athena.klog.hide.writer.LogWriter;
import tv.athena.util.format.StringFormatKt;

/**
 * The log facade: formats the message (String.format style; the plain text when that fails) and
 * writes it to the log file of the configured ILogService, or to logcat while no log file is open.
 */
public final class KLog {
    private KLog() {
    }

    public static void v(String tag, String format, Object... args) {
        log(LogLevel.LEVEL_VERBOSE, tag, format, null, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(LogLevel.LEVEL_DEBUG, tag, format, null, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(LogLevel.LEVEL_INFO, tag, format, null, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(LogLevel.LEVEL_WARN, tag, format, null, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(LogLevel.LEVEL_ERROR, tag, format, null, args);
    }

    /** The error's stack trace follows the message. */
    public static void e(String tag, String format, Throwable error, Object... args) {
        log(LogLevel.LEVEL_ERROR, tag, format, error, args);
    }

    /** The message is built only when it is logged; a Throwable is logged with its stack trace. */
    public static void e(String tag, Function0<?> message) {
        Object value = message.invoke();
        if (value instanceof Throwable) {
            log(LogLevel.LEVEL_ERROR, tag, "", (Throwable) value);
        } else {
            log(LogLevel.LEVEL_ERROR, tag, String.valueOf(value), null);
        }
    }

    private static void log(int level, String tag, String format, Throwable error, Object... args) {
        String message = args == null || args.length == 0 ? String.valueOf(format)
                : StringFormatKt.formatCompat(String.valueOf(format), Arrays.copyOf(args, args.length));
        if (error != null) {
            message = message + "\n" + Log.getStackTraceString(error);
        }
        if (!LogWriter.INSTANCE.write(level, tag, message)) {
            if (!LogWriter.INSTANCE.isOpen()) {
                Log.println(Log.VERBOSE + level, tag, message);
            }
        }
    }
}
