/*
 * Builds the feedback report that goes with an upload. The Companion factory turns a FeedbackData
 * into a Data object, which records device details at construction and then applies the caller's
 * values using per-field null and empty rules. Gson then turns that object into a JSON string. The
 * string and the app id are wrapped in a FeedbackNyyValue whose sign starts empty, and toString
 * joins the three into one JSON text, logging it as it goes. Data reads the application context
 * from RuntimeInfo, so that context must be set before any report is built.
 */
package tv.athena.feedback.hide.logupload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import tv.athena.feedback.api.FeedbackData;
import tv.athena.klog.api.KLog;
import com.google.gson.Gson;

import tv.athena.util.NetworkUtil;
import tv.athena.util.RuntimeInfo;
import tv.athena.util.VersionUtil;

public final class FeedbackNyyValue {
    private static String TAG = "feedback_FeedbackNyyValue";
    public static final Companion Companion = new Companion(null);

    /**
     * Same as Companion.createFeedbackNyyValue, for Kotlin callers.
     */
    public static FeedbackNyyValue createFeedbackNyyValue(FeedbackData feedbackData) {
        return Companion.createFeedbackNyyValue(feedbackData);
    }
    private String appId;
    private String data;
    /**
     * Starts empty and changes only through setSign; the factory never sets it.
     */
    private String sign;

    /**
     * Gson serializes this class by its field names, so each field name becomes a key in the JSON
     * payload and renaming a field changes what is sent. With Gson's default settings, a field set
     * to null through a setter that allows null is left out of the JSON.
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
            Context context = RuntimeInfo.getSAppContext();
            if (context == null) {
                Intrinsics.throwNpe();
            }
            return context;
        }

        /**
         * taskId must be non-null or the Kotlin check throws. feedback, contactInfo, yyId, uid,
         * guid and marketChannel replace their defaults whenever they are non-null, even when
         * empty. name, resUrl, questionType, title and busPayload replace theirs only when
         * non-empty. For example, uid "" gives uid "", but uid null keeps "0"; name "" or null
         * keeps "".
         */
        public Data(String feedback, String contactInfo, String yyId, String uid, String guid, String marketChannel, String taskId, String name, String resUrl, String questionType, String title, String busPayload) {
            Intrinsics.checkParameterIsNotNull(taskId, "taskId");
            // reportType and the device fields are set here and never come from an argument. Each
            // device field calls requireContext separately, and any of those calls throws if the
            // application context is missing. Every caller field gets a default first, so none
            // stays null.
            this.reportType = "UFB";
            this.productVer = VersionUtil.getVersionName(requireContext());
            this.uid = "0";
            this.phoneType = Build.MODEL;
            this.osVer = Build.VERSION.RELEASE;
            this.guid = "";
            this.networkState = NetworkUtil.getNetworkName(requireContext());
            this.marketChannel = "";
            this.serviceProvider = NetworkUtil.getOperatorName(requireContext());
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
            // Assigned without a check because the Kotlin check at the top of the constructor
            // already rejected null.
            this.taskId = taskId;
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
         * Only feedback and contactInfo come from the caller, with the same null rule as above.
         * taskId, name, uid, yyId and the other caller fields keep their empty or "0" defaults,
         * and taskId is not checked.
         */
        public Data(String feedback, String contactInfo) {
            this.reportType = "UFB";
            this.productVer = VersionUtil.getVersionName(requireContext());
            this.uid = "0";
            this.phoneType = Build.MODEL;
            this.osVer = Build.VERSION.RELEASE;
            this.guid = "";
            this.networkState = NetworkUtil.getNetworkName(requireContext());
            this.marketChannel = "";
            this.serviceProvider = NetworkUtil.getOperatorName(requireContext());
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
         * Setters with a Kotlin check throw on null. setBusPayload, setName, setOsVer,
         * setPhoneType, setQuestionType, setResUrl and setTitle accept null, which then drops that
         * key from the Gson output.
         */
        public final void setBusPayload(String busPayload) {
            this.busPayload = busPayload;
        }

        public final void setContactInfo(String contactInfo) {
            Intrinsics.checkParameterIsNotNull(contactInfo, "<set-?>");
            this.contactInfo = contactInfo;
        }

        public final void setFeedback(String feedback) {
            Intrinsics.checkParameterIsNotNull(feedback, "<set-?>");
            this.feedback = feedback;
        }

        public final void setGuid(String guid) {
            Intrinsics.checkParameterIsNotNull(guid, "<set-?>");
            this.guid = guid;
        }

        public final void setMarketChannel(String marketChannel) {
            Intrinsics.checkParameterIsNotNull(marketChannel, "<set-?>");
            this.marketChannel = marketChannel;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setNetworkState(String networkState) {
            Intrinsics.checkParameterIsNotNull(networkState, "<set-?>");
            this.networkState = networkState;
        }

        public final void setOsVer(String osVer) {
            this.osVer = osVer;
        }

        public final void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public final void setProductVer(String productVer) {
            Intrinsics.checkParameterIsNotNull(productVer, "<set-?>");
            this.productVer = productVer;
        }

        public final void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public final void setReportType(String reportType) {
            Intrinsics.checkParameterIsNotNull(reportType, "<set-?>");
            this.reportType = reportType;
        }

        public final void setResUrl(String resUrl) {
            this.resUrl = resUrl;
        }

        public final void setServiceProvider(String serviceProvider) {
            Intrinsics.checkParameterIsNotNull(serviceProvider, "<set-?>");
            this.serviceProvider = serviceProvider;
        }

        public final void setTaskId(String taskId) {
            Intrinsics.checkParameterIsNotNull(taskId, "<set-?>");
            this.taskId = taskId;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final void setUid(String uid) {
            Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
            this.uid = uid;
        }

        public final void setYyId(String yyId) {
            Intrinsics.checkParameterIsNotNull(yyId, "<set-?>");
            this.yyId = yyId;
        }
    }

    /**
     * Holds the factory and the tag getter. The marker constructor lets the outer class create its
     * single static instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Copies every FeedbackData value into a new Data, so device details are captured at this
         * moment. It serializes that Data with a fresh Gson and pairs the JSON with the app id,
         * leaving sign empty. Throws if feedbackData, its task id or its app id is null.
         */
        public final FeedbackNyyValue createFeedbackNyyValue(FeedbackData feedbackData) {
            Intrinsics.checkParameterIsNotNull(feedbackData, "feedbackData");
            Data data = new Data(feedbackData.getFeedbackMsg(), feedbackData.getContactInfo(), feedbackData.getYyId(), feedbackData.getUid(), feedbackData.getGuid(), feedbackData.getMarketChannel(), feedbackData.getTaskId(), feedbackData.getName(), feedbackData.getResUrl(), feedbackData.getQuestionType(), feedbackData.getTitle(), feedbackData.getBusPayload());
            String appId = feedbackData.getAppId();
            String json = new Gson().toJson(data);
            if (json == null) {
                Intrinsics.throwNpe();
            }
            FeedbackNyyValue feedbackNyyValue = new FeedbackNyyValue(appId, json);
            // The string concatenation calls toString, which writes the same text at debug level
            // before this info-level line.
            KLog.i(getTAG(), "[createFeedbackNyyValue] value=" + feedbackNyyValue);
            return feedbackNyyValue;
        }

        public final String getTAG() {
            return FeedbackNyyValue.TAG;
        }
    }

    /**
     * Both arguments must be non-null. sign is not a parameter and starts empty, so a caller that
     * needs it must call setSign afterwards.
     */
    public FeedbackNyyValue(String appId, String data) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.appId = "";
        this.sign = "";
        this.data = "";
        this.appId = appId;
        this.data = data;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getData() {
        return this.data;
    }

    public final String getSign() {
        return this.sign;
    }

    public final void setAppId(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "<set-?>");
        this.appId = appId;
    }

    public final void setData(String data) {
        Intrinsics.checkParameterIsNotNull(data, "<set-?>");
        this.data = data;
    }

    public final void setSign(String sign) {
        Intrinsics.checkParameterIsNotNull(sign, "<set-?>");
        this.sign = sign;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"appId\":\"");
        sb.append(this.appId);
        sb.append("\",");
        sb.append("\"sign\":\"");
        sb.append(this.sign);
        sb.append("\",");
        // data is appended without quotes because it already holds Gson's JSON object. The result
        // nests it, for example {"appId":"x","sign":"","data":{...}}. Each call also logs the text
        // at debug level.
        sb.append("\"data\":");
        sb.append(this.data);
        sb.append("}");
        KLog.d(TAG, "FeedbackNyyValue:" + sb.toString());
        String result = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) result, "sb.toString()");
        return result;
    }
}
