/*
 * Polls the ActivityManager once a second on a Timer thread to see whether this process is flagged
 * as not responding, and when it is, stops the timer and notifies the listener. After each poll,
 * if AnrTracesInfo reports the ANR as checked and signal reporting is on, it makes a single
 * process-wide attempt to record the ANR state. When the system shows no record for this process,
 * it falls back to a synthetic report built from the main-thread stack and a top snapshot.
 * Construction starts both the timer and CatonChecker's stack sampling.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.content.Context;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.ReportUtils;
import com.yy.sdk.crashreport.util.JavaStack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ANRDetector {

    private static final String TAG = "ANRDetector";
    /**
     * Static, so the state update in detectANROccur runs at most once per process across all
     * detector instances.
     */
    private static boolean needReportAnr = true;
    private static boolean neddDump = true;
    private Context mContext = null;
    private ANRListener mANRListener = null;
    private boolean mHasDetected = false;
    private Timer mTimer;
    private long mTmpSampleIntervalMillis = 0;

    private static final long MIN_INTERVAL = 1000 * 60;

    public ANRDetector(Context context, ANRListener anrListener, long sampleIntervalMillis) {
        mContext = context;
        mANRListener = anrListener;
        mTmpSampleIntervalMillis = sampleIntervalMillis;
        start();
    }

    /**
     * Runs on the Timer thread. Entries for other pids or other conditions are skipped. On a match
     * the timer is cancelled, so no later runs are scheduled, but the current run still finishes
     * the loop and the state check below.
     */
    private void detectANR() {
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.ProcessErrorStateInfo> listOfProcesses = am.getProcessesInErrorState();
                if (listOfProcesses != null) {
                    for (ActivityManager.ProcessErrorStateInfo process : listOfProcesses) {

                        if (process.pid != android.os.Process.myPid()) continue;
                        if (process.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING)
                            continue;

                        stop();
                        Log.e(TAG, "process error: " + process.condition + ", pid: " + process.pid + ", name: " + process.processName + "msg: " + process.shortMsg);

                        if (mANRListener != null) {
                            mANRListener.onANRDetected(process);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs on every poll until detectANROccur clears needReportAnr, even when nothing was
        // found above.
        if (needReportAnr && AnrTracesInfo.isAnrChecked() && ReportUtils.isOpenSignalReport()) {
            Log.e(TAG, "update anr anr_state!!!");
            detectANROccur();
        }
    }

    /**
     * One-shot. If this process is flagged it updates the ANR state. If it is not in the list,
     * entries of other processes aside, it reports via syslog. A null list also reports via
     * syslog, and an empty list does nothing.
     */
    private void detectANROccur() {
        if (needReportAnr) {
            needReportAnr = false;
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.ProcessErrorStateInfo> listOfProcesses = am.getProcessesInErrorState();
                if (listOfProcesses != null) {
                    boolean found = false;
                    for (ActivityManager.ProcessErrorStateInfo process : listOfProcesses) {

                        if (process.pid == android.os.Process.myPid()
                                && process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            CrashReport.updateAnrState(process);
                            found = true;
                        }
                    }
                    if (!found && !listOfProcesses.isEmpty()) {
                        reportAnrWithSyslog();
                    }
                } else {
                    reportAnrWithSyslog();
                }
            }
        }
    }

    /**
     * Skipped while the app is in the background. Otherwise it builds an error record for this pid
     * by hand, with the main thread's Java stack as shortMsg and top's per-thread output (one
     * iteration, at most 100 entries) as longMsg. If top fails, longMsg stays unset and the record
     * is still passed on.
     */
    private void reportAnrWithSyslog() {
        if (!ActivityHistory.INSTANCE.isForeground()) {
            Log.e(TAG, "The app background!!!");
            return;
        }

        ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
        info.pid = android.os.Process.myPid();
        info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
        info.processName = mContext.getPackageName();
        info.shortMsg = JavaStack.getMainThreadJavaStackTrace();

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "top -H -n 1 -m 100"});
            InputStreamReader input = new InputStreamReader(process.getInputStream());
            BufferedReader br = new BufferedReader(input, 1024);
            StringBuffer str = new StringBuffer();
            String line;
            while (true) {
                line = br.readLine();
                if (line == null) break;
                str.append(line);
                str.append("\n");
            }
            info.longMsg = str.toString();
            input.close();
            br.close();
        } catch (Exception e) {
            Log.e(TAG, "reportAnrWithSyslog:", e);
        } finally {
            // Also closes the process streams when a read failed.
            if (process != null) {
                process.destroy();
            }
        }


        CrashReport.updateAnrState(info);
    }

    /**
     * Cancels any earlier timer so a restart does not leave two polls running; the first poll runs
     * immediately, then every 1000 ms.
     */
    private void start() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        CatonChecker.getIns().start(mTmpSampleIntervalMillis);
        TimerTask monitorCaton = new TimerTask() {
            @Override
            public void run() {
                detectANR();
            }
        };
        long detectInterval = 1000;
        mTimer.schedule(monitorCaton, 0, detectInterval);
    }

    /**
     * Timer.cancel stops further polls, while a poll already running completes. Since start is
     * private, a cancelled detector cannot be restarted from outside.
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Called on the Timer thread with the system's error record for this process.
     */
    public interface ANRListener {
        public void onANRDetected(ActivityManager.ProcessErrorStateInfo info);
    }
}
