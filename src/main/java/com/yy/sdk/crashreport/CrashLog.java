package com.yy.sdk.crashreport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The text log of one report: <dump directory>/<crashId>.syslog. Writing for another crash id
 * closes the previous log and opens that one's.
 */
public class CrashLog {
    private static final String TAG = "CrashLog";

    private static String sCrashId;
    private static String sLogPath = "";
    private static Writer sWriter;

    /**
     * With withHeader, the line is headed by time and tag, as a log line; otherwise msg is written
     * as it is.
     */
    public static synchronized void writeLog(String tag, String msg, boolean withHeader, String crashId) {
        try {
            if (sWriter == null || !crashId.equals(sCrashId)) {
                open(crashId);
            }
            if (withHeader) {
                String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                sWriter.write(time + " " + tag + ": ");
            }
            sWriter.write(msg);
            if (withHeader) {
                sWriter.write('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "writeLog", e);
        }
    }

    public static synchronized void flush() {
        try {
            if (sWriter != null) {
                sWriter.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "flush", e);
        }
    }

    public static synchronized String getlogPath() {
        return sLogPath;
    }

    private static void open(String crashId) throws IOException {
        if (sWriter != null) {
            sWriter.close();
            sWriter = null;
        }
        sCrashId = crashId;
        sLogPath = ReportUtils.getDumpDirectory() + File.separator + crashId + ".syslog";
        sWriter = new FileWriter(sLogPath, true);
    }
}
