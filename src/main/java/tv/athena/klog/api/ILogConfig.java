package tv.athena.klog.api;

/**
 * Settings of the log service, set one by one and taken into use by apply(), which opens (or
 * reopens) the log file.
 */
public interface ILogConfig {
    /** Most bytes all log files in the log directory may take; the oldest files go first. */
    ILogConfig logCacheMaxSize(long maxSize);

    /** Most bytes of one log file; past it a new file is started. */
    ILogConfig singleLogMaxSize(int maxSize);

    /** Lowest level written, one of LogLevel's. */
    ILogConfig logLevel(int level);

    /** Name the log files start with. */
    ILogConfig processTag(String tag);

    /** Directory of the log files. */
    ILogConfig logPath(String path);

    /** Key the logs are meant to be encrypted with; empty for none. */
    ILogConfig publicKey(String key);

    void apply();
}
