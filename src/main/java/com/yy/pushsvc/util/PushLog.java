/*
 * Singleton logger that prefixes each message with the process and thread ids and passes it to one
 * static ILogHandler. Until init sets a handler, logDispatch only reports the missing handler to
 * logcat and the message is lost.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.yy.pushsvc.log.ILogHandler;
import com.yy.pushsvc.log.LogConfig;
import com.yy.pushsvc.log.LogcatHandler;

/**推送的日志
 */
public class PushLog {

    /**日志处理handler*/
    static private ILogHandler logHandler = null;

    /**获取单例*/
    public static PushLog inst(){
        return Holder.log;
    }

    /**初始化日志
    */
    public void init(Context context, ILogHandler handler){
        // A null handler selects a LogcatHandler with the default config; calling init again
        // replaces the handler for all later messages.
        if (handler != null) {
            logHandler = handler;
        } else {
            logHandler = new LogcatHandler(context, LogConfig.getDefault(context));
        }

    }

    /**格式化输出日志，占位符的参数在args中*/
    public void log(String fmt, Object ... args) {
        try {
            String log = String.format(fmt, args);
            log(log);
        }catch (Throwable t){
            Log.e("PushLog", Log.getStackTraceString(t));

        }
    }

    /**log，带上了pid和tid*/
    public void log(String log) {
        try {
            // For example, pid 1234 and tid 5678 turn abc into [1234:5678]abc.
            String pid = "[" + Process.myPid() + ":" + Process.myTid() + "]";
            log = pid + log;
            logDispatch(log);
        }catch (Throwable t){
            Log.e("PushLog", "log: ", t);
        }
    }

    /**真正的分发打印日志调用*/
    private synchronized void logDispatch(String log){
        // There is only one instance, so the method lock serialises handler calls from all
        // threads.
        if (logHandler == null){
            Log.e("PushLog", "logDispatch logHandler is Null");
            return;
        }
        logHandler.i(log);
    }


    private static class Holder{
        static  PushLog log = new PushLog();
    }

    private PushLog(){}
}
