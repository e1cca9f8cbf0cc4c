package tv.athena.klog.api;

/**
 * Log levels for ILogConfig.logLevel: a line is written when its level is at least the configured
 * one.
 */
public final class LogLevel {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    private LogLevel() {
    }
}
