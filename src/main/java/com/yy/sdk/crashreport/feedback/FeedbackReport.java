/*
 * Static entry points for sending user feedback. Each builds a FeedbackInfo and passes it to
 * ReportUploader.submitFeedback with a callback that logs the outcome. The overloads without an
 * appId pass 0. The image and screenshot variants also call clearFiles on the info inside the
 * callback. That call happens once a result arrives, whether it is success or failure. The plain
 * variant does not call clearFiles.
 */
package com.yy.sdk.crashreport.feedback;

import android.app.Activity;
import android.util.Log;

import com.yy.sdk.crashreport.ReportUploader;

public class FeedbackReport {
    private static final String TAG = "FeedbackReport";

    /**
     * The info is built synchronously here. Only the upload and its result go through
     * ReportUploader and the callback.
     */
    public static void submitFeedback(int appId, String nyyData) {
        final FeedbackInfo feedbackInfo = FeedbackInfo.generateFeedbackInfo(appId, nyyData);
        ReportUploader.submitFeedback(feedbackInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String crashId, boolean result, int statusCode, String ret) {
                // The log uses the captured feedbackInfo.crashId rather than the crashId parameter
                // the callback receives.
                Log.i(TAG, String.format("feedback[id = %s] report %s [status code = %s, ret = %s]", feedbackInfo.crashId
                        , result ? "success" : "failed", statusCode, ret));
            }
        });
    }

    public static void submitFeedback(String nyyData) {
        submitFeedback(0, nyyData);
    }

    public static void submitFeedbackWithImages(int appId, String nyyData, String... files) {
        final FeedbackInfo feedbackInfo = FeedbackInfo.generateFeedbackInfo(appId, nyyData, files);
        ReportUploader.submitFeedback(feedbackInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String crashId, boolean result, int statusCode, String ret) {
                Log.i(TAG, String.format("feedback[id = %s] report %s [status code = %s, ret = %s]", feedbackInfo.crashId
                        , result ? "success" : "failed", statusCode, ret));
                // clearFiles runs on both success and failure, and only after the result is known.
                // Files are therefore still attached while the upload is in progress.
                feedbackInfo.clearFiles();
            }
        });
    }

    public static void submitFeedbackWithImages(String nyyData, String... files) {
        submitFeedbackWithImages(0, nyyData, files);
    }

    /**
     * Captures the given activity's screen at call time through FeedbackInfo, then submits the
     * report like the image variant.
     */
    public static void submitFeedbackWithScreenshot(int appId, String nyyData, Activity activity) {
        final FeedbackInfo feedbackInfo = FeedbackInfo.generateFeedbackInfo(appId, nyyData, activity);
        ReportUploader.submitFeedback(feedbackInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String crashId, boolean result, int statusCode, String ret) {
                Log.i(TAG, String.format("feedback[id = %s] report %s [status code = %s, ret = %s]", feedbackInfo.crashId
                        , result ? "success" : "failed", statusCode, ret));
                feedbackInfo.clearFiles();
            }
        });
    }

    public static void submitFeedbackWithScreenshot(String nyyData, Activity activity) {
        submitFeedbackWithScreenshot(0, nyyData, activity);
    }
}
