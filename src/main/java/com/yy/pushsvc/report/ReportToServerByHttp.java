package com.yy.pushsvc.report;

import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Posts a failure report (why the push service could not start, with the device's facts) to the
 * push report server as JSON.
 */
public class ReportToServerByHttp {
    private static final String TAG = "ReportToServerByHttp";
    public static String reportUrl = "https://push-report.example/push/ReportFailure";

    /** True when the server took the report (HTTP 200). */
    public static boolean report(TreeMap<String, String> info) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> e : info.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            PushHttpUtil.PushHttpResp resp = PushHttpUtil.post(TAG, reportUrl, json.toString(), false);
            PushLog.inst().log("ReportToServerByHttp.report " + resp);
            return resp.isSucceed;
        } catch (Throwable t) {
            PushLog.inst().log("ReportToServerByHttp.report failed: " + t);
            return false;
        }
    }
}
