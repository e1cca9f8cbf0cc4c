/*
 * Pairs a log file with its creation time so that a collection of them can be sorted by that time.
 */
package tv.athena.feedback.hide;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * 可用来比较目录下的文件，可以根据日志生成的时间降序来降序。
 * */
public final class LogFile implements Comparable<LogFile> {
    private File file;
    private long logCreateTime;

    public LogFile(File file, long logCreateTime) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        this.file = file;
        this.logCreateTime = logCreateTime;
    }

    public final File getFile() {
        return this.file;
    }

    public final long getLogCreateTime() {
        return this.logCreateTime;
    }

    @Override // java.lang.Comparable
    public int compareTo(LogFile logFile) {
        Intrinsics.checkParameterIsNotNull(logFile, "logFile");
        long otherTime = logFile.logCreateTime;
        long thisTime = this.logCreateTime;
        if (otherTime > thisTime) {
            return 1;
        }
        return otherTime < thisTime ? -1 : 0;
    }

    public final void setFile(File file) {
        Intrinsics.checkParameterIsNotNull(file, "<set-?>");
        this.file = file;
    }

    public final void setLogCreateTime(long logCreateTime) {
        this.logCreateTime = logCreateTime;
    }
}
