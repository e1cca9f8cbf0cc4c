/*
 * Posts an app-account bind as JSON over HTTP and hands the result to PushService. Callers fill
 * the shared mJsonData with setReportValue, including account and appID, set the URL with
 * setRequstUrl, then call asyncSubmitFrom. That starts a ReportTask on the thread pool unless one
 * is already running. The task posts with retries, then calls regPushAppRes with the server's
 * answer or with -1, and reports counts and events to PushReporter.
 */
package com.yy.pushsvc.report;

import android.text.TextUtils;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

public class YYTokenBindHttp {
    private static final String TAG = "YYTokenBindHttp";

    private static final YYTokenBindHttp instance = new YYTokenBindHttp();

    public static YYTokenBindHttp getinstance(){
        return instance;
    }

    private YYTokenBindHttp(){

    }

    public static String releaseBindUrl = "https://push-api.example/push/RegPushApp";
    /**
     * This is a format template: %s takes the host. doSubmit passes true as the last post argument
     * for any URL other than releaseBindUrl.
     */
    public static String testBindUrl = "https://%s:4080/push/RegPushApp";

    /**
     * If this is unset, mUrl.equals throws inside doSubmit's try, so every attempt counts as
     * failed.
     */
    private String mUrl;

    private PushService mPushService;

    /**
     * Shared by every submit. Nothing here clears it, so a key set for one bind stays for the next
     * unless it is overwritten.
     */
    private JSONObject mJsonData;
    public static int REPORT_SUCCESS = 0;
    public static int REPORT_FAILED = 1;
    public static int REPORT_TIMEOUT = 2;
    /**
     * Set to true under the lock in asyncSubmitFrom and cleared by the task thread when it
     * finishes. volatile makes the clear visible to later callers.
     */
    private volatile boolean isRunning = false;

    {
        mJsonData = new JSONObject();
    }

    public void setReportValue(String key, Object value) {
        try {
            // put overwrites an existing key. A JSONException, for example from a NaN or infinite
            // number, is only logged and the value is dropped.
            mJsonData.put(key, value);
        } catch (JSONException e) {
            PushLog.inst().log("set json data exception " + e.getMessage());
        }
    }

    /**
     * synchronized so two callers cannot both see isRunning as false and start two tasks. A call
     * made while a task runs starts nothing, but it does swap mPushService, which the running task
     * reads when it finishes.
     */
    public synchronized void asyncSubmitFrom(PushService pushService) {
        mPushService = pushService;
        if (!isRunning) {
            PushLog.inst().log("YYTokenBindHttp.asyncSubmitFrom isRunning = " + isRunning);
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
            PushLog.inst().log("YYTokenBindHttp.ReportTask::run");
            PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindReqByHttpCnt");
            reportState = REPORT_TIMEOUT;
            int reTryNum = 5;
            // The pre-decrement gives four attempts (4, 3, 2, 1). A 3000 ms sleep follows every
            // failure, the last one included, so four failures take about 12 s plus request time.
            while (--reTryNum > 0) {
                boolean isSubmited = doSubmit();
                if (isSubmited) {
                    reportState = REPORT_SUCCESS;
                    break;
                } else {
                    try {
                        reportState = REPORT_FAILED;
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        PushLog.inst().log("YYTokenBindHttp.run sleep exception " + e.getMessage());
                        // An interrupt ends the retries early, with its text as the reason and
                        // reportState left as FAILED.
                        uploadReason = e.toString();
                        break;
                    }
                }
            }
            try {
                // The body is stored only on an HTTP 200. When it is present, account, appID and
                // resCode come from the server's JSON. Otherwise the request's own account and
                // appID are used with resCode -1.
                if (!TextUtils.isEmpty(reposeContent)) {
                    JSONObject resJson = new JSONObject(reposeContent);
                    if (reportState == REPORT_SUCCESS) {
                        // account must parse as a number for getLong here. If it does not, the
                        // JSONException goes to the catch below and regPushAppRes is not called.
                        PushReporter.getInstance().newReportSucEvtToHiido(resJson.getLong("account"), "AppBindResByHttpEventId", mPushService.getTokenID());
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindResByHttpSucCnt");

                        // The server's own resCode is passed through unchanged.
                        mPushService.regPushAppRes(resJson.getInt("resCode"), resJson.getString("account"), resJson.getInt("appID"));
                    } else if (reportState == REPORT_FAILED) {
                        PushReporter.getInstance().newReportFailEvtToHiido(resJson.getLong("account"), "AppBindResByHttpEventId", "401", uploadReason, mPushService.getTokenID());
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindResByHttpFailCnt");

                        mPushService.regPushAppRes(resJson.getInt("resCode"), resJson.getString("account"), resJson.getInt("appID"));
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(resJson.getLong("account"), "AppBindResByHttpEventId", "0", uploadReason, mPushService.getTokenID());
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindResByHttpTimeoutCnt");

                        // -1 stands for the absence of a server result code.
                        mPushService.regPushAppRes(-1, resJson.getString("account"), resJson.getInt("appID"));
                    }
                } else {
                    // This path needs mJsonData to hold a numeric "account" and an "appID". A
                    // missing key throws, which skips the remaining calls.
                    PushReporter.getInstance().newReportFailEvtToHiido(mJsonData.getLong("account"), "AppBindResByHttpEventId", "401", uploadReason, mPushService.getTokenID());
                    PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindResByHttpFailCnt");

                    mPushService.regPushAppRes(-1, mJsonData.getString("account"), mJsonData.getInt("appID"));
                }
            } catch (Exception e) {
                // Any parse error lands here and skips the rest of the reporting, regPushAppRes
                // included.
                e.printStackTrace();
            }
            // Cleared after the catch, so a parse failure still lets the next asyncSubmitFrom
            // start a new task.
            isRunning = false;
        }

        private boolean doSubmit() {
            try {
                PushHttpUtil.PushHttpResp httpHResp = PushHttpUtil.post(TAG, mUrl, mJsonData.toString(), !mUrl.equals(releaseBindUrl));
                PushLog.inst().log("YYTokenBindHttp,doSubmit(),url=" + mUrl + ",req=" + mJsonData.toString() + "///res=" + httpHResp);
                int httpStatusCode = httpHResp.statusCode;
                // Overwritten on every attempt, so the failure report carries the reason from the
                // last attempt.
                uploadReason = "httpCode:" + httpStatusCode + ", reason:" + httpHResp.reason;
                PushLog.inst().log("YYTokenBindHttp.doSubmit httpStatusCode:" + httpStatusCode + ", reason:" + httpHResp.reason);
                // Only 200 counts as a response; any other status is retried.
                if (httpStatusCode != 200) {
                    PushLog.inst().log("YYTokenBindHttp.doSubmit postfrom data error " + httpStatusCode);
                    return false;
                }
                reposeContent = httpHResp.result;
                PushLog.inst().log("YYTokenBindHttp.doSubmit, mResult.content = " + reposeContent);
                // A 200 with an empty body counts as a failure and is retried.
                if (reposeContent == null || reposeContent.isEmpty()) {
                    uploadReason = uploadReason + " reposeContent is null or empty";
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                PushLog.inst().log("YYTokenBindHttp.doSubmit, post failed " + e.toString());
                uploadReason = e.toString();
                return false;
            }
        }
    }

}
