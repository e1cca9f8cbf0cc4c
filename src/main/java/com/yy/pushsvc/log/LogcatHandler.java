package com.yy.pushsvc.log;

import android.content.Context;
import android.util.Log;

/**
 * Writes the push log to logcat under the config's process tag.
 */
public class LogcatHandler implements ILogHandler {
    private final String mTag;

    public LogcatHandler(Context context, LogConfig logConfig) {
        mTag = logConfig == null || logConfig.getProcessTag() == null ? "PushLog" : logConfig.getProcessTag();
    }

    @Override
    public void i(String log) {
        Log.i(mTag, log);
    }
}
