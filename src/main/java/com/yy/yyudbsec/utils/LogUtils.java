/*
 * Writes timestamped lines to a logs file under the app's files directory and rolls it over to
 * logs.last once it passes 200 KB. saveCrashLog writes a crash text to the same file, and
 * archiveLogs joins logs.last and logs into one timestamped copy. writeLog and saveCrashLog are
 * synchronized on the class, so they never run at the same time; archiveLogs is not synchronized.
 */
package com.yy.yyudbsec.utils;

import android.util.Log;

import com.yy.yyudbsec.GalneDexApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具
 */
public class LogUtils {
    /**
     * kk is hour of day from 1 to 24, so midnight prints as 24; this formatter is shared across
     * calls.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd kk:mm:ss.SSS");
    private final static SimpleDateFormat fileNameFormat = new SimpleDateFormat("MM-dd_HH-mm-ss");

    private static final String[] logcatCommand = {"logcat", "-d", "-v", "time"};

    /**
     * 得到存储日志的目录：/files/galnedex/log
     *
     * @return
     */
    public static final String getLogDirPath() {
        // When the application instance or its files directory is unavailable, the exception is
        // caught and an empty string is returned.
        try {
            return GalneDexApplication.instance.getFilesDir().getAbsolutePath() + "/galnedex/log";
        } catch (Exception e) {
            LogUtils2.warn("LogToES", "getExternalStorageDirectory failed!");
            return "";
        }
    }

    /**
     * 保存主线程奔溃日志到本地存储中
     *
     * @param crashLog 待保存的log。
     */
    public static final synchronized void saveCrashLog(String crashLog) {
        // writeStringToFile truncates the file first, so the crash text replaces whatever lines
        // the logs file held.
        if (!FileUtils.writeStringToFile(getLogFilePath(), crashLog)) {
            Log.w("galnedex", "save crash logs failed!");
        }
    }

    public static final String getLogFilePath() {
        return getLogDirPath() + File.separator + "logs";
    }

    /**
     * 将日志写入本地
     *
     * @param log 日志字符串
     */
    public synchronized static void writeLog(String log) throws IOException {
        // Builds the same files/galnedex/log/logs path that getLogFilePath returns, but works
        // directly from the files directory.
        File externalStorage = GalneDexApplication.instance.getFilesDir();
        if (externalStorage == null) {
            // files dir is unavailable
            Log.w("galnedex", "no ExternalStorageDirectory, can't write to logs.txt!");
            return;
        }
        String rootDir = externalStorage.getAbsolutePath();
        StringBuffer path = new StringBuffer(rootDir);
        path.append("/galnedex/log");
        String dirPath = path.toString();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path.append(File.separator);
        path.append("logs");

        String filePath = path.toString();
        File file = new File(filePath);
        if (file.exists()) {
            long size = file.length();
            // Rotation example: size >>> 10 rounds down to whole KB. 204,800 bytes gives 200 and
            // the file is kept; 205,824 bytes gives 201 and the file moves to logs.last, replacing
            // any older logs.last, before a fresh logs file is created.
            long sizeInKB = size >>> 10;
            if (sizeInKB > 200) { // if the logs file is larger than 200KB, rename it to the last file.
                path.append(".last");
                String lastPath = path.toString();
                File lastFile = new File(lastPath);
                if (lastFile.exists()) {
                    lastFile.delete();
                }
                file.renameTo(lastFile);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
        } else {
            file.createNewFile();
        }
        Date now = new Date();
        String date = dateFormat.format(now);
        // Each line is the timestamp, a space, the message and a newline, appended to the end of
        // the file.
        StringBuffer logLine = new StringBuffer(date).append(' ').append(log).append('\n');

        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(logLine.toString());
            writer.flush();
        } catch (Exception e2) {
            Log.w("galnedex", "FileWriter write to logs.txt failed!");
        } finally {
            // A failure while writing is only logged, but an IOException from close reaches the
            // caller.
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * 将日志文件备份，并返回备份后的日志文件
     *
     * @return
     */
    public static final File archiveLogs() {
        StringBuffer logsPath = new StringBuffer(getLogDirPath());
        logsPath.append(File.separator);
        logsPath.append("logs");
        String curLog = logsPath.toString();
        String lastLog = logsPath.toString() + ".last";
        // The archive name is logs_ followed by the current time as MM-dd_HH-mm-ss, so two calls
        // within the same second share one file.
        String archiveLog = logsPath.append("_").append(fileNameFormat.format(new Date())).toString();
        File targetFile = null;
        try {
            targetFile = new File(archiveLog);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // logs.last is copied first, which truncates the archive, and logs is then appended,
            // keeping older lines before newer ones. If only logs exists, it is appended to the
            // newly created archive.
            File file = new File(lastLog);
            if (file.exists()) {
                FileUtils.copyFile(file, targetFile);
            }
            file = new File(curLog);
            if (file.exists()) {
                FileUtils.appendText(file, targetFile);
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            // Returns null when creating the archive fails or when appendText throws while
            // closing.
            return null;
        }
        return targetFile;
    }

}
