/*
 * Logs to logcat under one fixed tag. It also writes to a log file through LogUtils when external
 * storage is mounted and the configured level allows. Each public logging call formats its text,
 * reads the calling method's file and line from the current stack, and appends process, thread and
 * tag details before writing. Loading the class installs a crash handler that saves uncaught
 * exceptions through LogUtils.saveCrashLog and then passes them on. The stack-dump methods print
 * chosen frames of a stack as a series of info lines framed by begin and finish markers.
 */
package com.yy.yyudbsec.utils;

import android.os.Environment;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUtils2 {
    /**
     * Every logcat entry uses this tag. The caller's tag argument appears only inside the message,
     * as its C: part.
     */
    private static final String TAG = "galnedex";

    // Own log levels: a higher value means more verbose output
    private static final int LEVEL_ERROR = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_INFO = 4;
    private static final int LEVEL_DEBUG = 5;
    private static final int LEVEL_VERBOSE = 6;

    /**
     * Default INFO: error, warn and info lines reach the file. Debug output reaches logcat only,
     * because 4 >= 5 fails.
     */
    private static int logLevel = LEVEL_INFO;

    /**
     * Selects frames whose text contains any of these words when a stack is dumped without
     * showAll.
     */
    private static final Pattern stackFilter = Pattern.compile("(udbsec|swipebacklayout|pulltorefresh)");

    static {
        installCrashHandler();
    }

    /**
     * Any value outside the five levels maps to "".
     */
    public static String levelName(int level) {

        String levelString = "";

        if (LEVEL_ERROR == level) {
            levelString = "E";
        } else if (LEVEL_WARN == level) {
            levelString = "W";
        } else if (LEVEL_INFO == level) {
            levelString = "I";
        } else if (LEVEL_DEBUG == level) {
            levelString = "D";
        } else if (LEVEL_VERBOSE == level) {
            levelString = "V";
        }

        return levelString;
    }

    /***
     * 获取类名
     * 
     * @param tag
     *            类或者tag
     * @return 类名
     */
    private static String classNameOf(Object tag) {
        // A String tag is used as it is. Any other object is named by its class's simple name, so
        // a null tag throws NullPointerException.
        if (tag instanceof String) {
            return (String) tag;
        }

        return tag.getClass().getSimpleName();
    }

    /**
     * Example: ("Main", "A.java", 10, "hi") in process 123 on thread 1 yields "hi
     * (P:123)(T:1)(C:Main)at (A.java:10)".
     */
    private static String formatMessage(Object tag, String fileName, int lineNumber, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(message);
        builder.append("   (P:").append(android.os.Process.myPid()).append(")");
        builder.append("(T:").append(Thread.currentThread().getId()).append(")");
        builder.append("(C:").append(classNameOf(tag));
        builder.append(")");
        builder.append("at").append(" (").append(fileName).append(":").append(lineNumber);
        builder.append(")");

        return builder.toString();
    }

    /**
     * Same shape as formatMessage, but it starts with the tag name and adds the caller's method
     * name. Example: "Main Exception occurs at (P:123)(T:1) at run (A.java:10)".
     */
    private static String formatException(Object tag, String methodName, String fileName, int lineNumber) {
        StringBuilder builder = new StringBuilder();

        String msg = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();

        builder.append(msg);
        builder.append(" Exception occurs at ");
        builder.append("(P:").append(android.os.Process.myPid()).append(")");
        builder.append("(T:").append(Thread.currentThread().getId()).append(")");
        builder.append(" at ").append(methodName).append(" (");
        builder.append(fileName).append(":" + lineNumber);
        builder.append(")");

        return builder.toString();
    }

    /**
     * Returns the full printed trace, with its causes, as one string.
     */
    public static String stackTraceToString(Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ThrowableExtension.printStackTrace(exception, pw);
        return sw.toString();
    }

    /**
     * Holds the handler set by installCrashHandler and also serves as the flag showing that
     * installation has run.
     */
    private static volatile Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Installs only once, because later calls see defaultHandler set and return. The new handler
     * logs the crash and then passes it on to the previous default handler.
     */
    public static void installCrashHandler() {
        if (defaultHandler != null) {
            return;
        }
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ThrowableExtension.printStackTrace(ex);
                String threadDesc = thread == null ? "null" : thread.getName();
                // Goes through errorToFile, so the recorded caller frame is this handler and not
                // the crash site; the stack string carries the real location. The file write here
                // ignores logLevel.
                errorToFile(TAG, "thread %s, exception stack trace: %s.", threadDesc, LogUtils2.stackTraceToString(ex));
                // The previous handler (the platform's) decides what happens to the process.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);
        defaultHandler = handler;
    }

    /**
     * Storage is checked again here even though callers test it first. A write failure is reported
     * to logcat instead of being thrown.
     */
    private static void writeToFile(int level, String line) {
        if (StorageState.isExternalStorageMounted()) {
            try {
                LogUtils.writeLog(line);
            } catch (Throwable e) {
                android.util.Log.e(LogUtils2.TAG, "writeNormalLogToFile fail!", e);
            }
        }
    }

    /**
     * Any error while reading the storage state counts as not mounted.
     */
    private static class StorageState {
        public static boolean isExternalStorageMounted() {
            try {
                return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
        }
    };

    private static void writeLevelLine(int level, String tag, String message) {
        String currentLogLevel = levelName(level);
        // The file line looks like "I/galnedex <message>".
        String line = String.format("%s/%s %s", currentLogLevel, tag, message);
        writeToFile(level, line);
    }

    /**
     * Logcat always gets the message. The file also gets it when logLevel is at least INFO and
     * storage is mounted. Only IllegalFormatException is caught, so a null tag still throws.
     */
    public static void info(Object tag, String message) {
        try {
            int currentLine = callerLineNumber();
            String fileName = callerFileName();
            message = formatMessage(tag, fileName, currentLine, message);

            android.util.Log.i(TAG, message);

            if (logLevel >= LEVEL_INFO && StorageState.isExternalStorageMounted()) {
                writeLevelLine(LEVEL_INFO, TAG, message);
            }
        } catch (IllegalFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The format is applied first. If formatString and args do not match, the
     * IllegalFormatException is printed and nothing is logged.
     */
    public static void debug(Object tag, String formatString, Object... args) {
        try {
            String message = String.format(formatString, args);

            int currentLine = callerLineNumber();
            String fileName = callerFileName();
            message = formatMessage(tag, fileName, currentLine, message);

            android.util.Log.d(TAG, message);

            if (logLevel >= LEVEL_DEBUG && StorageState.isExternalStorageMounted()) {
                writeLevelLine(LEVEL_DEBUG, TAG, message);
            }
        } catch (IllegalFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends the trace to logcat with the throwable. At the default level the file check passes,
     * and writeErrorToFile saves the message followed by the trace.
     */
    public static void logException(Object tag, Throwable throwable) {
        int currentLine = callerLineNumber();
        String fileName = callerFileName();
        String methodName = callerMethodName();

        String message = formatException(tag, methodName, fileName, currentLine);
        android.util.Log.e(TAG, message, throwable);

        if (logLevel >= LEVEL_ERROR && StorageState.isExternalStorageMounted()) {
            writeErrorToFile(message, throwable);
        }
    }

    /**
     * Dumps the current thread's stack, keeping only frames that match the filter.
     */
    public static void dumpStack(String tag) {
        dumpStackFiltered(tag, false, false);
    }

    /**
     * Each dumped line goes through info. On Android that makes this method the reported caller
     * location of every line.
     */
    private static void logStackLine(String tag, String message, boolean onlyThread) {
        info(tag, message);
    }

    /**
     * The message and the stack trace are joined by a newline and written as one file entry.
     */
    private static void writeErrorToFile(final String message, final Throwable exception) {
        StringWriter sw = new StringWriter();
        sw.write(message);
        sw.write("\n");

        PrintWriter pw = new PrintWriter(sw);
        ThrowableExtension.printStackTrace(exception, pw);

        writeToFile(LEVEL_ERROR, sw.toString());
    }

    /**
     * The captured stack begins with the frames of getStackTrace and of this class. Without
     * showAll, the filters in dumpStackTrace drop them.
     */
    public static void dumpStackFiltered(String tag, boolean showAll, boolean onlyThread) {
        dumpStackTrace(Thread.currentThread().getStackTrace(), tag, showAll, onlyThread);
    }

    public static void dumpStackTrace(StackTraceElement[] stacks, String tag, boolean showAll, boolean threadOnly) {
        logStackLine(tag, "------------------------------------begin-------------------------------------", threadOnly);
        // Frames whose text contains this class name are skipped unless showAll is set. That
        // includes nested classes such as LogUtils2$1.
        String filterString = LogUtils2.class.getName();

        for (StackTraceElement stackTraceElement : stacks) {
            String stackInfo = stackTraceElement.toString();
            boolean shouldWriteLog = false;

            if (showAll) {
                shouldWriteLog = true;
            } else if (!stackInfo.contains(filterString)) {
                // Example: "com.yy.yyudbsec.ui.Foo.bar(Foo.java:40)" contains "udbsec" and is
                // logged, while a frame from android.app.Activity matches none of the words and is
                // dropped.
                Matcher matcher = stackFilter.matcher(stackInfo);
                shouldWriteLog = matcher.find();
            }

            if (shouldWriteLog) {
                logStackLine(tag, stackInfo, threadOnly);
            }
        }
        logStackLine(tag, "------------------------------------finish------------------------------------", threadOnly);
    }

    /**
     * Index 4 assumes a public logging method calls this directly. On Android the first two frames
     * belong to getStackTrace, then come this helper and the logging method, so [4] is that
     * method's caller. An extra wrapper level reports the wrapper instead. A JVM has no
     * VMStack frame: a thread's run() calling a logging method then leaves only four frames, and
     * the last one is taken.
     */
    private static int callerLineNumber() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Math.min keeps the index valid on stacks shorter than five frames.
        return elements[Math.min(4, elements.length - 1)].getLineNumber();
    }

    /**
     * Uses the same frame index as callerLineNumber. The two must be called from the same depth
     * for method, file and line to agree.
     */
    private static String callerMethodName() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        return elements[Math.min(4, elements.length - 1)].getMethodName();
    }

    private static String callerFileName() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        return elements[Math.min(4, elements.length - 1)].getFileName();
    }

    /**
     * Unlike info and the format variants, this has no try block. Any exception from formatting or
     * from the caller lookup reaches the caller.
     */
    public static void warn(Object tag, String message) {
        int currentLine = callerLineNumber();
        String fileName = callerFileName();
        message = formatMessage(tag, fileName, currentLine, message);

        android.util.Log.w(TAG, message);

        if (logLevel >= LEVEL_WARN && StorageState.isExternalStorageMounted()) {
            writeLevelLine(LEVEL_WARN, TAG, message);
        }
    }

    /**
     * Same flow as debug but at INFO level, so with the default level the formatted line also goes
     * to the file.
     */
    public static void infoFormat(Object tag, String formatString, Object... args) {
        try {
            String message = String.format(formatString, args);

            int currentLine = callerLineNumber();
            String fileName = callerFileName();
            message = formatMessage(tag, fileName, currentLine, message);

            android.util.Log.i(TAG, message);

            if (logLevel >= LEVEL_INFO && StorageState.isExternalStorageMounted()) {
                writeLevelLine(LEVEL_INFO, TAG, message);
            }
        } catch (IllegalFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void error(Object tag, String message) {
        int currentLine = callerLineNumber();
        String fileName = callerFileName();
        message = formatMessage(tag, fileName, currentLine, message);

        android.util.Log.e(TAG, message);
        if (logLevel >= LEVEL_ERROR && StorageState.isExternalStorageMounted()) {
            writeLevelLine(LEVEL_ERROR, TAG, message);
        }
    }

    /**
     * Catches every Exception and not only format errors, so a null tag here is printed and
     * swallowed.
     */
    public static void warnFormat(Object tag, String formatString, Object... args) {
        try {
            String message = String.format(formatString, args);

            int currentLine = callerLineNumber();
            String fileName = callerFileName();
            message = formatMessage(tag, fileName, currentLine, message);

            android.util.Log.w(TAG, message);

            if (logLevel >= LEVEL_WARN && StorageState.isExternalStorageMounted()) {
                writeLevelLine(LEVEL_WARN, TAG, message);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void errorFormat(Object tag, String formatString, Object... args) {
        try {
            String message = String.format(formatString, args);

            int currentLine = callerLineNumber();
            String fileName = callerFileName();
            message = formatMessage(tag, fileName, currentLine, message);

            android.util.Log.e(TAG, message);

            if (logLevel >= LEVEL_ERROR && StorageState.isExternalStorageMounted()) {
                writeLevelLine(LEVEL_ERROR, TAG, message);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Called in the shown code only by the crash handler. It writes to logcat and, when storage is
     * mounted, to LogUtils.saveCrashLog, whatever logLevel is.
     */
    private static void errorToFile(Object tag, String formatString, Object... args) {
        try {
            String message = String.format(formatString, args);

            int currentLine = callerLineNumber();
            String fileName = callerFileName();
            message = formatMessage(tag, fileName, currentLine, message);

            android.util.Log.e(TAG, message);

            if (StorageState.isExternalStorageMounted()) {
                LogUtils.saveCrashLog(message);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
