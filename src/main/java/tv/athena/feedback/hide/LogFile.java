package tv.athena.feedback.hide;

import b.f.b.k;

import java.io.File;

/**
 * 可用来比较目录下的文件，可以根据日志生成的时间降序来降序。
 * */
public final class LogFile implements Comparable<LogFile> {
    private File file;
    private long logCreateTime;

    public LogFile(File file, long logCreateTime) {
        k.b(file, "file");
        this.file = file;
        this.logCreateTime = logCreateTime;
    }

    public final File getFile() {
        return this.file;
    }

    public final long getLogCreateTime$feedback_release() {
        return this.logCreateTime;
    }

    @Override // java.lang.Comparable
    public int compareTo(LogFile logFile) {
        k.b(logFile, "logFile");
        long otherTime = logFile.logCreateTime;
        long thisTime = this.logCreateTime;
        if (otherTime > thisTime) {
            return 1;
        }
        return otherTime < thisTime ? -1 : 0;
    }

    public final void setFile(File file) {
        k.b(file, "<set-?>");
        this.file = file;
    }

    public final void setLogCreateTime$feedback_release(long logCreateTime) {
        this.logCreateTime = logCreateTime;
    }
}
