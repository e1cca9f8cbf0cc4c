package tv.athena.klog.hide.writer;

/**
 * Log调用接口定义
 */
public class FileLog {
    /**
     * 设置日志的输出位置
     *
     * @param outdest    日志输出的地址
     * @param prefixName 日志的前缀名称
     * @param userId     用户唯一标示，作为日志标示id
     * @param mode       日志记录模式
     * @param level      日志级别
     * @param whiteList  日志记录白名单
     */
    static public native void open(String outdest,
                                   String prefixName,
                                   String userId,
                                   int mode,
                                   int level,
                                   String whiteList);

    /**
     * 设置日志的级别
     *
     * @param level 日志输出等级
     */
    static public native void level(int level);

    /**
     * 设置日志模式
     *
     * @param mode 日志记录模式
     */
    static public native void mode(int mode);

    /**
     * 设置单日志文件的日志大小
     *
     * @param sz 日志大小
     */
    static public native void fileMaxSize(int sz);

    /**
     * 记录日志
     *
     * @param level    记录日志的级别
     * @param tag      日志的前缀
     * @param filename 记录日志的文件名称
     * @param funcname 记录日志的函数名称
     * @param line     记录日志的代码行号
     * @param pid      进程ID
     * @param tid      线程ID
     * @param maintid  主线程ID
     * @param log      日志内容
     */
    static public native void logWrite(int level,
                                       String tag,
                                       String filename,
                                       String funcname,
                                       int line,
                                       int pid,
                                       int tid,
                                       int maintid,
                                       String log);

    /**
     * 冲刷日志
     *
     * @param isSync 是否同步冲刷
     */
    static public native void flush(boolean isSync);

    /**
     * 是否同步到控制台
     *
     * @param bConsole true: 同步到控制台， false: 不同步到控制台
     */
    static public native void useConsoleLog(boolean bConsole);

    /**
     * 关闭日志文件
     */
    static public native void close();
}
