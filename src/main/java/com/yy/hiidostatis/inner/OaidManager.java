/*
 * Obtains a PEM certificate for the app and caches it as .oaid.pem in the app's files directory,
 * judging its age by the file's last-modified time. getCacheUrlCert returns the cached text when
 * it is at most a day old and otherwise downloads through getUrlCert, which stores the result via
 * savePemFile. Locked reads and all writes take an exclusive process-wide file lock with a bounded
 * wait. startCheckUpdateCertTimer refreshes the file in the background once it is older than
 * twelve hours.
 */
package com.yy.hiidostatis.inner;

import android.content.Context;

import com.yy.hiidostatis.inner.util.DomainUtils;
import com.yy.hiidostatis.inner.util.ProcessSafeFileLock;
import com.yy.hiidostatis.inner.util.SharedTimerTask;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.inner.util.Util;
import com.yy.hiidostatis.inner.util.http.HttpUtil;
import com.yy.hiidostatis.inner.util.log.L;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class OaidManager{
    public static final String pemFileName = ".oaid.pem";
    /**
     * Twelve hours is 43,200,000 ms; this is both the timer period and the age that triggers a
     * background refresh.
     */
    public static final long MAX_CERT_CACHE_TIME_HALF_DAY = 1000 * 60 * 60 * 12;// 可设置为12小时
    public static final long MAX_CERT_CACHE_TIME_1DAY = 1000 * 60 * 60 * 24;// 缓存时间设置为1天
    private static final String URL_OAID_SERVER = "https://%s/certificate/";
    private static final int LOCK_WAIT_TIME_3S = 3;

    /**
     * For package com.example.app the caller passes com.example.app.pem, which is appended to the
     * certificate path on the CDN host; null yields the bare directory URL.
     */
    private static String assblyUrl(String apkName) {
        String base = String.format(URL_OAID_SERVER, DomainUtils.getCdnHost());
        return apkName == null? base : (base+apkName);
    }

    /**
     * Swallows every Throwable from close, so cleanup in finally blocks cannot replace the outcome
     * of the main work.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 获取证书信息（可能会重新拉取证书并校验）
     * @return 证书字符串
     */
    public static String getCacheUrlCert(Context context) {
        String str = null;
        long cacheTime, currTime;
        currTime = System.currentTimeMillis();
        // A missing file gives time 0, so the age equals the current epoch time and the cache
        // counts as stale.
        cacheTime = getPemUpdateTime(context);
        L.verbose("getCacheUrlCert", "cacheTime:%d, currTime:%d", cacheTime, currTime);
        // A lock timeout yields null here, which is treated the same as a missing file.
        String loadStr = safeLoadPemFile(context);
        if ((currTime - cacheTime) <= MAX_CERT_CACHE_TIME_1DAY && loadStr != null) {
            str = loadStr;
            L.verbose("getCacheUrlCert", "get cache success,result is >%s<",
                    String.copyValueOf(str.toCharArray(), 0, Math.min(100, str.length())));
        }
        if (Util.empty(str)) {
            str = getUrlCert(context);
            if (str != null) {
                L.verbose("getCacheUrlCert", "get remote success,result is %s",
                        String.copyValueOf(str.toCharArray(), 0, Math.min(100, str.length())));
            } else {
                L.verbose("getCacheUrlCert", "get cache because get remote is null");
                // When the download fails, stale text is still returned rather than nothing; if
                // the locked read timed out, the file is read again without the lock.
                str = loadStr==null?loadPemFile(context):loadStr;
            }
        }
        return str;
    }

    /**
     * 获取证书最后修改时间
     * @return 证书修改时间
     */
    static long getPemUpdateTime(Context context) {
        File file = new File(context.getFilesDir(), pemFileName);
        // Returning 0 makes both the one-day check and the timer's twelve-hour check treat an
        // absent certificate as expired.
        if (!file.exists()) {
            L.error("getPemUpdateTime", "file not exists");
            return 0;
        }
        return file.lastModified();
    }

    /**
     * 从CDN上拉取证书并保存到本地
     * @return 拉取的证书字符串
     */
    public static String getUrlCert(Context context) {
        String content = null;
        String url = assblyUrl(context.getApplicationInfo().packageName+".pem");
        try {
            L.info("getUrlCert", "url: %s", url);
            String output = HttpUtil.get(url, null);

            // Only a body containing both PEM markers is saved; any other body leaves the existing
            // file untouched and returns null.
            if (output != null && output.contains("-----BEGIN CERTIFICATE-----")
                    && output.contains("-----END CERTIFICATE-----")) {
                L.verbose("getUrlCert","data is updated");
                // Saving rewrites the file, so its last-modified time restarts the cache age.
                savePemFile(context, output);
                content = output;
            }
        } catch (IOException e) {
            L.error("getUrlCert","http get [%s] error! %s", url, e);
        }
        return content;
    }

    /**
     * 读取pem属性文件
     * @return pem属性文件字符串 null表示读取失败或不存在
     */
    static String loadPemFile(Context context) {
        L.debug("loadPemFile", "in");
        File file = new File(context.getFilesDir(), pemFileName);
        String content = null;
        FileReader reader = null;
        try {
            if (!file.exists()) {
                L.error("loadPemFile", "file not exists");
                return null;
            }
            reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators, so each line is rejoined with '\n'; the text
            // always ends with a newline, and CRLF files come back with LF only. An empty file
            // yields an empty string, not null.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            content = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            L.debug("loadPemFile", "out");
        }
        return content;
    }

    /**
     * 安全读取pem属性文件
     * @return pem属性文件字符串 null表示读取失败或不存在
     */
    static String safeLoadPemFile(Context context) {
        File file = new File(context.getFilesDir(), pemFileName);

        ProcessSafeFileLock lock = ProcessSafeFileLock.getInstance();
        // Returns null without reading if the lock is not obtained within LOCK_WAIT_TIME_3S.
        if (!lock.trylockExclusive(file, LOCK_WAIT_TIME_3S)) {
            L.error("safeLoadPemFile", "timeout");
            return null;
        } else {
            String content = loadPemFile(context);
            lock.unLock(file);
            return content;
        }

    }

    /**
     * 保存pem属性文件
     */
    public static void savePemFile(Context context, String content) {
        L.debug("savePemFile", "in");
        File file = new File(context.getFilesDir(), pemFileName);

        ProcessSafeFileLock lock = ProcessSafeFileLock.getInstance();
        // A lock timeout drops the write with only a log entry, and the caller gets no signal.
        if (!lock.trylockExclusive(file, LOCK_WAIT_TIME_3S)) {
            L.error("savePemFile", "timeout");
        } else {
            FileOutputStream out = null;
            try {
                // The early return still runs the finally block, so the lock is released on that
                // path too.
                if (!file.exists()&& !file.createNewFile()) {
                    L.error("savePemFile", "out createFile error");
                    return;
                }
                // Opening without append truncates the old certificate before the new bytes are
                // written; getBytes uses the platform default charset.
                out = new FileOutputStream(file);
                byte[] buf = content.getBytes();
                out.write(buf, 0, buf.length);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(out);
                lock.unLock(file);
                L.debug("savePemFile", "out");
            }
        }
    }

    /**
     * 定时任务(12小时更新证书)
     */
    public static void startCheckUpdateCertTimer(final Context ctx){
        // The first run comes 15 seconds after scheduling, then every twelve hours; each run
        // downloads only when the file is over twelve hours old, so a recent download by
        // getCacheUrlCert skips that tick.
        ThreadPool.getPool().getTimer().schedule(new SharedTimerTask() {
            @Override
            public void run() {
                long cacheTime, currTime;
                currTime = System.currentTimeMillis();
                cacheTime = getPemUpdateTime(ctx);
                L.verbose("startCheckUpdateCertTimer", "cacheTime:%d, currTime:%d", cacheTime, currTime);
                if((currTime - cacheTime) > MAX_CERT_CACHE_TIME_HALF_DAY){
                    getUrlCert(ctx);
                }
            }
        }, 15*1000, MAX_CERT_CACHE_TIME_HALF_DAY);
    }
}
