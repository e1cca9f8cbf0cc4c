package com.yy.pushsvc.log;

/**
 * Where PushLog writes its lines.
 */
public interface ILogHandler {
    void i(String log);
}
