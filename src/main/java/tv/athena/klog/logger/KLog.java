package tv.athena.klog.logger;

import java.util.Arrays;

public final class KLog {
    public static final KLog INSTANCE = new KLog();
    /**
     * Every log method below is a silent no-op while this is null. It starts as ApiLogger, which
     * writes through tv.athena.klog.api.KLog (the log file of the configured ILogService).
     */
    private static Logger delegate = new ApiLogger();

    private KLog() {}

    public static final void logInfo(String tag, String msgFormat) {
        // Read once into a local so a concurrent change can't null it between the check and the
        // call.
        Logger logger = delegate;
        if (logger != null) {
            logger.info(tag, msgFormat);
        }

    }

    public static final void logFormatted(String tag, String format, Object... args) {
        Logger logger = delegate;
        if (logger != null) {
            // The logger gets a copy of args. A null args array throws here.
            logger.formatDebug(tag, format, Arrays.copyOf(args, args.length));
        }

    }

    public static final void logDebug(String tag, String msgFormat) {
        Logger logger = delegate;
        if (logger != null) {
            logger.debug(tag, msgFormat);
        }

    }

    public static final void logWarn(String tag, String msgFormat) {
        Logger logger = delegate;
        if (logger != null) {
            logger.warn(tag, msgFormat);
        }

    }

    public static final void logError(String tag, String msgFormat) {
        Logger logger = delegate;
        if (logger != null) {
            // Mask 4 marks the Throwable as omitted, so error receives null.
            Logger.LoggerDefaults.errorWithDefaults(logger, tag, msgFormat, null, 4, null);
        }

    }
}
