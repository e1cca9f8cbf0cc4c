package tv.athena.feedback.hide.logupload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import b.f.b.g;
import b.f.b.k;

import tv.athena.feedback.api.FeedbackData;
import tv.athena.klog.api.KLog;
import tv.athena.util.c_2;
import tv.athena.util.d_2;
import tv.athena.util.f_2;
import tv.athena.util.i;

/**
 * Upload envelope of appId, sign and data, where data already holds a JSON string built from a
 * Data object.
 */
public final class FeedbackNyyValue {
    private static String TAG = "feedback_FeedbackNyyValue";
    public static final Companion Companion = new Companion(null);
    private String appId;
    private String data;
    private String sign;

    /**
     * Report body. Every field first gets a non-null default, and only usable arguments overwrite
     * it.
     */
    public static final class Data {
        private String busPayload;
        private String contactInfo;
        private String feedback;
        private String guid;
        private String marketChannel;
        private String name;
        private String networkState;
        private String osVer;
        private String phoneType;
        private String productVer;
        private String questionType;
        private String reportType;
        private String resUrl;
        private String serviceProvider;
        private String taskId;
        private String title;
        private String uid;
        private String yyId;

        // Application context; throws when it has not been set up yet
        private static Context requireContext() {
            Context context = f_2.a();
            if (context == null) {
                k.a();
            }
            return context;
        }

        /**
         * Null arguments keep the defaults: "0" for yyId and uid, "" for the rest. taskId is the
         * only argument stored without a null or empty check.
         */
        public Data(String feedback, String contactInfo, String yyId, String uid, String guid, String marketChannel, String taskId, String name, String resUrl, String questionType, String title, String busPayload) {
            k.b(taskId, "taskId");
            this.reportType = "UFB";
            // productVer, networkState and serviceProvider are read through the application
            // context when the object is built, so they reflect that moment.
            this.productVer = i.a(requireContext()).a(requireContext());
            this.uid = "0";
            this.phoneType = Build.MODEL;
            this.osVer = Build.VERSION.RELEASE;
            this.guid = "";
            this.networkState = d_2.b(requireContext());
            this.marketChannel = "";
            this.serviceProvider = d_2.d(requireContext());
            this.yyId = "0";
            this.feedback = "";
            this.contactInfo = "";
            this.taskId = "";
            this.name = "";
            this.resUrl = "";
            this.questionType = "";
            this.title = "";
            this.busPayload = "";
            if (feedback != null) {
                this.feedback = feedback;
            }
            if (contactInfo != null) {
                this.contactInfo = contactInfo;
            }
            if (yyId != null) {
                this.yyId = yyId;
            }
            if (uid != null) {
                this.uid = uid;
            }
            if (guid != null) {
                this.guid = guid;
            }
            if (marketChannel != null) {
                this.marketChannel = marketChannel;
            }
            this.taskId = taskId;
            // For name, resUrl, questionType, title and busPayload, both null and empty arguments
            // leave the "" default.
            if (!TextUtils.isEmpty((CharSequence) name)) {
                this.name = name;
            }
            if (!TextUtils.isEmpty((CharSequence) resUrl)) {
                this.resUrl = resUrl;
            }
            if (!TextUtils.isEmpty((CharSequence) questionType)) {
                this.questionType = questionType;
            }
            if (!TextUtils.isEmpty((CharSequence) title)) {
                this.title = title;
            }
            if (!TextUtils.isEmpty((CharSequence) busPayload)) {
                this.busPayload = busPayload;
            }
        }

        /**
         * Short form. taskId stays "" here, and every field other than feedback and contactInfo
         * keeps its default.
         */
        public Data(String feedback, String contactInfo) {
            this.reportType = "UFB";
            this.productVer = i.a(requireContext()).a(requireContext());
            this.uid = "0";
            this.phoneType = Build.MODEL;
            this.osVer = Build.VERSION.RELEASE;
            this.guid = "";
            this.networkState = d_2.b(requireContext());
            this.marketChannel = "";
            this.serviceProvider = d_2.d(requireContext());
            this.yyId = "0";
            this.feedback = "";
            this.contactInfo = "";
            this.taskId = "";
            this.name = "";
            this.resUrl = "";
            this.questionType = "";
            this.title = "";
            this.busPayload = "";
            if (feedback != null) {
                this.feedback = feedback;
            }
            if (contactInfo != null) {
                this.contactInfo = contactInfo;
            }
        }

        public final String getBusPayload() {
            return this.busPayload;
        }

        public final String getContactInfo() {
            return this.contactInfo;
        }

        public final String getFeedback() {
            return this.feedback;
        }

        public final String getGuid() {
            return this.guid;
        }

        public final String getMarketChannel() {
            return this.marketChannel;
        }

        public final String getName() {
            return this.name;
        }

        public final String getNetworkState() {
            return this.networkState;
        }

        public final String getOsVer() {
            return this.osVer;
        }

        public final String getPhoneType() {
            return this.phoneType;
        }

        public final String getProductVer() {
            return this.productVer;
        }

        public final String getQuestionType() {
            return this.questionType;
        }

        public final String getReportType() {
            return this.reportType;
        }

        public final String getResUrl() {
            return this.resUrl;
        }

        public final String getServiceProvider() {
            return this.serviceProvider;
        }

        public final String getTaskId() {
            return this.taskId;
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getUid() {
            return this.uid;
        }

        public final String getYyId() {
            return this.yyId;
        }

        /**
         * This setter has no argument check, so null can replace the constructor's non-null
         * default. The same holds for name, osVer, phoneType, questionType, resUrl and title.
         */
        public final void setBusPayload(String busPayload) {
            this.busPayload = busPayload;
        }

        public final void setContactInfo(String contactInfo) {
            k.b(contactInfo, "<set-?>");
            this.contactInfo = contactInfo;
        }

        public final void setFeedback(String feedback) {
            k.b(feedback, "<set-?>");
            this.feedback = feedback;
        }

        public final void setGuid(String guid) {
            k.b(guid, "<set-?>");
            this.guid = guid;
        }

        public final void setMarketChannel(String marketChannel) {
            k.b(marketChannel, "<set-?>");
            this.marketChannel = marketChannel;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setNetworkState(String networkState) {
            k.b(networkState, "<set-?>");
            this.networkState = networkState;
        }

        public final void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public final void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public final void setProductVer(String productVer) {
            k.b(productVer, "<set-?>");
            this.productVer = productVer;
        }

        public final void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public final void setReportType(String reportType) {
            k.b(reportType, "<set-?>");
            this.reportType = reportType;
        }

        public final void setResUrl(String resUrl) {
            this.resUrl = resUrl;
        }

        public final void setServiceProvider(String serviceProvider) {
            k.b(serviceProvider, "<set-?>");
            this.serviceProvider = serviceProvider;
        }

        public final void setTaskId(String taskId) {
            k.b(taskId, "<set-?>");
            this.taskId = taskId;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final void setUid(String uid) {
            k.b(uid, "<set-?>");
            this.uid = uid;
        }

        public final void setYyId(String yyId) {
            k.b(yyId, "<set-?>");
            this.yyId = yyId;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(g marker) {
            this();
        }

        /**
         * Builds Data from feedbackData, serialises it to JSON and pairs it with the appId. sign
         * is left as "".
         */
        public final FeedbackNyyValue createFeedbackNyyValue(FeedbackData feedbackData) {
            k.b(feedbackData, "feedbackData");
            Data data = new Data(feedbackData.getFeedbackMsg(), feedbackData.getContactInfo(), feedbackData.getYyId(), feedbackData.getUid(), feedbackData.getGuid(), feedbackData.getMarketChannel(), feedbackData.getTaskId(), feedbackData.getName(), feedbackData.getResUrl(), feedbackData.getQuestionType(), feedbackData.getTitle(), feedbackData.getBusPayload());
            String appId = feedbackData.getAppId();
            String json = c_2.a(data);
            if (json == null) {
                k.a();
            }
            FeedbackNyyValue feedbackNyyValue = new FeedbackNyyValue(appId, json);
            // The concatenation calls toString, which writes its own debug log, so each creation
            // logs twice.
            KLog.i(getTAG$feedback_release(), "[createFeedbackNyyValue] value=" + feedbackNyyValue);
            return feedbackNyyValue;
        }

        public final String getTAG$feedback_release() {
            return FeedbackNyyValue.TAG;
        }
    }

    /**
     * The "" assignments are overwritten at once for appId and data. sign stays "" until setSign
     * is called.
     */
    public FeedbackNyyValue(String appId, String data) {
        k.b(appId, "appId");
        k.b(data, "data");
        this.appId = "";
        this.sign = "";
        this.data = "";
        this.appId = appId;
        this.data = data;
    }

    public final String getAppId$feedback_release() {
        return this.appId;
    }

    public final String getData$feedback_release() {
        return this.data;
    }

    public final String getSign$feedback_release() {
        return this.sign;
    }

    public final void setAppId$feedback_release(String appId) {
        k.b(appId, "<set-?>");
        this.appId = appId;
    }

    public final void setData$feedback_release(String data) {
        k.b(data, "<set-?>");
        this.data = data;
    }

    public final void setSign$feedback_release(String sign) {
        k.b(sign, "<set-?>");
        this.sign = sign;
    }

    @Override
    public String toString() {
        // data is appended without quotes, so it must already be JSON. appId and sign are quoted
        // but not escaped. Example: appId "a1", sign "", data {"x":1} gives
        // {"appId":"a1","sign":"","data":{"x":1}}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"appId\":\"");
        sb.append(this.appId);
        sb.append("\",");
        sb.append("\"sign\":\"");
        sb.append(this.sign);
        sb.append("\",");
        sb.append("\"data\":");
        sb.append(this.data);
        sb.append("}");
        // Every toString call writes a debug log line as a side effect.
        KLog.d(TAG, "FeedbackNyyValue:" + sb.toString());
        String result = sb.toString();
        k.a((Object) result, "sb.toString()");
        return result;
    }
}
