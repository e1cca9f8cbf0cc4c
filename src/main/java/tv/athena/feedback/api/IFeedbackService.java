package tv.athena.feedback.api;

import android.app.Application;

/**
 * Log feedback: collects the app's logs (from every process of it), zips them with the report and
 * uploads them.
 */
public interface IFeedbackService {
    void init(Application application);

    void sendNewLogUploadFeedback(FeedbackData feedbackData);

    /** Share (0..1) of the zip size that "major" logs may take. */
    void setFeedBackMajorPercent(float percent);

    /** Only logs of this package are collected. */
    void setFeedBackPackageName(String pkg);

    /** Most size of the zip, in MB. */
    void setFeedbackZipMaxSize(float maxSize);

    /** An OkHttpClient to upload with. */
    void setHttpClient(Object httpClient);
}
