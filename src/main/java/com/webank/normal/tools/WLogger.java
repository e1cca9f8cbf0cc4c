/*
 * Writes each message to logcat with the prefix set through setEnable, and once a file is named,
 * also appends the same text with its tag to that file. Everything is dropped while logging is
 * disabled.
 */
package com.webank.normal.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The face SDK's log. Off until setEnable(true, ...); once a local file name is set, each line
 * logged is also appended to that file on external storage.
 */
public class WLogger {

    private static boolean enable;
    private static String prefix = "";
    private static File localFile;

    public static void setEnable(boolean enable, String prefix) {
        WLogger.enable = enable;
        WLogger.prefix = prefix == null ? "" : prefix;
    }

    public static void localLogFileName(String name) {
        // A name of "face" gives face.log in the root of external storage, and a null name gives
        // null.log.
        localFile = new File(Environment.getExternalStorageDirectory(), name + ".log");
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if (!enable) {
            return;
        }
        String line = prefix + " " + msg;
        Log.println(priority, tag, line);
        if (localFile != null) {
            // The file is opened in append mode for each line and closed right after, so earlier
            // lines stay in place.
            try (FileWriter writer = new FileWriter(localFile, true)) {
                writer.write(tag + ": " + line + "\n");
            } catch (IOException e) {
                Log.w("WLogger", "cannot write " + localFile + ": " + e.getMessage());
                // After one failed write, file output stops until localLogFileName is called
                // again; logcat output goes on.
                localFile = null;
            }
        }
    }
}
