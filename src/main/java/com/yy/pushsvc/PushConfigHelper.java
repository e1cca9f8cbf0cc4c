package com.yy.pushsvc;

/**
 * Settings the server sends in control messages: whether the log is uploaded on its own, and how
 * often (seconds) the collected states are uploaded.
 */
public class PushConfigHelper {
    private static final PushConfigHelper sInstance = new PushConfigHelper();

    private volatile boolean mAutoUploadLog = false;
    private volatile long mIntervalOfReportingCollectionStates = 3600L;

    public static PushConfigHelper getInstance() {
        return sInstance;
    }

    private PushConfigHelper() {
    }

    public boolean getAutoUploadLog() {
        return mAutoUploadLog;
    }

    public void setAutoUploadLog(boolean autoUploadLog) {
        mAutoUploadLog = autoUploadLog;
    }

    public long getIntervalOfReportingCollectionStates() {
        return mIntervalOfReportingCollectionStates;
    }

    public void setIntervalOfReportingCollectionStates(long seconds) {
        mIntervalOfReportingCollectionStates = seconds;
    }
}
