/*
 * Assembles ReportInfo objects for three kinds of report: an ANR crash keyed by the current crash
 * id, and an ANR state and a memory state, each keyed by a fresh random UUID. The ANR builders
 * gather user log files, then write or locate five crash files: recent main-thread stack samples,
 * the error record's long message, the newest file under /data/anr, a log with a logcat dump, and
 * the trace path from AnrTracesInfo. Each path is added to the upload list even when writing it
 * failed. clearFiles later deletes the crash files but keeps business user logs and any file named
 * traces.txt.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.CrashLog;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.ReportInfo;
import com.yy.sdk.crashreport.ReportUtils;
import com.yy.sdk.crashreport.upload.BusinessUploadFile;
import com.yy.sdk.crashreport.upload.CrashUploadFile;
import com.yy.sdk.crashreport.upload.UpLoadFile;
import com.yy.sdk.crashreport.util.JavaStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ANRInfo extends ReportInfo {

    public static String ANRBlock = "ANRBlock";

    private static final String TAG = "ANRInfo";
    /**
     * Shared by generateANRInfo and generateANRStateInfo and set through setANRUploadWithUserLog;
     * the memory report ignores it.
     */
    private static boolean sUploadWithUserLogs = true;

    /**
     * Overwrites main_stack.txt in the dump directory with CatonChecker's stack entries from the
     * last 10 seconds, for example the window from 50000 to 60000 when called at 60000. Errors are
     * only printed, and the path is returned either way.
     */
    private static String generateANRFile() {
        String path = ReportUtils.getDumpDirectory() + File.separator + "main_stack.txt";
        File file = new File(path);
        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.e(TAG, "create file failed!");
                }
                if (!file.setWritable(true)) {
                    Log.e(TAG, "file write failed!");
                }
            } else if (!file.setWritable(true)) {
                Log.e(TAG, "file write failed!");
            }
            FileOutputStream fos = new FileOutputStream(file);
            long timeNow = System.currentTimeMillis();
            String stackMsg = CatonChecker.getIns().getThreadStackEntries(timeNow - 10 * 1000, timeNow).toString();
            fos.write(stackMsg.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Uses the crash id ReportUtils currently holds, unlike the two state builders, and tags the
     * data "ANR_CRASH" with the main-thread stack. The single user log file is added only when its
     * path is non-empty, and the extra user log list only when sUploadWithUserLogs is set and
     * CrashReport.checkUserLogListNum approves.
     */
    public static ANRInfo generateANRInfo(ActivityManager.ProcessErrorStateInfo info) {
        ANRInfo reportInfo = new ANRInfo();

        reportInfo.crashId = ReportUtils.getCrashId();
        reportInfo.history = ActivityHistory.INSTANCE.getHistory();
        String mainThreadStack = JavaStack.getMainThreadJavaStackTrace();
        reportInfo.nyyData = ReportUtils.getNyyData(reportInfo.crashId, "ANR_CRASH", System.currentTimeMillis(), mainThreadStack, 0);
        String userLogFilePath = CrashReport.getUserLogFile();
        if(0 < userLogFilePath.length()) {
            reportInfo.fileList.add(new BusinessUploadFile(userLogFilePath));
        }
        if (sUploadWithUserLogs) {
            if (CrashReport.checkUserLogListNum()) {
                List<UpLoadFile> userLogUploadFiles = new ArrayList<>();
                for (String userLogFile : CrashReport.getUserLogList()) {
                    userLogUploadFiles.add(new BusinessUploadFile(userLogFile));
                }
                reportInfo.fileList.addAll(userLogUploadFiles);
            }
        }
        // Each helper below does its own I/O and returns a path. The paths are added afterwards in
        // a fixed order: stack, error state, system ANR file, crash log, then traces.
        String fileStack = generateANRFile();
        String errorStateLogFile = generateErrorStateLogFile(reportInfo.crashId, info);
        String fileStack1 = getLastAnrFile();
        String crashLog = generateCrashLog(reportInfo.crashId);
        reportInfo.fileList.add(new CrashUploadFile(fileStack));
        reportInfo.fileList.add(new CrashUploadFile(errorStateLogFile));
        reportInfo.fileList.add(new CrashUploadFile(fileStack1));
        reportInfo.fileList.add(new CrashUploadFile(crashLog));
        String traceFile = AnrTracesInfo.getTracePath();
        reportInfo.fileList.add(new CrashUploadFile(traceFile));
        Log.w("CrashReport", "generateANRInfo finished!");
        return reportInfo;
    }

    /**
     * Builds the same file set as generateANRInfo, but under a new random UUID and the "ANR_STATE"
     * tag, so it does not reuse the current crash id.
     */
    public static ANRInfo generateANRStateInfo(ActivityManager.ProcessErrorStateInfo info) {
        ANRInfo reportInfo = new ANRInfo();

        reportInfo.crashId = UUID.randomUUID().toString();
        reportInfo.history = ActivityHistory.INSTANCE.getHistory();
        String mainThreadStack = JavaStack.getMainThreadJavaStackTrace();
        reportInfo.nyyData = ReportUtils.getNyyData(reportInfo.crashId, "ANR_STATE", System.currentTimeMillis(), mainThreadStack, 0);
        String userLogFilePath = CrashReport.getUserLogFile();
        if(0 < userLogFilePath.length()) {
            reportInfo.fileList.add(new BusinessUploadFile(userLogFilePath));
        }
        if (sUploadWithUserLogs) {
            if (CrashReport.checkUserLogListNum()) {
                List<UpLoadFile> userLogUploadFiles = new ArrayList<>();
                for (String userLogFile : CrashReport.getUserLogList()) {
                    userLogUploadFiles.add(new BusinessUploadFile(userLogFile));
                }
                reportInfo.fileList.addAll(userLogUploadFiles);
            }
        }
        String fileStack = generateANRFile();
        String errorStateLogFile = generateErrorStateLogFile(reportInfo.crashId, info);
        String fileStack1 = getLastAnrFile();
        String crashLog = generateCrashLog(reportInfo.crashId);
        reportInfo.fileList.add(new CrashUploadFile(fileStack));
        reportInfo.fileList.add(new CrashUploadFile(errorStateLogFile));
        reportInfo.fileList.add(new CrashUploadFile(fileStack1));
        reportInfo.fileList.add(new CrashUploadFile(crashLog));
        String traceFile = AnrTracesInfo.getTracePath();
        reportInfo.fileList.add(new CrashUploadFile(traceFile));

        Log.w("CrashReport", "generateANRStateInfo finished!");
        return reportInfo;
    }

    /**
     * First writes the stack and a CURRENT_LOGCAT header to the crash log. It then appends a
     * logcat dump of the main, system and events buffers, limited to the last 6000 lines at info
     * level and above. stdout is read to its end before stderr, whose lines only go to the log.
     * The crash log path is returned even if any step failed.
     */
    protected static String generateCrashLog(String crashId) {
        Process logcatProcess = null;
        try {
            ReportUtils.printStackTrace2Log(crashId);
            CrashLog.writeLog(TAG, "\nCURRENT_LOGCAT:\n", false, crashId);
            StringBuilder builder = new StringBuilder();
            logcatProcess = Runtime.getRuntime().exec("logcat -b main -b system -b events -v threadtime -t 6000 -d *:I");
            InputStreamReader input = new InputStreamReader(logcatProcess.getInputStream());
            BufferedReader stdout = new BufferedReader(input, 4096);
            InputStreamReader inputError = new InputStreamReader(logcatProcess.getErrorStream());
            BufferedReader stderr = new BufferedReader(inputError, 1024);
            String line;
            builder.append("anr syslog start\n");
            String separator = System.getProperty("line.separator");
            while (true) {
                line = stdout.readLine();
                if (line == null)
                    break;
                builder.append(line);
                builder.append(separator);
            }
            while (true) {
                line = stderr.readLine();
                if (line == null)
                    break;
                Log.e(TAG, line);
            }
            stdout.close();
            stderr.close();
            CrashLog.writeLog(TAG, builder.toString(), false, crashId);
            CrashLog.flush();
        } catch (Exception e) {
            Log.e(TAG, "generateCrashLog", e);
        } finally {
            // Also closes the process streams when a read failed.
            if (logcatProcess != null) {
                logcatProcess.destroy();
            }
        }
        return CrashLog.getlogPath();
    }

    /**
     * Writes info.longMsg to crash_<crashId>.log in the dump directory, overwriting it. A null
     * longMsg throws inside the try and is only printed; the path is returned regardless.
     */
    private static String generateErrorStateLogFile(String crashId, ActivityManager.ProcessErrorStateInfo info) {
        String path = ReportUtils.getDumpDirectory() + File.separator + "crash_" + crashId + ".log";
        File file = new File(path);
        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.e(TAG, "create file failed!");
                }
                if (!file.setWritable(true)) {
                    Log.e(TAG, "file write failed!");
                }
            } else if (!file.setWritable(true)) {
                Log.e(TAG, "file write failed!");
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                String stackMsg = info.longMsg;
                fos.write(stackMsg.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Unlike the ANR builders, adds no user logs and writes no files. The given paths are uploaded
     * as they are, and info.shortMsg becomes the stack text under the "MEMORY_STATE" tag.
     */
    public static ANRInfo generateMemoryStateInfo(ActivityManager.ProcessErrorStateInfo info, String... paths) {
        ANRInfo reportInfo = new ANRInfo();
        reportInfo.crashId = UUID.randomUUID().toString();
        reportInfo.history = ActivityHistory.INSTANCE.getHistory();
        reportInfo.nyyData = ReportUtils.getNyyData(reportInfo.crashId, "MEMORY_STATE", System.currentTimeMillis(), info.shortMsg, 0);

        for (String path : paths) {
            reportInfo.fileList.add(new CrashUploadFile(path));
        }

        Log.w("CrashReport", "generateMemoryStateInfo finished!");
        return reportInfo;
    }

    /**
     * Returns the most recently modified regular file in /data/anr, for example the one stamped
     * 200 over one stamped 100. When the directory cannot be listed, holds no regular file, or
     * listing throws, it falls back to /data/anr/traces.txt.
     */
    private static String getLastAnrFile() {
        try {
            String path = "/data/anr/traces.txt";
            long a = -1;
            File parent = new File("/data/anr");
            File[] files = parent.listFiles();
            if (files == null) {
                return path;
            }
            for (File f : files) {
                if (!f.isFile()) {
                    continue;
                }

                // Uses strict greater-than, so among files with equal times the first one listed
                // wins.
                if (f.lastModified() > a) {
                    a = f.lastModified();
                    path = f.getAbsolutePath();
                }
            }

            return path;
        } catch (Exception e) {
            Log.e(TAG, "AnrFile ", e);
        }

        return "/data/anr/traces.txt";
    }

    public static void setANRUploadWithUserLog(boolean sUpload) {
        sUploadWithUserLogs = sUpload;
    }

    @Override
    public void clearFiles(List<UpLoadFile> fileList) {
        for (UpLoadFile file : fileList) {
            if (file instanceof BusinessUploadFile) {
                continue;
            }

            if (file == null) {
                continue;
            }

            if (file.getFilePath() == null || file.getFilePath().isEmpty()) {
                continue;
            }

            File deleteFile = new File(file.getFilePath());
            if (deleteFile.exists()) {
                if (!deleteFile.getName().equals("traces.txt")) {
                    deleteFile.delete();
                }
            }
        }
    }
}
