package com.webank.simple.wbanalytics;

import android.content.Context;

import java.util.Properties;

/**
 * Stands in for the WeBank analytics service. There is no analytics server here: starting it
 * takes the start parameters into WBSimpleAnalyticsConfig, and each event tracked while the
 * service is enabled is written to the log with the session's ids, not uploaded.
 */
public class WBSimpleAnalyticsService {

    private static final String TAG = "WBSimpleAnalytics";
    private static WBSimpleStartParam started;

    public static void startStatService(Context context, WBSimpleStartParam param) {
        started = param;
        WBSimpleAnalyticsConfig.setLogEnable(param.logEnable);
        WBSimpleAnalyticsConfig.setEnableWBAService(param.enableWAService);
        WBSimpleAnalyticsConfig.setBaseUrl(param.reportUrl);
        WBSimpleAnalyticsConfig.setUnionId(param.unionId);
        WBSLogger.d(TAG, "started " + param.appId + "/" + param.subAppId + " " + param.appVersion + " as " + param.uploadId);
    }

    /** context may be null; label and properties may be null. */
    public static void trackCustomKVEvent(Context context, String eventId, String label, Properties properties) {
        if (!WBSimpleAnalyticsConfig.isEnableWBAService()) {
            return;
        }
        String uploadId = started == null ? null : started.uploadId;
        WBSLogger.d(TAG, "event " + eventId + " label=" + label + " props=" + properties
                + " upload=" + uploadId + " " + ConfigForwarder.describe());
    }
}
