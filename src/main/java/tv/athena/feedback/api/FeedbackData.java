/*
 * Holds the fields of one feedback submission as a mutable bean with plain getters and setters:
 * message, app and user identifiers, file lists, log time range, upload target and callbacks. The
 * nested Builder fills a single instance. Its constructor sets app id, uid and message, and
 * several of its String setters ignore null or empty input so that the field keeps its default.
 * Two callback interfaces report upload progress, completion or failure, and the result of zipping
 * logs.
 */
package tv.athena.feedback.api;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Most String fields start as "" and so are non-null by default, whereas hdid, contentType,
 * uploadUrl, the three lists and both listeners start as null until they are set.
 */
public final class FeedbackData {
    /**
     * 意见反馈信息
     */
    private String feedbackMsg = "";
    /**
     * appId
     */
    private String appId = "";
    /**
     * 联系方式
     */
    private String contactInfo = "";
    /**
     * 市场渠道信息
     */
    private String marketChannel = "";
    /**
     * 唯一标识
     */
    private String guid = UUID.randomUUID().toString();
    /**
     * yyId
     */
    private String yyId = "";
    /**
     * uid
     */
    private String uid = "";

    /**
     * uid
     */
    private long uidLong;

    /**
     * 内容类型
     */
    private String contentType;

    /**
     * 图片路径列表
     */
    private List<String> imagePathlist;

    /**
     * 外部路径列表
     */
    private List<? extends File> externPathlist;

    /**
     * 自定义路径列表
     */
    private List<? extends File> customPathlist;

    /**
     * 提交反馈地址
     */
    private String uploadUrl;

    /**
     * 反馈状态监听器
     */
    private FeedbackStatusListener statusListener;

    /**
     * 任务id
     */
    private String taskId = "";

    /**
     * Set through setTest or the Builder's setIsTest; defaults to false.
     */
    private boolean isTest;
    /**
     * 日志开始时间
     */
    private long logTimeStart;

    /**
     * 日志结束时间
     */
    private long logTimeEnd;

    /**
     * These three default to "", and their setters store whatever they are given, including an
     * empty string.
     */
    private String name = "";
    private String resUrl = "";
    private String questionType = "";

    /**
     * 反馈标题
     */
    private String title = "";

    /**
     * 业务自定义字段
     */
    private String busPayload = "";

    /**
     * 是否需要对日志进行zip压缩,外部默认不压缩
     */
    private Boolean isCompress = false;

    /**
     * zip文件生成回调
     */
    private LogZipListener zipListener;

    /**
     * hdid
     */
    private String hdid;

    /**
     * Leaves every field at its declared default, including a new random UUID in guid, so each
     * instance gets a distinct guid unless one is set.
     */
    public FeedbackData() {

    }

    /**
     * Returns null unless setHdid was called.
     */
    public String getHdid() {
        return hdid;
    }

    public void setHdid(String hdid) {
        this.hdid = hdid;
    }

    public String getFeedbackMsg() {
        return feedbackMsg;
    }

    public void setFeedbackMsg(@NotNull String feedbackMsg) {
        this.feedbackMsg = feedbackMsg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(@NotNull String appId) {
        this.appId = appId;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(@NotNull String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getMarketChannel() {
        return marketChannel;
    }

    public void setMarketChannel(@NotNull String market) {
        this.marketChannel = market;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(@NotNull String guid) {
        this.guid = guid;
    }

    public String getYyId() {
        return yyId;
    }

    public void setYyId(@NotNull String yyId) {
        this.yyId = yyId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(@NotNull String uid) {
        this.uid = uid;
    }

    public long getUidLong() {
        return uidLong;
    }

    public void setUidLong(long uidLong) {
        this.uidLong = uidLong;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List<String> getImagePathlist() {
        return imagePathlist;
    }

    public void setImagePathlist(List<String> imagePathlist) {
        this.imagePathlist = imagePathlist;
    }

    public List<File> getExternPathlist() {
        // Unchecked cast of the stored wildcard list; the same list object that was set is
        // returned.
        return (List<File>) externPathlist;
    }

    public void setExternPathlist(List<? extends File> externPathlist) {
        this.externPathlist = externPathlist;
    }

    public List<File> getCustomPathlist() {
        return (List<File>) customPathlist;
    }

    public void setCustomPathlist(List<? extends File> customPathlist) {
        this.customPathlist = customPathlist;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public FeedbackStatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(FeedbackStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(@NotNull String taskId) {
        this.taskId = taskId;
    }

    /**
     * Getter and setter for the isTest flag, which toString also prints.
     */
    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public long getLogTimeStart() {
        return logTimeStart;
    }

    public void setLogTimeStart(long logTimeStart) {
        this.logTimeStart = logTimeStart;
    }

    public long getLogTimeEnd() {
        return logTimeEnd;
    }

    public void setLogTimeEnd(long logTimeEnd) {
        this.logTimeEnd = logTimeEnd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBusPayload() {
        return busPayload;
    }

    public void setBusPayload(String busPayload) {
        this.busPayload = busPayload;
    }

    /**
     * Returns the boxed flag; it is false by default and becomes null only if setCompress is given
     * null.
     */
    public Boolean isCompress() {
        return isCompress;
    }

    public void setCompress(Boolean compress) {
        isCompress = compress;
    }

    public LogZipListener getZipListener() {
        return zipListener;
    }

    public void setZipListener(LogZipListener zipListener) {
        this.zipListener = zipListener;
    }

    @Override
    public String toString() {
        // Prints every field, including contact details and identifiers, so the output is only as
        // private as those values.
        return "FeedbackData(feedbackMsg='" + feedbackMsg + "', appId='" + appId + "', contactInfo='" + contactInfo
                + "', marketChannel='" + marketChannel + "', guid='" + guid + "', yyId='" + yyId + "', uid='" + uid
                + "', uidLong=" + uidLong + ", contentType=" + contentType + ", imagePathlist=" + imagePathlist
                + ", externPathlist=" + externPathlist + ", customPathlist=" + customPathlist + ", uploadUrl="
                + uploadUrl + ", statusListener=" + statusListener + ", taskId='" + taskId + "', isTest=" + isTest
                + ", logTimeStart=" + logTimeStart + ", logTimeEnd=" + logTimeEnd + ", name=" + name + ", resUrl="
                + resUrl + ", questionType=" + questionType + ", title=" + title + ", busPayload=" + busPayload
                + ", isCompress=" + isCompress + ", zipListener=" + zipListener + ", hdid=" + hdid
                + ")";
    }

    /**
     * Writes straight into one FeedbackData held from construction; there is no validation step
     * before create().
     */
    public static final class Builder {
        private final FeedbackData feedbackData;

        /**
         * @param feedbackMsg 反馈用户填写的内容
         */
        public Builder(@NotNull String appId, long uid, @NotNull String feedbackMsg) {
            // Sets the three required values up front; every other field keeps its default until a
            // setter is called.
            this.feedbackData = new FeedbackData();
            // An empty or null appId keeps the default "" rather than storing null.
            if (!TextUtils.isEmpty(appId)) {
                this.feedbackData.setAppId(appId);
            }
            // The uid is stored twice, as text and as a number; for example, uid 12345 becomes
            // "12345" and 12345L, and a negative uid such as -1 becomes "-1".
            this.feedbackData.setUid(String.valueOf(uid));
            this.feedbackData.setUidLong(uid);
            // An empty or null message leaves feedbackMsg at "".
            if (!TextUtils.isEmpty(feedbackMsg)) {
                this.feedbackData.setFeedbackMsg(feedbackMsg);
            }
        }

        /**
         * Unlike the guarded setters below, this stores the value as given, so null or ""
         * overwrite the field.
         */
        public Builder setHDid(@NotNull String hdid) {
            feedbackData.setHdid(hdid);
            return this;
        }

        /* 联系方式 */
        public Builder setContactInfo(@Nullable String contactInfo) {
            // Null or empty input is ignored, so calling this with "" after a real value keeps the
            // earlier value.
            if (!TextUtils.isEmpty(contactInfo)) {
                feedbackData.setContactInfo(contactInfo);
            }
            return this;
        }

        /* 市场渠道 */
        public Builder setMarketChannel(@Nullable String market) {
            if (!TextUtils.isEmpty(market)) {
                feedbackData.setMarketChannel(market);
            }
            return this;
        }

        /* 唯一标识 */
        public Builder setGuid(@Nullable String guid) {
            // Passing null or "" keeps the random UUID generated when the instance was created.
            if (!TextUtils.isEmpty(guid)) {
                feedbackData.setGuid(guid);
            }
            return this;
        }

        /* yyId */
        public Builder setYYId(@Nullable String yyId) {
            if (!TextUtils.isEmpty(yyId)) {
                feedbackData.setYyId(yyId);
            }
            return this;
        }

        /* 内容类型 */
        public Builder setContentType(@Nullable String contentType) {
            // Skipping empty input leaves contentType at its null default rather than "".
            if (!TextUtils.isEmpty(contentType)) {
                feedbackData.setContentType(contentType);
            }
            return this;
        }

        /* 图片路径列表 */
        public Builder setImagePathlist(@NotNull List<String> imagePathlist) {
            // Stores the caller's list reference, so later changes to that list show up in the
            // built data.
            feedbackData.setImagePathlist(imagePathlist);
            return this;
        }

        /* 外部路径列表 */
        public Builder setExternPathlist(@NotNull List<? extends File> externPathlist) {
            feedbackData.setExternPathlist(externPathlist);
            return this;
        }

        /* 自定义路径列表 */
        public Builder setCustomPathlist(@NotNull List<? extends File> customPathlist) {
            feedbackData.setCustomPathlist(customPathlist);
            return this;
        }

        /**
         * 提交反馈url，业务自定义的地址
         */
        public Builder setUploadUrl(@Nullable String uploadUrl) {
            // An empty or null URL leaves uploadUrl null, which is its default.
            if (!TextUtils.isEmpty(uploadUrl)) {
                feedbackData.setUploadUrl(uploadUrl);
            }
            return this;
        }

        /**
         * 反馈状态监听器
         */
        public Builder setFeedbackStatusListener(@Nullable FeedbackStatusListener listener) {
            // Stores null as given, which clears a previously set listener.
            feedbackData.setStatusListener(listener);
            return this;
        }

        /**
         * 所属taskid
         */
        public Builder setTaskId(@NotNull String taskId) {
            // Unlike the guarded setters, this stores the value as given.
            feedbackData.setTaskId(taskId);
            return this;
        }

        public Builder setIsTest(boolean isTest) {
            feedbackData.setTest(isTest);
            return this;
        }

        /**
         * 收集日志时间段
         */
        public Builder setLogTimeStart(long logTimeStart) {
            // Start and end are stored independently; nothing checks that the start is not after
            // the end.
            feedbackData.setLogTimeStart(logTimeStart);
            return this;
        }

        public Builder setLogTimeEnd(long logTimeEnd) {
            feedbackData.setLogTimeEnd(logTimeEnd);
            return this;
        }

        /**
         * These setters store their values unguarded, so "" or null replace the defaults.
         */
        public Builder setName(@NotNull String name) {
            feedbackData.setName(name);
            return this;
        }

        public Builder setResUrl(@NotNull String resUrl) {
            feedbackData.setResUrl(resUrl);
            return this;
        }

        public Builder setQuestionType(@NotNull String questionType) {
            feedbackData.setQuestionType(questionType);
            return this;
        }

        public Builder setTitle(@NotNull String title) {
            feedbackData.setTitle(title);
            return this;
        }

        public Builder setBusPayload(@NotNull String busPayload) {
            feedbackData.setBusPayload(busPayload);
            return this;
        }

        /**
         * 对日志是否进行了zip压缩
         */
        public Builder isCompress(boolean zip) {
            // The primitive argument is boxed, so the Builder never leaves isCompress null.
            feedbackData.setCompress(zip);
            return this;
        }

        public Builder setLogZipListener(@NotNull LogZipListener zipListener) {
            feedbackData.setZipListener(zipListener);
            return this;
        }

        /**
         * Returns the same instance on every call, so any Builder call made after create() still
         * changes the object already handed out.
         */
        public FeedbackData create() {
            return feedbackData;
        }
    }

    /**
     * Callbacks for a submission's lifecycle: progress updates, then either completion or a
     * failure carrying a reason and an integer code.
     */
    public interface FeedbackStatusListener {
        void onProgressChange(int progress);

        void onComplete();

        void onFailure(@NotNull FailReason reason, int code);

        /**
         * Tells whether a failure happened while collecting logs or while uploading.
         */
        enum FailReason {
            CollectLogFail, UploadFail
        }
    }

    /**
     * Receives whether zipping succeeded; the path argument is declared nullable and may be null.
     */
    public interface LogZipListener {
        void compressZipCallback(boolean result, @Nullable String zipFilePath);
    }
}
