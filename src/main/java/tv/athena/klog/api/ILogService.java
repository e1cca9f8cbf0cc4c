package tv.athena.klog.api;

/**
 * The log service: its config() sets up where and how KLog writes, flush pushes what is buffered
 * to the log file.
 */
public interface ILogService {
    ILogConfig config();

    /** Writes the buffered lines to the file, waiting at most timeoutMillis for the file. */
    void flushBlocking(long timeoutMillis);

    /** Writes the buffered lines to the file without waiting for a busy writer. */
    void flush();
}
