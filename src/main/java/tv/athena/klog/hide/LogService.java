package tv.athena.klog.hide;

import tv.athena.klog.api.ILogConfig;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.hide.writer.LogWriter;

/**
 * ILogService over the Java LogWriter (the native FileLog library is not needed). One config per
 * service, so a later config() starts from the values set before.
 */
public final class LogService implements ILogService {
    private final LogConfig logConfig = new LogConfig();

    @Override
    public ILogConfig config() {
        return logConfig;
    }

    @Override
    public void flushBlocking(long timeoutMillis) {
        LogWriter.INSTANCE.flush(timeoutMillis);
    }

    @Override
    public void flush() {
        LogWriter.INSTANCE.flush(-1);
    }
}
