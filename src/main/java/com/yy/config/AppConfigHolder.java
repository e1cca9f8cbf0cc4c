/*
 * Keeps one shared instance that is built when the class loads. Each setter replaces a single
 * field and each getter returns the latest value, so the defaults apply until a setter runs.
 */
package com.yy.config;

/**
 * Process-wide holder of what the app sets on the push SDK: the option object and the log
 * settings (path, encryption, file and total size).
 */
public class AppConfigHolder {

    private static final AppConfigHolder sInstance = new AppConfigHolder();

    private volatile OptionConfig mOptionConfig = new OptionConfig();
    private volatile String mLogPath = null;
    private volatile int mLogEncrypt = 0;
    /**
     * The default is 4194304 bytes (4 MiB) per log file.
     */
    private volatile int mLogFileSize = 4 * 1024 * 1024;
    /**
     * The default is 104857600 bytes (100 MiB) in total; the L suffix makes the product a long.
     */
    private volatile long mLogTotalSize = 100L * 1024 * 1024;

    public static AppConfigHolder getInstance() {
        return sInstance;
    }

    private AppConfigHolder() {
    }

    public void setOptionConfig(OptionConfig config) {
        // A null is ignored, so getOptionConfig never returns null.
        if (config != null) {
            mOptionConfig = config;
        }
    }

    public OptionConfig getOptionConfig() {
        return mOptionConfig;
    }

    public void setLogPath(String path) {
        mLogPath = path;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public void setLogEncrypt(int encrypt) {
        mLogEncrypt = encrypt;
    }

    public int getLogEncrypt() {
        return mLogEncrypt;
    }

    public void setLogFileSize(int size) {
        mLogFileSize = size;
    }

    public int getLogFileSize() {
        return mLogFileSize;
    }

    public void setLogTotalSize(long size) {
        mLogTotalSize = size;
    }

    public long getLogTotalSize() {
        return mLogTotalSize;
    }
}
