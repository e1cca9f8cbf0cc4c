package com.yy.sdk.crashreport;

import android.content.Context;
import android.os.Build;

import com.yy.sdk.crashreport.util.JavaStack;

import org.json.JSONObject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.UUID;

/**
 * State and helpers shared by the reports: the app id, this run's crash id, the dump directory
 * and the report payload.
 */
public class ReportUtils {
    private static final String TAG = "ReportUtils";

    private static Context sContext;
    private static String sAppId = "";
    private static String sDumpDirectory;
    private static boolean sOpenSignalReport = true;
    /**
     * One id per process run: a crash or ANR of this run is filed under it.
     */
    private static final String sCrashId = UUID.randomUUID().toString();

    static void init(Context context, String appId) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppId = appId == null ? "" : appId;
        File dir = new File(sContext.getFilesDir(), "crashreport");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "create dump directory failed: " + dir);
        }
        sDumpDirectory = dir.getAbsolutePath();
    }

    static Context getContext() {
        return sContext;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getCrashId() {
        return sCrashId;
    }

    /**
     * Without a trailing separator. Set by CrashReport.init.
     */
    public static String getDumpDirectory() {
        return sDumpDirectory;
    }

    public static boolean isOpenSignalReport() {
        return sOpenSignalReport;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * The report payload: a JSON object with the report's id, type, time, stack, app and device.
     * appId 0 stands for the app id given at init.
     */
    public static String getNyyData(String crashId, String type, long time, String stack, int appId) {
        try {
            JSONObject data = new JSONObject();
            data.put("crashId", crashId);
            data.put("type", type);
            data.put("time", time);
            data.put("stack", stack == null ? "" : stack);
            data.put("appId", appId != 0 ? String.valueOf(appId) : sAppId);
            if (sContext != null) {
                data.put("package", sContext.getPackageName());
                try {
                    data.put("appVersion", sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName);
                } catch (Exception e) {
                    Log.w(TAG, "no package info: " + e);
                }
            }
            data.put("model", Build.MODEL);
            data.put("sysVersion", Build.VERSION.RELEASE);
            data.put("sdkInt", Build.VERSION.SDK_INT);
            return data.toString();
        } catch (Exception e) {
            Log.e(TAG, "getNyyData", e);
            return "";
        }
    }

    /**
     * Writes every thread's stack into the crash log of crashId.
     */
    public static void printStackTrace2Log(String crashId) {
        StringBuilder sb = new StringBuilder("\nALL_THREAD_STACKS:\n");
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            sb.append(JavaStack.format(entry.getKey(), entry.getValue())).append('\n');
        }
        CrashLog.writeLog(TAG, sb.toString(), false, crashId);
    }
}
