/*
 * Writes log lines to logcat under the tag "udbauthJ". Each line carries the process and thread
 * ids, a short description of the passed object, and the file, line and method of the code that
 * called the public method. Error and info lines also go to LogManager's writeText; debug lines
 * stay in logcat only. The caller lookup uses a fixed stack depth, so the three caller helpers
 * must be called directly from a public logging method.
 */
package com.yy.udbauth.log;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.IllegalFormatException;

public class UdbLog {

    // frame 4 is the code that called the public logging method
    private static String callerFile() {
        int traceLevel = 4;
        StackTraceElement l = Thread.currentThread().getStackTrace()[traceLevel];
        return l.getFileName();
    }

    private static int callerLine() {
        int traceLevel = 4;
        // Same fixed depth as callerFile; calling this from one more helper level would report the
        // wrong frame.
        StackTraceElement l = Thread.currentThread().getStackTrace()[traceLevel];
        return l.getLineNumber();
    }


    private static String callerMethod() {
        int traceLevel = 4;
        StackTraceElement l = Thread.currentThread().getStackTrace()[traceLevel];
        return l.getMethodName();
    }


    /**
     * Strings are printed as they are and other objects by simple class name. Passing an
     * AuthManager gives "AuthManager", while an anonymous class gives an empty name.
     */
    private static String describeObject(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        return obj.getClass().getSimpleName();
    }

    private static String formatMessage(Object obj, String method, String file, int line, String message) {
        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();
        return message + "\t" + "(P/T:" + pid + "/" + tid + "," + describeObject(obj) + ","+ file + ":" + line + "," + method + "())";
    }

    private static void sendToRemote(int okHttpPriority, String message){
        // Forwards the finished line to the LogManager singleton.
        LogManager.getInstance().writeText(message);
    }

    public static void logDebug(Object obj, String format, Object... args) {
        try {
            // On a bad format string only the stack trace is printed and nothing reaches logcat.
            String message = String.format(format, args);
            int line = callerLine();
            String file = callerFile();
            String msg = formatMessage(obj, callerMethod(), file, line, message);
            Log.d("udbauthJ", msg);
        } catch (IllegalFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * No formatting is applied, so a '%' in the message is logged literally.
     */
    public static void logError(Object obj, String message) {
        try {
            int line = callerLine();
            String file = callerFile();
            String msg = formatMessage(obj, callerMethod(), file,line , message);
            Log.e("udbauthJ", msg);
            sendToRemote(2, msg);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void logErrorFormatted(Object obj, String format, Object... args) {
        try {
            String message = String.format(format, args);
            int line = callerLine();
            String file = callerFile();
            String msg = formatMessage(obj, callerMethod(), file, line, message);
            Log.e("udbauthJ", msg);
            // Any exception, including one from the remote write, is caught, so logging never
            // throws to the caller.
            sendToRemote(2, msg);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void logInfo(Object obj, String format, Object... args) {
        try {
            String message = String.format(format, args);
            int line = callerLine();
            String file = callerFile();
            String msg = formatMessage(obj, callerMethod(), file, line, message);
            Log.i("udbauthJ", msg);
            // Info lines are sent remotely too; only IllegalFormatException is caught here.
            sendToRemote(4, msg);
        } catch (IllegalFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
