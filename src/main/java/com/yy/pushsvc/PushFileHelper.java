/*
 * Sets up the push service's folders under the app cache dir and sets up logging from a
 * pipe-separated config string. init puts all paths into static fields, creates the folders and
 * two files, and sets mInit only after every step succeeds, so a failed init can be retried.
 * setLogConfig parses the config and passes it to setLogPath. setLogPath needs a finished init; it
 * starts PushLog with a KLogHandler and, in the main process, stores the config through
 * PushConfig, where getLogConfigFromFile reads it back. The instance is a lazily built singleton.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.util.Log;

import com.yy.config.AppConfigHolder;
import com.yy.pushsvc.log.KLogHandler;
import com.yy.pushsvc.log.LogConfig;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Push帮助类，用于所有文件读写操作的集中管理
 *
 */
public class PushFileHelper {

    //主文件夹路径名
    private static String pushDir = null;

    //异常相关文件夹路径名
    private static String pushDirCrashInfo = null;

    //日志文件夹路径
    private static String pushDirLog = null;

    //异常信息文件路径
    private static String pushFileCrashInfo = null;

    //配置文件夹路径
    private static String pushDirConfig = null;

    //日志配置文件路径
    private static String pushFileLogConfigPath = null;

    //单例实例
    private static PushFileHelper mInstance = null;

    //防止重复init标志位
    private volatile static boolean mInit = false;

    //context
    private Context mContext = null;

    /**
     * 构造函数
     */
    private PushFileHelper() {
    }

    /**
     * 初始化，创建相关路径
     */
    public PushFileHelper init(Context context) {
        // A null context or a finished init leaves everything as it is. A failed earlier init did
        // not set mInit, so this call redoes every step.
        if (context == null || mInit) {
            return this;
        }
        mContext = context;
        /* 获取与设置文件路径 */
        pushDir = mContext.getCacheDir().getAbsolutePath();
        // Example: cache dir /data/c, identification P and package a.b give pushDir /data/c/P/a.b,
        // so the crash file becomes /data/c/P/a.b/data/RunningStatus/info.txt.
        pushDir += File.separator + CommonHelper.getPushIdentification() + File.separator + context.getPackageName();
        // Paths are stored before any folder is made, so the getters return them even when a later
        // step fails.
        pushDirCrashInfo = pushDir + "/data/RunningStatus";
        pushDirLog = pushDir + "/";
        pushDirConfig = pushDir + "/config";
        pushFileCrashInfo = pushDirCrashInfo + "/info.txt";
        pushFileLogConfigPath = pushDirConfig + "/LogPathV2.txt";
        // Folders are made before files so createFile finds its parent folder. The first failure
        // returns with mInit still false.
        if (!mkdir(pushDir)) {
            PushInfoCollector.instance().fileErrorHappened();
            return this;
        }
        if (!mkdir(pushDirCrashInfo)) {
            PushInfoCollector.instance().fileErrorHappened();
            return this;
        }
        if (!mkdir(pushDirLog)) {
            PushInfoCollector.instance().fileErrorHappened();
            return this;
        }
        if (!mkdir(pushDirConfig)) {
            PushInfoCollector.instance().fileErrorHappened();
            return this;
        }
        // createFile leaves an existing file untouched, so earlier crash info and log config
        // survive a restart.
        if (!createFile(pushFileCrashInfo)) {
            PushInfoCollector.instance().fileErrorHappened();
            return this;
        }
        if (!createFile(pushFileLogConfigPath)) {
            PushInfoCollector.instance().fileErrorHappened();
            return this;
        }
        Log.i("PushFileHelper", "init finish!");
        mInit = true;
        return this;
    }

    public void setLogConfig(String configInfo) {
        try {
            // split takes a regex, so the pipe is escaped. The fields are the encrypt flag, the
            // folder, the per-file limit and the total limit; fields past the fourth are ignored.
            // Example: "0|/log|1048576|52428800" gives no encryption, 1 MiB per file and 50 MiB in
            // total.
            String[] configs = configInfo.split("\\|");
            int needEncrypt = Integer.valueOf(configs[0]);
            String path = configs[1];
            int singleMax = Integer.valueOf(configs[2]);
            long cacheMax = Long.valueOf(configs[3]);
            setLogPath(path, needEncrypt, singleMax, cacheMax);
            Log.i("PushFileHelper", "setLogConfig :" + configInfo);
        } catch (Throwable e) {
            Log.e("PushFileHelper", "setLogConfig failed:" + Log.getStackTraceString(e));
            // A null, short or non-numeric config lands here. So does an exception thrown inside
            // setLogPath, in which case logging is set up a second time. The fallback is
            // encrypted, 4194304 bytes = 4 MiB per file and 100*1024*1024 bytes = 100 MiB in
            // total, in the default log dir. This matches the default in getLogConfigFromFile.
            setLogPath(pushDirLog, 1, 4194304, 100l * 1024l * 1024l);
        }
    }

    /**
     * 生成日志配置并保存
     *
     * @param path           路径参数
     * @param needEncrypt    是否加密
     * @param singleMax      单个日志文件最大大小，单位bytes
     * @param cacheMax       日志目录最大大小，单位bytes
     */
    private void setLogPath(final String path, final int needEncrypt, final int singleMax, final long cacheMax) {
        // Without a finished init, mContext may be null and the folders may be missing, so logging
        // is not set up.
        if (mContext == null || !mInit) {
            Log.e("PushFileHelper", "setLogPath must after init()");
            return;
        }
        PushLog log = PushLog.inst();
        Context context = mContext;
        // Any nonzero flag turns encryption on.
        LogConfig logConfig = new LogConfig("PushApp", singleMax, cacheMax, path, (needEncrypt != 0));
        log.init(mContext, new KLogHandler(context, logConfig));
        // Only the main process stores the config, on a pool thread. The string is rebuilt in the
        // order setLogConfig parses, so 1, /x, 4194304 and 104857600 become
        // "1|/x|4194304|104857600".
        if (AppPackageUtil.isMainProcess(mContext)) {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushConfig.getPushConfig().setLogConfig(mContext, needEncrypt + "|" + path + "|" + singleMax + "|" + cacheMax);
                }
            });
        }
    }

    /**
     * PushFileHelper 单例方法
     *
     * @return PushFileHelper实例
     */
    public static PushFileHelper instance() {
        // Built lazily on the first call.
        if (null == mInstance) {
            mInstance = new PushFileHelper();
        }
        return mInstance;
    }

    /**
     * 创建文件夹
     *
     * @param path 文件夹路径
     * @return 是否成功创建
     */
    private boolean mkdir(String path) {
        File file = new File(path);
        // An existing path counts as success. mkdirs also makes missing parent folders, and
        // success is judged by exists rather than by its return value.
        if (!file.exists()) {
            file.mkdirs();
            if (!file.exists()) {
                PushInfoCollector.instance().fileErrorHappened();
                return false;
            }
        }
        return true;
    }

    /**
     * 创建文件
     *
     * @param path 文件路径
     * @return 是否成功创建
     */
    private boolean createFile(String path) {
        File file = new File(path);
        // createNewFile runs only when nothing is at the path, and success is again checked with
        // exists. An IOException, such as from a missing parent folder, gives false.
        if (!file.exists()) {
            try {
                file.createNewFile();
                if (!file.exists()) {
                    PushInfoCollector.instance().fileErrorHappened();
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                PushInfoCollector.instance().fileErrorHappened();
                return false;
            }
        }
        return true;
    }

    //以下为自定义接口方法
    /**
     * 获取日志文件夹路径
     *
     * @return 日志文件夹路径
     */
    public String getPushLogDir() {
        // These path getters return static fields that stay null until init reaches the path
        // assignments.
        return pushDirLog;
    }

    /**
     * 获取异常文件路径
     *
     * @return 异常文件路径
     */
    public String getCrashInfoFilePath() {
        return pushFileCrashInfo;
    }

    /**
     * 获取日志配置文件路径
     *
     * @return 日志配置文件路径
     */
    public String getPushLogConfigFilePath() {
        return pushFileLogConfigPath;
    }

    /**
     * 保存日志配置到日志配置保存文件
     *
     * @param logDir        日志文件夹路径
     * @param needEncrypt   是否加密
     */
    private void saveLogConfigToFile(String logDir, int needEncrypt) {
        FileWriter fw = null;
        try {
            // FileWriter without append truncates the file, so it holds only the latest
            // needEncrypt|logDir pair.
            fw = new FileWriter(new File(pushFileLogConfigPath));
            if (logDir == null) {
                logDir = "";
            }
            fw.write(needEncrypt + "|" + logDir);
            fw.close();
            // AppConfigHolder is updated only after the write and close succeed. Any failure is
            // logged and leaves it unchanged.
            AppConfigHolder.getInstance().setLogPath(logDir);
            AppConfigHolder.getInstance().setLogEncrypt(needEncrypt);
        } catch (Throwable e) {
            Log.e("PushLog", "saveLogConfigToFile failed:" + Log.getStackTraceString(e));
        } finally {
            if (fw != null) {
                try {
                    // A second close after the one in the try has no further effect. This close
                    // matters when write threw before the first close ran.
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取日志配置 格式 need_encrypt_or_not|log_dir_path|single_file_size_limit_number|total_cache_number
     */
    public String getLogConfigFromFile(Context context) {
        // Call after init: before it, pushDirLog is null and the default would carry the text null
        // as its folder.
        String defaultConfig = "1|" + pushDirLog + "|4194304|104857600";
        try {
            // The default is passed to PushConfig and is also returned when the read throws.
            String configInfo = PushConfig.getPushConfig().getLogConfig(context, defaultConfig);
            return configInfo;
        } catch (Throwable e) {
            Log.e("PushFileHelper", "getLogConfigFromFile failed:" + Log.getStackTraceString(e));
        }
        return defaultConfig;
    }
}
