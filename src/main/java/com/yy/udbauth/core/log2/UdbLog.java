/*
 * Builds one-line log records and hands them to UdbAuth.writeLog or writeLogWithError under the
 * tag "[YYUDB]". Each public method first checks the static level. It then reads the file, the
 * line and, for errors, the method of its caller from the stack. It formats these with the process
 * id, the thread id and a caller description, and writes the result. The stack helpers count on a
 * fixed call depth from the public methods.
 */
package com.yy.udbauth.core.log2;

import android.os.Process;

import com.yy.udbauth.UdbAuth;

/**
 * 封装的日志工具类
 */
public class UdbLog {

    public UdbLog() {
    }

    private static String tag() {
        return "[YYUDB]";
    }

    private static String formatMessage(int priority, Object caller, String file, int num, String message) {
        StringBuilder builder = new StringBuilder();
        String prefix;
        switch (priority) {
            case 1:
                prefix = "V/: ";
                break;
            case 2:
                prefix = "D/: ";
                break;
            case 4:
                prefix = "W/: ";
                break;
            case 5:
                prefix = "E/: ";
                break;
            default:
                prefix = "I/: ";
                break;
        }

        return builder.append(prefix)
                .append(tag()).append(message)
                .append("(P:").append(Process.myPid()).append(")")
                .append("(T:").append(Thread.currentThread().getId()).append(")")
                .append("(C:").append(describeSource(caller)).append(")")
                .append("at (").append(file).append(":").append(num).append(")")
                .toString();
    }

    /**
     * A String caller is used as the label itself. Any other object is named by its class's simple
     * name, and a null caller throws NullPointerException at getClass.
     */
    private static String describeSource(Object caller) {
        if (caller instanceof String) {
            return (String) caller;
        } else {
            return caller.getClass().getSimpleName();
        }
    }

    /**
     * Builds the error line from where the log call sits; error passes the Throwable to
     * writeLogWithError separately. The caller is described by the same rule as describeSource.
     */
    private static String formatException(Object caller, String method, String file, int num) {
        StringBuilder builder = new StringBuilder();
        String prefix = "E/: ";
        String tag = tag();
        String source;
        if (caller instanceof String) {
            source = (String) caller;
        } else {
            source = caller.getClass().getSimpleName();
        }
        int pid = Process.myPid();
        long threadId = Thread.currentThread().getId();
        String extra = " Exception occurs at ";
        return builder
                .append(prefix).append(tag).append(source).append(extra)
                .append("(").append("P:").append(pid).append(")")
                .append("(").append("T:").append(threadId).append(")")
                .append(" at ").append(method).append(" (").append(file).append(":").append(num).append(")")
                .toString();
    }

    public static void info(Object source, String str1) {
        // Returns without writing when level is above 3, while debug and error use a threshold of
        // 7. A level from 4 to 7 therefore mutes only info.
        if (level > 3) {
            return;
        }
        int line = currentLine();
        String messageText = formatMessage(3, source, currentFile(), line, str1);
        UdbAuth.writeLog(tag(), messageText);
    }

    public static void debug(Object source, String str1) {
        if (level > 7) {
            return;
        }
        int line = currentLine();
        String messageText = formatMessage(2, source, currentFile(), line, str1);
        UdbAuth.writeLog(tag(), messageText);
    }

    public static void error(Object source, Throwable e) {
        if (level > 7) {
            return;
        }
        int line = currentLine();
        String targetFile = currentFile();
        String targetMethod = currentMethod();
        String messageText = formatException(source, targetMethod, targetFile, line);
        UdbAuth.writeLogWithError(tag(), messageText, e);
    }

    /**
     * One threshold shared by all three public methods. It starts at 0 and nothing in this class
     * changes it, so at 0 every call writes.
     */
    private static int level;

    private static int currentLine() {
        // Index 4 counts a fixed number of frames above the direct caller of info, debug or error.
        // These helpers must therefore be called straight from those methods; adding or removing a
        // layer in between changes which frame's file, line or method is reported.
        StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
        return trace.getLineNumber();
    }

    private static String currentFile() {
        StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
        return trace.getFileName();
    }

    private static String currentMethod() {
        StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
        return trace.getMethodName();
    }

}
