/*
 * Process-wide static holder for the application context, the app id and key, and package data
 * that is loaded on demand. UdbAuth sets the context, id and key during init, and other classes
 * read them from here. getAppName and getPackageInfo2 need the context to be set first, and both
 * cache their first result.
 */
package com.yy.udbauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AppInfo {

    private static Context context = null;
    private static String appId = "";
    private static String appKey = "";
    private static String appName = "";
    private static PackageInfo packageInfo = null;

    public static Context getContext() {
        return context;
    }

    /**
     * A null argument is ignored, so any earlier context is kept. Otherwise the application
     * context is stored instead of the caller's own context.
     */
    public static void setContext(Context context) {
        if (null != context) {
            AppInfo.context = context.getApplicationContext();
        }
    }

    public static void setAppId(String appId) {
        AppInfo.appId = appId;
    }

    public static String getAppId() {
        return AppInfo.appId;
    }

    public static void setAppKey(String appKey) {
        AppInfo.appKey = appKey;
    }

    public static String getSdkVersion() {
        return "2.0.4_1235421";
    }

    /**
     * The sign-in SDK's own version, as UdbAuth sends it in the init JSON ("sdkver").
     */
    public static String getAuthVersion() {
        return "2.12.1";
    }

    /**
     * 获取应用程序的名称。
     */
    public static String getAppName() {
        // The name is cached after the first call. If the context is unset or the lookup throws,
        // the fallback "UDB" is cached instead, so later calls do not retry.
        if (appName.equals("")) {
            try {
                appName = getPackageInfo2().applicationInfo.loadLabel(context.getPackageManager()).toString();
            } catch (Exception e) {
                appName = "UDB";
            }
        }
        return appName;
    }

    private static PackageInfo getPackageInfo2() {
        // A failed lookup leaves the cache null, so the next call tries again.
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);

            }
        }
        return packageInfo;
    }
}
