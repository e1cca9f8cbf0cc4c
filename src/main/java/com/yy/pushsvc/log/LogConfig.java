/*
 * Holds the logging settings: process tag, per-file and total size caps in bytes, log directory
 * and encryption flag. It is Parcelable so it can travel in an Intent or a Binder call, with
 * fields written and read back in one fixed order. getDefault builds a default configuration under
 * the app cache directory.
 */
package com.yy.pushsvc.log;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.yy.pushsvc.CommonHelper;

import java.io.File;

public class LogConfig implements Parcelable {


    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes (4 MiB).
     */
    public final static int DEFAULT_SINGLE_MAXSIZE = 1024 * 1024 * 4;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, computed in int arithmetic, where it fits, then
     * widened to long.
     */
    public final static long DEFAULT_CACHE_MAXSIZE = 1024 * 1024 * 100;

    public String getProcessTag() {
        return processTag;
    }

    // 进程区分标识
    private String processTag;

    // 单个日志文件最大容量，单位byte，默认4M
    private int singleMaxSize;

    // 缓存区日志文件最大容量，单位byte，默认100M
    private long cacheMaxSize;

    // 日志文件存储路径
    private String logpath;

    // 是否启用加密，默认启用
    private boolean isNeedEncrypt;

    public LogConfig(String processTag, int singleMaxSize, long cacheMaxSize, String logpath, boolean isNeedEncrypt) {
        this.processTag = processTag;
        this.singleMaxSize = singleMaxSize;
        this.cacheMaxSize = cacheMaxSize;
        this.logpath = logpath;
        this.isNeedEncrypt = isNeedEncrypt;
    }

    public boolean isNeedEncrypt() {
        return isNeedEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        isNeedEncrypt = needEncrypt;
    }

    public void setProcessTag(String processTag) {
        this.processTag = processTag;
    }

    public int getSingleMaxSize() {
        return singleMaxSize;
    }

    public void setSingleMaxSize(int singleMaxSize) {
        this.singleMaxSize = singleMaxSize;
    }

    public long getCacheMaxSize() {
        return cacheMaxSize;
    }

    public void setCacheMaxSize(long cacheMaxSize) {
        this.cacheMaxSize = cacheMaxSize;
    }

    public String getLogpath() {
        return logpath;
    }

    public void setLogpath(String logpath) {
        this.logpath = logpath;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    protected LogConfig(Parcel in) {
        processTag = in.readString();
        singleMaxSize = in.readInt();
        cacheMaxSize = in.readLong();
        logpath = in.readString();
        // The boolean travels as an int, and any non-zero value reads back as true, matching the 1
        // or 0 written by writeToParcel.
        isNeedEncrypt = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processTag);
        dest.writeInt(singleMaxSize);
        dest.writeLong(cacheMaxSize);
        dest.writeString(logpath);
        dest.writeInt(isNeedEncrypt ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so this returns 0.
        return 0;
    }

    /**
     * Android's Parcel unmarshalling looks up this static field by the name CREATOR, so it must
     * stay public static and keep that name.
     */
    public static final Creator<LogConfig> CREATOR = new Creator<LogConfig>() {
        @Override
        public LogConfig createFromParcel(Parcel in) {
            return new LogConfig(in);
        }

        @Override
        public LogConfig[] newArray(int size) {
            return new LogConfig[size];
        }
    };

    @Override
    public String toString() {
        return "LogConfig{" +
                "processTag='" + processTag + '\'' +
                ", singleMaxSize=" + singleMaxSize +
                ", cacheMaxSize=" + cacheMaxSize +
                ", logpath='" + logpath + '\'' +
                ", isNeedEncrypt=" + isNeedEncrypt +
                '}';
    }

    /**
     * The defaults are tag "PushLog", 4 MiB per file, 100 MiB in total and encryption on. The path
     * is the cache directory, then CommonHelper.getPushIdentification(), then the package name,
     * joined with File.separator.
     */
    public static LogConfig getDefault(Context context) {
        return new LogConfig(
                "PushLog",
                DEFAULT_SINGLE_MAXSIZE,
                DEFAULT_CACHE_MAXSIZE,
                context.getCacheDir().getAbsolutePath() + File.separator + CommonHelper.getPushIdentification() + File.separator + context.getPackageName(),
                true);
    }
}
