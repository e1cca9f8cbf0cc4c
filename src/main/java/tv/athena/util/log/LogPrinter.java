package tv.athena.util.log;

/**
 * Output target that LogUtil uses in place of android.util.Log whenever one is set.
 */
public interface LogPrinter {
    /**
     * 打印带格式化的日志内容
     *
     * @param tag    日志tag
     * @param format 需要打印的日志内容
     * @param args   需要转义的参数
     */
    void printFormat(String tag, String format, Object... args);

    /**
     * 打印错误日志，同时将堆栈一同打印
     *
     * @param tag    日志tag
     * @param format 需要打印的日志内容
     * @param e      需要打印的异常栈
     * @param args   需要转义的参数
     */
    void printError(String tag, String format, Throwable e, Object... args);
}
