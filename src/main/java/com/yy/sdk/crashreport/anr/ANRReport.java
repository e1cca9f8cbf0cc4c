/*
 * Records ANRs detected on the device and sends them to the crash-report service. The detector
 * callback first notifies an optional external listener and then calls reportANR, and
 * reportAnrState and reportMemoryState run the same sequence: check that reporting is on, build an
 * ANRInfo, save it in the ANR database, send a report, then upload its files on a new thread. A
 * record and its files are removed only after an upload returns success with status 200 or 201, so
 * anything left in either database is uploaded again by start(). Caton records are only read,
 * uploaded and deleted here; this class never adds them.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.ReportDB;
import com.yy.sdk.crashreport.ReportUploader;
import com.yy.sdk.crashreport.ReportUtils;
import com.yy.sdk.crashreport.upload.BusinessUploadFile;
import com.yy.sdk.crashreport.upload.UpLoadFile;

import java.io.File;

public class ANRReport {
    private static final String TAG = "ANRReport";

    /**
     * ANR records, in a database named per app id; each entry stays until its own upload succeeds
     * and is then deleted by crashId.
     */
    private final ReportDB<ANRInfo> mANRDB;
    /**
     * Caton records, in a fixed-name database shared across app ids; this class only reads it in
     * start() and deletes from it after a successful uploadCaton.
     */
    private final ReportDB<ANRInfo> cANRDB;
    private final ANRDetector mANRDetector;

    /**
     * Optional external listener; null until setANRListener is called, and read each time the
     * detector fires.
     */
    private ANRDetector.ANRListener mANRListener;

    /**
     * The database names depend on ReportUtils.getAppId(), so the app id has to be available
     * before construction; anrCheckTimeInterval is passed straight to ANRDetector.
     */
    public ANRReport(Context mContext, long anrCheckTimeInterval) {
        String dbName = "ANRDB_" + ReportUtils.getAppId();
        mANRDB = new ReportDB<>(mContext, dbName);
        cANRDB = new ReportDB<>(mContext, "CatonDB");
        mANRDetector = new ANRDetector(mContext, new ANRDetector.ANRListener() {
            @Override
            public void onANRDetected(ActivityManager.ProcessErrorStateInfo anr) {
                // The external listener is notified before reportANR checks isOpenCrashReport, so
                // it still hears of each ANR while reporting is switched off.
                if (mANRListener != null) {
                    Log.w("mANRListener", mANRListener.toString());
                    mANRListener.onANRDetected(anr);
                }
                reportANR(anr);
            }
        }, anrCheckTimeInterval);
    }

    /**
     * Nothing is stored or sent while crash reporting is off; otherwise the record is persisted
     * first, so a failed report or upload leaves it in mANRDB for start() to retry.
     */
    private void reportANR(final ActivityManager.ProcessErrorStateInfo anr) {
        if (!ReportUploader.isOpenCrashReport()) {
            return;
        }
        final ANRInfo anrInfo = ANRInfo.generateANRInfo(anr);
        mANRDB.add(anrInfo);

        // The report callback only logs; whether the record is kept depends solely on the result
        // of the later upload.
        ReportUploader.reportANR(anrInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String requestKey, boolean success, int statusCode, String retryAt) {
                Log.w(TAG, String.format("anr report[id = %s] report %s [status code = %s, ret = %s]", anrInfo.crashId, success ? "success" : "failed", statusCode, retryAt));
            }
        });
        uploadANR(anrInfo);
    }

    /**
     * Each call starts its own thread, so several uploads can run at once, for example one per
     * pending record during start().
     */
    private void uploadANR(final ANRInfo anrInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReportUploader.uploadANR(anrInfo, new ReportUploader.Callback() {
                    @Override
                    public void onResult(String requestKey, boolean success, int statusCode, String retryAt) {
                        String msg = String.format("upload anr[id = %s] %s [status code = %s, ret = %s]", anrInfo.crashId, success ? "success" : "failed", statusCode, retryAt);

                        // The zip built for this crashId is deleted whether the upload succeeded
                        // or not.
                        String zipFile = ReportUploader.getZipFilePath(anrInfo.crashId);
                        if (!TextUtils.isEmpty(zipFile)) {
                            new File(zipFile).delete();
                        }

                        Log.w(TAG, msg);
                        // Only success together with status 200 or 201 clears the files and the
                        // database row; any other result, such as success with 202, keeps the
                        // record for the next start().
                        if (success && (statusCode == 201 || statusCode == 200)) {
                            anrInfo.clearFiles(anrInfo.fileList);
                            mANRDB.delete(anrInfo.crashId);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Caton counterpart of uploadANR, with its own file cleanup; it is only called from start()
     * for records in cANRDB.
     */
    private void uploadCaton(final ANRInfo anrInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReportUploader.uploadCaton(anrInfo, new ReportUploader.Callback() {
                    @Override
                    public void onResult(String requestKey, boolean success, int statusCode, String retryAt) {
                        String msg = String.format("upload caton[id = %s] %s [status code = %s, ret = %s]", anrInfo.crashId, success ? "success" : "failed", statusCode, retryAt);

                        String zipFile = ReportUploader.getZipFilePath(anrInfo.crashId);
                        if (!TextUtils.isEmpty(zipFile)) {
                            new File(zipFile).delete();
                        }

                        Log.w(TAG, msg);
                        if (success && (statusCode == 201 || statusCode == 200)) {
                            // BusinessUploadFile entries and null paths are skipped; .syslog and
                            // .dmp files are deleted outright, and any other file only if its name
                            // contains the crashId, so for crashId "abc" the file "abc_trace.txt"
                            // goes but "shared.log" stays.
                            for (UpLoadFile uploadFile : anrInfo.fileList) {

                                if (uploadFile instanceof BusinessUploadFile) continue;
                                if (uploadFile != null && uploadFile.getFilePath() != null) {
                                    File f = new File(uploadFile.getFilePath());
                                    if (f.getName().endsWith(".syslog")
                                            || f.getName().endsWith(".dmp")) {
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                    } else {
                                        // 其他文件只删除名称中包含 crashId 的
                                        if (f.getName().contains(anrInfo.crashId)) {
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        }
                                    }
                                }
                            }

                            cANRDB.delete(anrInfo.crashId);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Gives callers direct access to the same database instance that the upload callbacks delete
     * from.
     */
    public ReportDB<ANRInfo> getAnrDB() {
        return mANRDB;
    }

    public ReportDB<ANRInfo> getCatonDB() {
        return cANRDB;
    }

    /**
     * Same sequence as reportANR, but the record is built with generateANRStateInfo and no
     * external listener is notified.
     */
    public void reportAnrState(ActivityManager.ProcessErrorStateInfo anr) {
        if (!ReportUploader.isOpenCrashReport()) {
            return;
        }
        final ANRInfo anrInfo = ANRInfo.generateANRStateInfo(anr);
        mANRDB.add(anrInfo);

        ReportUploader.reportANR(anrInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String requestKey, boolean success, int statusCode, String retryAt) {
                Log.w(TAG, String.format("anr report[id = %s] report %s [status code = %s, ret = %s]", anrInfo.crashId, success ? "success" : "failed", statusCode, retryAt));
            }
        });
        uploadANR(anrInfo);
    }

    /**
     * Same sequence as reportAnrState; extraInfo goes unchanged to generateMemoryStateInfo, and
     * the record is stored in mANRDB and sent as an ANR report.
     */
    public void reportMemoryState(ActivityManager.ProcessErrorStateInfo anr, String... extraInfo) {
        if (!ReportUploader.isOpenCrashReport()) {
            return;
        }
        final ANRInfo anrInfo = ANRInfo.generateMemoryStateInfo(anr, extraInfo);
        mANRDB.add(anrInfo);

        ReportUploader.reportANR(anrInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String requestKey, boolean success, int statusCode, String retryAt) {
                Log.w(TAG, String.format("anr report[id = %s] report %s [status code = %s, ret = %s]", anrInfo.crashId, success ? "success" : "failed", statusCode, retryAt));
            }
        });
        uploadANR(anrInfo);
    }

    public void setANRListener(ANRDetector.ANRListener anrListener) {
        this.mANRListener = anrListener;
    }

    /**
     * Calls a static setter on ANRInfo, so the setting belongs to the class and not to this
     * ANRReport instance.
     */
    public void setANRUploadWithUserLog(boolean uploadWithUserLog) {
        ANRInfo.setANRUploadWithUserLog(uploadWithUserLog);
    }

    /**
     * Starts one upload thread per pending record in both databases and returns without waiting
     * for them.
     */
    public void start() {
        Log.w(TAG, "upload all ANRs");
        for (ANRInfo anrInfo : mANRDB.getAll()) {
            uploadANR(anrInfo);
        }
        for (ANRInfo anrInfo : cANRDB.getAll()) {
            uploadCaton(anrInfo);
        }
        // traces.txt in the dump directory is deleted straight after the upload threads are
        // started.
        String tracesPath = ReportUtils.getDumpDirectory() + File.separator + "traces.txt";
        File file = new File(tracesPath);
        if (file.exists())
            file.delete();
    }
}
