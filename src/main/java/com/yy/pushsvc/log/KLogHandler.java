/*
 * Sets up the klog runtime and log service once from a LogConfig, in the constructor. Afterwards
 * each message passed to i is forwarded to KLog at info level under the tag "PushLog".
 */
package com.yy.pushsvc.log;

import android.content.Context;

import com.yy.pushsvc.CommonHelper;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;
import tv.athena.klog.api.LogLevel;
import tv.athena.util.ProcessUtils;
import tv.athena.util.RuntimeInfo;

public class KLogHandler implements ILogHandler {

    /**
     * Verbose level is chosen only when CommonHelper.getTestFlag is true; otherwise the level is
     * info. The process counts as main when its name equals the package name. LogConfig's
     * encryption flag picks which key string is passed to publicKey.
     */
    public KLogHandler(Context context, LogConfig logConfig) {
        // Sets up the runtime facts first. Configuration and the final flush below must follow
        // this.
        RuntimeInfo.INSTANCE
                .appContext(context)
                .packageName(context.getPackageName())
                .processName(ProcessUtils.currentProcessName())
                .isDebuggable(true)
                .isMainProcess(RuntimeInfo.sProcessName.equals(RuntimeInfo.sPackageName));

        Axis.Companion.getService(ILogService.class)
                .config()
                .logCacheMaxSize(logConfig.getCacheMaxSize())
                .singleLogMaxSize(logConfig.getSingleMaxSize())
                .logLevel(CommonHelper.getTestFlag(context) ? LogLevel.LEVEL_VERBOSE : LogLevel.LEVEL_INFO)
                .processTag("YYPushSDK")
                .logPath(logConfig.getLogpath())
                .publicKey(logConfig.isNeedEncrypt() ?
                        "YOUR_LOG_ENCRYPT_KEY"
                        : "")
                .apply();
        // Flushes the log service once, right after the new settings are applied.
        Axis.Companion.getService(ILogService.class).flush();
    }

    @Override
    public void i(final String log) {
        KLog.i("PushLog", log);
    }

}
