/*
 * Logging interface plus a helper that emulates a default null Throwable for error.
 */
package tv.athena.klog.logger;

public interface Logger {
    void info(String tag, String msgFormat);

    void formatDebug(String tag, String format, Object... args);

    void debug(String tag, String msgFormat);

    void warn(String tag, String msgFormat);
    void error(String tag, String msgFormat, Throwable e);

    public final static class LoggerDefaults {
        // error 的默认参数实现: mask 的第 3 位表示 Throwable 使用默认值 null
        public static void errorWithDefaults(Logger logger, String tag, String msgFormat, Throwable e, int mask, Object defaults) {
            // A non-null defaults object is always rejected.
            if (defaults != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: e");
            }

            // With mask value 4 set, the passed Throwable is replaced by null; KLog.logError calls
            // this with mask 4 and a null Throwable.
            if ((mask & 4) != 0) {
                e = null;
            }

            logger.error(tag, msgFormat, e);
        }
    }
}
