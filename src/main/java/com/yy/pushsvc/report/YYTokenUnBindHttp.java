/*
 * Posts a JSON unbind request on a background thread with retries, then reports the outcome and
 * passes the result to PushService.unregPushAppRes. Callers fill the shared request body with
 * setReportValue and set the target with setRequstUrl before calling asyncSubmitFrom on the single
 * shared instance. The isRunning flag lets only one ReportTask run at a time, and calls made while
 * one is running are dropped, not queued. Every retry reads the same body, so values set during a
 * run appear in that run's later attempts.
 */
package com.yy.pushsvc.report;

import android.text.TextUtils;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

public class YYTokenUnBindHttp {
    private static final String TAG = "YYTokenUnBindHttp";

    /**
     * Eagerly created singleton; the constructor is private, so getinstance is the only way to
     * reach it.
     */
    private static final YYTokenUnBindHttp instance = new YYTokenUnBindHttp();

    public static YYTokenUnBindHttp getinstance(){
        return instance;
    }

    private YYTokenUnBindHttp(){

    }

    /**
     * doSubmit compares mUrl with this exact string; any other URL, such as testUnBindUrl
     * formatted with a host, is posted with the last argument of PushHttpUtil.post set to true.
     */
    public static String releaseUnBindUrl = "https://push-api.example/push/UnRegPushApp";
    public static String testUnBindUrl = "https://%s:4080/push/UnRegPushApp";

    private String mUrl;

    private JSONObject mJsonData;
    public static int REPORT_SUCCESS = 0;
    public static int REPORT_FAILED = 1;
    public static int REPORT_TIMEOUT = 2;
    /**
     * Volatile because asyncSubmitFrom sets it under the instance lock, but ReportTask.run clears
     * it on a pool thread without that lock.
     */
    private volatile boolean isRunning = false;

    {
        mJsonData = new JSONObject();
    }

    /**
     * Adds one key to the request body; a JSONException, such as for a null key or a non-finite
     * number, is only logged and the key is left out.
     */
    public void setReportValue(String key, Object value) {
        try {
            mJsonData.put(key, value);
        } catch (JSONException e) {
            PushLog.inst().log("set json data exception " + e.getMessage());
        }
    }

    /**
     * Synchronized so two callers cannot both see isRunning as false and start two tasks; a call
     * made while a task runs does nothing.
     */
    public synchronized void asyncSubmitFrom() {
        if (!isRunning) {
            PushLog.inst().log("YYTokenUnBindHttp.asyncSubmitFrom isRunning = " + isRunning);
            isRunning = true;
            PushThreadPool.getPool().execute(new ReportTask());
        }
    }

    public void setRequstUrl(String url) {
        this.mUrl = url;
    }

    private class ReportTask implements Runnable {
        private String uploadReason = "uploadInitState";
        private int reportState;
        private String reposeContent;

        @Override
        public void run() {
            PushLog.inst().log("YYTokenUnBindHttp.ReportTask::run");
            PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindReqByHttpCnt");
            reportState = REPORT_TIMEOUT;
            // Pre-decrement runs the loop with 4, 3, 2 and 1, so there are at most four attempts;
            // each failure, the fourth included, is followed by a 3-second sleep, about 12 seconds
            // in the worst case.
            int reTryNum = 5;
            while (--reTryNum > 0) {
                boolean isSubmited = doSubmit();
                if (isSubmited) {
                    reportState = REPORT_SUCCESS;
                    break;
                } else {
                    try {
                        // Any failed attempt sets the state to failed; an interrupt during the
                        // sleep ends the retries in that state, with the exception text as the
                        // reason.
                        reportState = REPORT_FAILED;
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        PushLog.inst().log("YYTokenUnBindHttp.run sleep exception " + e.getMessage());
                        uploadReason = e.toString();
                        break;
                    }
                }
            }
            // A non-empty response is parsed and must contain account, appID and resCode; without
            // one, the request body itself supplies account and appID. A missing key throws, is
            // caught below, and unregPushAppRes is then not called.
            try {
                if (!TextUtils.isEmpty(reposeContent)) {
                    JSONObject mJsonData = new JSONObject(reposeContent);
                    if (reportState == REPORT_SUCCESS) {
                        PushReporter.getInstance().newReportSucEvtToHiido(mJsonData.getLong("account"), "AppUnBindResByHttpEventId", PushService.instance().getTokenID());
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindResByHttpSucCnt");

                        PushService.instance().unregPushAppRes(mJsonData.getInt("appID"), mJsonData.getString("account"), mJsonData.getInt("resCode"));
                    } else if (reportState == REPORT_FAILED) {
                        PushReporter.getInstance().newReportFailEvtToHiido(mJsonData.getLong("account"), "AppUnBindResByHttpEventId", "401", uploadReason, PushService.instance().getTokenID());
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindsResByHttpFailCnt");

                        PushService.instance().unregPushAppRes(mJsonData.getInt("appID"), mJsonData.getString("account"), mJsonData.getInt("resCode"));
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(mJsonData.getLong("account"), "AppUnBindResByHttpEventId", "0", uploadReason, PushService.instance().getTokenID());
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindResByHttpTimeoutCnt");

                        PushService.instance().unregPushAppRes(mJsonData.getInt("appID"), mJsonData.getString("account"), -1);
                    }
                } else {
                    // Here mJsonData is the request-body field, because the parsed local above is
                    // out of scope; code 401 is reported and -1 is passed on as the result.
                    PushReporter.getInstance().newReportFailEvtToHiido(mJsonData.getLong("account"), "AppUnBindResByHttpEventId", "401", uploadReason, PushService.instance().getTokenID());
                    PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindsResByHttpFailCnt");

                    PushService.instance().unregPushAppRes(mJsonData.getInt("appID"), mJsonData.getString("account"), -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after reporting so the next asyncSubmitFrom can start a task; the catch
            // above keeps a reporting exception from skipping this step.
            isRunning = false;
        }

        /**
         * Returns true only for HTTP 200 with a non-empty body, keeping the latest status and
         * reason in uploadReason for failure reports. A null mUrl throws at equals and, like any
         * other exception, counts as a failed attempt.
         */
        private boolean doSubmit() {
            try {
                PushHttpUtil.PushHttpResp httpHResp = PushHttpUtil.post(TAG, mUrl, mJsonData.toString(), !mUrl.equals(releaseUnBindUrl));
                PushLog.inst().log("YYTokenUnBindHttp,doSubmit(),url=" + mUrl + ",req=" + mJsonData.toString() + "///res=" + httpHResp);
                int httpStatusCode = httpHResp.statusCode;
                uploadReason = "httpCode:" + httpStatusCode + ", reason:" + httpHResp.reason;
                PushLog.inst().log("YYTokenUnBindHttp.doSubmit httpStatusCode:" + httpStatusCode + ", reason:" + httpHResp.reason);
                if (httpStatusCode != 200) {
                    PushLog.inst().log("YYTokenUnBindHttp.doSubmit postfrom data error " + httpStatusCode);
                    return false;
                }
                // Stored before the empty check, so a 200 response with an empty body leaves
                // reposeContent empty and run takes the no-response path.
                reposeContent = httpHResp.result;
                PushLog.inst().log("YYTokenUnBindHttp.doSubmit, mResult.content = " + reposeContent);
                if (reposeContent == null || reposeContent.isEmpty()) {
                    uploadReason = uploadReason + " reposeContent is null or empty";
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                PushLog.inst().log("YYTokenUnBindHttp.doSubmit, post failed " + e.toString());
                uploadReason = e.toString();
                return false;
            }
        }
    }

}
