/*
 * Sends formatted and error logs to a LogPrinter when one is set, and otherwise to
 * android.util.Log through formatCompat. Nothing in this class assigns delegate, so as written
 * both methods take the Log fallback.
 */
package tv.athena.util.log;

import android.util.Log;

import java.util.Arrays;

import tv.athena.util.format.StringFormatKt;

public final class LogUtil {
    private static LogPrinter delegate;

    private LogUtil() {
    }

    public static final LogUtil INSTANCE = new LogUtil();

    /**
     * 打印错误日志，同时将堆栈一同打印
     *
     * @param tag    日志tag
     * @param format 需要打印的日志内容
     * @param e      需要打印的异常栈
     * @param args   需要转义的参数
     */
    public static final void logError(String tag, String format, Throwable e, Object... args) {
        if (delegate != null) {
            LogPrinter printer = delegate;
            if (printer != null) {
                printer.printError(tag, format, e, Arrays.copyOf(args, args.length));
            }
        } else {
            // The stack trace is appended to the format before formatting, so a % inside the trace
            // can make String.format fail; formatCompat then logs the unformatted text.
            Log.e(tag, StringFormatKt.formatCompat(e != null ?
                    format + " \nException occurs at " +
                            Log.getStackTraceString(e) : format, Arrays.copyOf(args, args.length)));
        }

    }

    /**
     * 打印带格式化的日志内容
     *
     * @param tag    日志tag
     * @param format 需要打印的日志内容
     * @param args   需要转义的参数
     */
    public static final void logFormat(String tag, String format, Object... args) {
        if (delegate != null) {
            LogPrinter printer = delegate;
            if (printer != null) {
                printer.printFormat(tag, format, Arrays.copyOf(args, args.length));
            }
        } else {
            Log.i(tag, StringFormatKt.formatCompat(format, Arrays.copyOf(args, args.length)));
        }

    }
}
