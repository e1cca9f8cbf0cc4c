/*
 * Static helpers that read device and app facts from Android: the OS release, the telephony device
 * ID, the manifest channel value, and the application object with its image cache. A shared
 * executor and a path-to-file-name helper sit beside these. The device-ID and channel lookups
 * catch their failures, print them and return null.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.image.ImageMemoryCache;
import com.yy.yyudbsec.utils.thread.ThreadPool;

import java.util.concurrent.ExecutorService;

public class DeviceUtils {
    /**
     * @return the imageLoader
     */
    public static ImageMemoryCache getImageLoader(Context ctx) {
        // ctx's application context must be a GalneDexApplication.
        return getApp(ctx).getImageManager();
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Example: "a/b/c.txt" gives "c.txt" and "a/b/" gives "". A path with no "/" is returned
     * whole, because lastIndexOf yields -1 and the substring starts at 0.
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return "";
        int lastFileSeparatorIndex = filePath.lastIndexOf("/");
        if (lastFileSeparatorIndex == filePath.length() - 1) {
            return "";
        }
        return filePath.substring(lastFileSeparatorIndex + 1, filePath.length());
    }

    public static GalneDexApplication getApp(Context ctx) {
        // The cast throws if the application context is not a GalneDexApplication.
        return (GalneDexApplication) ctx.getApplicationContext();
    }

    public static ExecutorService getExecutor() {
        return ThreadPool.getExecutor();
    }

    /**
     * Any exception is printed and null is returned. This includes a null telephony service, whose
     * getDeviceId call throws.
     */
    public static String getDeviceId2(Context context) {
        String tm = null;
        try {
            tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return tm;

    }

    /**
     * 从AndroidManifest.xml的meta-data标签获取当前渠道信息。
     * 
     * @param ctx
     *            上下文对象
     * @return 字符串对象。
     */
    public static String getChannel(Context ctx) {
        // Returns null when the HIIDO_CHANNEL key is absent. If the manifest has no meta-data at
        // all, metaData is null, and the resulting exception is caught and also gives null.
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("HIIDO_CHANNEL");
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

}
