/*
 * Builds feedback reports for upload. Each report gets a random UUID as its crashId, the activity
 * history, and a nyyData string tagged "FEEDBACK" with the current time and appId. It also gets
 * the user log files registered with CrashReport. The three generateFeedbackInfo overloads all
 * start from generateBaseFeedbackInfo. One adds nothing more. One adds a JPEG screenshot of the
 * given activity, saved in the dump directory under the crashId. One adds caller-supplied files
 * that exist on disk.
 */
package com.yy.sdk.crashreport.feedback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.ReportInfo;
import com.yy.sdk.crashreport.ReportUtils;
import com.yy.sdk.crashreport.upload.BusinessUploadFile;
import com.yy.sdk.crashreport.upload.CrashUploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class FeedbackInfo extends ReportInfo {

    private static final String TAG = "FeedbackReport";

    /**
     * Shared starting point for every overload. The crashId is created first because nyyData and
     * the screenshot file name are both derived from it.
     */
    private static FeedbackInfo generateBaseFeedbackInfo(int appId, String nyyData) {
        FeedbackInfo ret = new FeedbackInfo();
        ret.crashId = UUID.randomUUID().toString();
        ret.history = ActivityHistory.INSTANCE.getHistory();
        ret.nyyData = ReportUtils.getNyyData(ret.crashId, "FEEDBACK", System.currentTimeMillis(), nyyData, appId);
        //添加用户主动上传的日志
        String userLogFileName = CrashReport.getUserLogFile();
        // Only the length is checked, so an empty name adds no file.
        if (userLogFileName.length() > 0) {
            ret.fileList.add(new BusinessUploadFile(userLogFileName));
        }
        // Entries from this list are added without checking that the files exist, unlike the
        // varargs overload.
        List<String> userLogFileNameList = CrashReport.getUserLogList();
        if (userLogFileNameList != null && !userLogFileNameList.isEmpty()) {
            for (String userLogFile : userLogFileNameList) {
                ret.fileList.add(new BusinessUploadFile(userLogFile));
            }
        }

        return ret;
    }

    public static FeedbackInfo generateFeedbackInfo(int appId, String nyyData) {
        return generateBaseFeedbackInfo(appId, nyyData);
    }

    public static FeedbackInfo generateFeedbackInfo(int appId, String nyyData, Activity activity) {
        FeedbackInfo ret = generateBaseFeedbackInfo(appId, nyyData);

        // The screenshot path is <dumpDir>/<crashId>.jpg, so this must run after the base info has
        // assigned the crashId.
        String screenshotFileName = getScreenshot(ret.crashId, activity);
        if (screenshotFileName != null && screenshotFileName.length() > 0) {
            ret.fileList.add(new CrashUploadFile(screenshotFileName));
        }

        return ret;
    }

    public static FeedbackInfo generateFeedbackInfo(int appId, String nyyData, String... fileList) {
        FeedbackInfo ret = generateBaseFeedbackInfo(appId, nyyData);

        // Null entries and paths that do not exist on disk are skipped silently. For example, with
        // ("a.jpg", null) and a.jpg present, only a.jpg is added.
        for (String file : fileList) {
            if (file != null && new File(file).exists()) {
                ret.fileList.add(new BusinessUploadFile(file));
            }
        }

        return ret;
    }

    /**
     * Turns on the drawing cache of the window's root view and reads the cached bitmap. It writes
     * the bitmap as a quality-100 JPEG and then restores the previous cache setting. It returns
     * the built path even when writing failed, so the caller's non-empty check passes whenever the
     * path was formed.
     */
    private static String getScreenshot(String crashId, Activity activity) {
        View rootView = activity.findViewById(android.R.id.content).getRootView();
        // The current cache flag is saved so it can be restored after the capture and the view's
        // setting is left unchanged.
        boolean saveDrawingCache = rootView.isDrawingCacheEnabled();
        rootView.setDrawingCacheEnabled(true);
        Bitmap screenShot = rootView.getDrawingCache();
        String picName = ReportUtils.getDumpDirectory() + File.separator + crashId + ".jpg";
        File f = new File(picName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            screenShot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "create screenshot failed", e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so the file handle is released on the success path
            // and on both error paths.
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        rootView.setDrawingCacheEnabled(saveDrawingCache);
        return picName;
    }
}
