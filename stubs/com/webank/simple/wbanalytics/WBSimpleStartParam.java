/*
 * Carries the builder's values, which WBSimpleAnalyticsService.startStatService reads when the
 * service starts.
 */
package com.webank.simple.wbanalytics;

/**
 * Stands in for the WeBank analytics SDK's start parameters: the analytics app id, the id under
 * which this session's events are uploaded, the report URL and the options set on the builder.
 */
public class WBSimpleStartParam {

    final String appId;
    final String uploadId;
    final String reportUrl;
    final String subAppId;
    final String unionId;
    final String appVersion;
    final boolean enableWAService;
    final boolean logEnable;

    private WBSimpleStartParam(Builder b) {
        appId = b.appId;
        uploadId = b.uploadId;
        reportUrl = b.reportUrl;
        subAppId = b.subAppId;
        unionId = b.unionId;
        appVersion = b.appVersion;
        enableWAService = b.enableWAService;
        logEnable = b.logEnable;
    }

    public static class Builder {
        private final String appId;
        private final String uploadId;
        private final String reportUrl;
        private String subAppId;
        private String unionId;
        private String appVersion;
        /**
         * The service is on and logging is off unless the builder changes them.
         */
        private boolean enableWAService = true;
        private boolean logEnable;

        public Builder(String appId, String uploadId, String reportUrl) {
            this.appId = appId;
            this.uploadId = uploadId;
            this.reportUrl = reportUrl;
        }

        public Builder setSubAppId(String subAppId) {
            this.subAppId = subAppId;
            return this;
        }

        public Builder setUnionId(String unionId) {
            this.unionId = unionId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setEnableWAService(boolean enable) {
            this.enableWAService = enable;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }

        public WBSimpleStartParam build() {
            return new WBSimpleStartParam(this);
        }
    }
}
