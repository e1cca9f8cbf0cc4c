/*
 * Maps each Logger call onto the static KLog facade: info, debug and warn pass their text with no
 * arguments, so it is logged as written, formatDebug formats with its arguments, and error appends
 * the stack trace.
 */
package tv.athena.klog.logger;

/**
 * The Logger behind tv.athena.klog.logger.KLog: hands each line to tv.athena.klog.api.KLog.
 */
final class ApiLogger implements Logger {
    @Override
    public void info(String tag, String msgFormat) {
        tv.athena.klog.api.KLog.i(tag, msgFormat);
    }

    @Override
    public void formatDebug(String tag, String format, Object... args) {
        tv.athena.klog.api.KLog.d(tag, format, args);
    }

    @Override
    public void debug(String tag, String msgFormat) {
        tv.athena.klog.api.KLog.d(tag, msgFormat);
    }

    @Override
    public void warn(String tag, String msgFormat) {
        tv.athena.klog.api.KLog.w(tag, msgFormat);
    }

    @Override
    public void error(String tag, String msgFormat, Throwable e) {
        tv.athena.klog.api.KLog.e(tag, msgFormat, e);
    }
}
