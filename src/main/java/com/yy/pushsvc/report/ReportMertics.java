package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.hiidostatis.api.Config;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.pushsvc.util.PushLog;

/**
 * Return-code metrics of the push SDK (which step answered what, and how long it took), sent to
 * the statistics SDK as "pushmetrics" content under the service code (scode) from the manifest.
 */
public class ReportMertics {
    private StatisAPI mStatisAPI;

    public synchronized void initMetricsWorker(Context context, String appKey, String sdkVer) {
        if (mStatisAPI != null) {
            return;
        }
        Config config = new Config();
        config.setAppkey(appKey);
        config.setVer(sdkVer);
        mStatisAPI = HiidoSDK.instance().createNewStatisApi();
        mStatisAPI.init(context, config);
    }

    public synchronized void reportReturnCode(int scode, String uri, long timeConsumption, String code) {
        if (mStatisAPI == null) {
            return;
        }
        try {
            StatisContent content = new StatisContent();
            content.put("scode", scode);
            content.put("uri", uri);
            content.put("tm", timeConsumption);
            content.put("code", code);
            mStatisAPI.reportStatisticContent("pushmetrics", content, true, true);
        } catch (Throwable t) {
            PushLog.inst().log("ReportMertics.reportReturnCode " + t);
        }
    }
}
