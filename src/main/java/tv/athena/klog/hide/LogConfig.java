package tv.athena.klog.hide;

import android.content.Context;

import java.io.File;

import tv.athena.klog.api.ILogConfig;
import tv.athena.klog.api.LogLevel;
import tv.athena.klog.hide.writer.LogWriter;
import tv.athena.util.RuntimeInfo;
import tv.athena.util.StorageUtils;

/**
 * The settings behind LogService.config(). Unset values: 100 MB of logs, 5 MB a file, level INFO
 * (DEBUG in a debuggable app), tag "klog", directory {@code <app storage>/logs}.
 */
final class LogConfig implements ILogConfig {
    private long cacheMaxSize = 100L * 1024 * 1024;
    private int singleMaxSize = 5 * 1024 * 1024;
    private int level = -1;
    private String processTag = "klog";
    private String logPath;
    private String publicKey = "";

    @Override
    public ILogConfig logCacheMaxSize(long maxSize) {
        cacheMaxSize = maxSize;
        return this;
    }

    @Override
    public ILogConfig singleLogMaxSize(int maxSize) {
        singleMaxSize = maxSize;
        return this;
    }

    @Override
    public ILogConfig logLevel(int level) {
        this.level = level;
        return this;
    }

    @Override
    public ILogConfig processTag(String tag) {
        processTag = tag;
        return this;
    }

    @Override
    public ILogConfig logPath(String path) {
        logPath = path;
        return this;
    }

    @Override
    public ILogConfig publicKey(String key) {
        // kept for the native writer's encryption; the Java writer writes plain text
        publicKey = key == null ? "" : key;
        return this;
    }

    @Override
    public void apply() {
        Context context = RuntimeInfo.getSAppContext();
        String dir = logPath;
        if (dir == null || dir.isEmpty()) {
            if (context == null) {
                // no app context to place the logs in yet: KLog stays on logcat
                return;
            }
            dir = StorageUtils.getStorageDir(context).getAbsolutePath() + File.separator + "logs";
        }
        String pkg = context != null ? context.getPackageName() : RuntimeInfo.sPackageName;
        int minLevel = level >= 0 ? level : (RuntimeInfo.sIsDebuggable ? LogLevel.LEVEL_DEBUG : LogLevel.LEVEL_INFO);
        LogWriter.INSTANCE.open(new File(dir), processTag, pkg, minLevel, singleMaxSize, cacheMaxSize);
    }
}
