package com.yy.sdk.crashreport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.yy.sdk.crashreport.anr.ANRReport;
import com.yy.sdk.crashreport.anr.AnrTracesInfo;
import com.yy.sdk.crashreport.anr.CatonChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry: init sets up the shared state, follows the activities, starts ANR detection
 * and retries the reports left from earlier runs. The app hands in its own log files to send with
 * each report.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    private static ANRReport sANRReport;
    private static String sUserLogFile = "";
    private static final List<String> sUserLogList = new ArrayList<>();

    public static synchronized void init(Context context, String appId) {
        if (sANRReport != null) {
            return;
        }
        ReportUtils.init(context, appId);
        Context app = ReportUtils.getContext();
        if (app instanceof Application) {
            ActivityHistory.INSTANCE.init((Application) app);
        }
        AnrTracesInfo.init(app, ReportUtils.getDumpDirectory());
        sANRReport = new ANRReport(app, CatonChecker.DEFAULT_SAMPLE_INTERVAL);
        sANRReport.start();
        Log.i(TAG, "init appId: " + appId);
    }

    /**
     * Never null; "" when the app has set none.
     */
    public static synchronized String getUserLogFile() {
        return sUserLogFile;
    }

    public static synchronized List<String> getUserLogList() {
        return new ArrayList<>(sUserLogList);
    }

    /**
     * True when there are user logs to send.
     */
    public static synchronized boolean checkUserLogListNum() {
        return !sUserLogList.isEmpty();
    }

    public static void updateAnrState(ActivityManager.ProcessErrorStateInfo info) {
        if (sANRReport != null) {
            sANRReport.reportAnrState(info);
        }
    }
}
