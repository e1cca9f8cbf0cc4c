/*
 * Implements IFeedbackService by passing init and upload requests to the FeedbackImpl singleton,
 * and stores upload settings in static fields that other code reads through Companion. The
 * interface setters check their input and keep the stored value when the input is rejected. The
 * Companion setters write the fields directly, with no checks.
 */
package tv.athena.feedback.hide;

import android.app.Application;
import android.text.TextUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import tv.athena.feedback.api.FeedbackData;
import tv.athena.feedback.api.IFeedbackService;
import tv.athena.klog.api.KLog;

public final class FeedbackService implements IFeedbackService {
    public static final Companion Companion = new Companion(null);
    /**
     * Held as a plain Object; this class only stores and returns it and never calls it.
     */
    public static Object sHttpClient;
    /**
     * These defaults stay in force until a setter accepts a new value.
     */
    public static float feedBackZipMaxSize = 50.0f;
    public static float feedBackMajorPercent = 0.2f;
    public static String feedBackReportPkg = "";

    @Override // tv.athena.feedback.api.IFeedbackService
    public void init(Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        FeedbackImpl.INSTANCE.init(application);
    }

    @Override // tv.athena.feedback.api.IFeedbackService
    public void sendNewLogUploadFeedback(FeedbackData feedbackData) {
        Intrinsics.checkParameterIsNotNull(feedbackData, "feedbackData");
        KLog.i("feedback_FeedbackService", "version: 1.3.37_report_api");
        FeedbackImpl.INSTANCE.sendNewLogUploadFeedback(feedbackData);
    }

    @Override // tv.athena.feedback.api.IFeedbackService
    public void setFeedBackMajorPercent(float percent) {
        // Both bounds are exclusive: 0.5 is stored, while 0, 1.0 or 1.5 is ignored and the
        // previous value (0.2 by default) stays.
        if (percent > 0 && percent < 1) {
            feedBackMajorPercent = percent;
        }
    }

    @Override // tv.athena.feedback.api.IFeedbackService
    public void setFeedBackPackageName(String pkg) {
        Intrinsics.checkParameterIsNotNull(pkg, "pkg");
        // An empty name is ignored, so feedBackReportPkg keeps its last non-empty value or its
        // empty default.
        if (!TextUtils.isEmpty(pkg)) {
            feedBackReportPkg = pkg;
        }
    }

    @Override // tv.athena.feedback.api.IFeedbackService
    public void setFeedbackZipMaxSize(float maxSize) {
        // Zero and negative sizes are ignored; for example, passing 0 keeps the default 50.0.
        if (maxSize > 0) {
            feedBackZipMaxSize = maxSize;
        }
    }

    @Override // tv.athena.feedback.api.IFeedbackService
    public void setHttpClient(Object httpClient) {
        Intrinsics.checkParameterIsNotNull(httpClient, "httpClient");
        sHttpClient = httpClient;
    }

    public static final class Companion {
        private Companion() {
        }

        public final float getFeedBackMajorPercent() {
            return FeedbackService.feedBackMajorPercent;
        }

        public final String getFeedBackReportPkg() {
            return FeedbackService.feedBackReportPkg;
        }

        public final float getFeedBackZipMaxSize() {
            return FeedbackService.feedBackZipMaxSize;
        }

        public final Object getSHttpClient() {
            return FeedbackService.sHttpClient;
        }

        /**
         * Unlike the interface setter, this stores any value, including values outside the range 0
         * to 1.
         */
        public final void setFeedBackMajorPercent(float percent) {
            FeedbackService.feedBackMajorPercent = percent;
        }

        public final void setFeedBackReportPkg(String pkg) {
            Intrinsics.checkParameterIsNotNull(pkg, "<set-?>");
            FeedbackService.feedBackReportPkg = pkg;
        }

        public final void setFeedBackZipMaxSize(float maxSize) {
            FeedbackService.feedBackZipMaxSize = maxSize;
        }

        public final void setSHttpClient(Object httpClient) {
            FeedbackService.sHttpClient = httpClient;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
