package com.galnedex.apktools.info;

import android.content.Context;

/**
 * The app's identity for the usage report: its package names the report's control directory.
 */
public class AppInfosUtils {
    public static String packageName = "";

    public static void init(Context context) {
        packageName = context.getPackageName();
    }
}
