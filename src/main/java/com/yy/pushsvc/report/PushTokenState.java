/*
 * Collects third-party push tokens keyed by numeric type codes and sends the ones not yet
 * confirmed to a report server over HTTP, inside one shared JSON body. Tokens arrive through
 * addThridpartToken or, once, from the database in doReportTask, which also picks the URL and
 * fills the shared request body. Until doReportTask has run, new tokens only wait in the map. Each
 * upload runs as a ReporPushDeviceInfoTask on one worker thread. It marks the types the server
 * lists as uploaded, may store a new token ID the server returns, and sends start, success and
 * failure events through PushReporter.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.HdidUtil;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.ConfigLoader;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.util.TokenUploadState;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods run on caller threads and uploads run on the worker. The state both sides touch
 * is held in concurrent maps and volatile fields, or read under synchronized methods.
 */
public class PushTokenState {
    public static PushTokenState getInstance() {
        return instance;
    }
    /**
     * Field initializers run before this body, so mKeymap already exists here. The codes are the
     * values sent as "type" and matched against the server reply; a name not in this table has no
     * code.
     */
    private PushTokenState() {
        mKeymap.put("Xiaomi", 1);
        mKeymap.put("HUAWEI", 2);
        mKeymap.put("Umeng", 4);
        mKeymap.put("GeTui", 8);
        mKeymap.put("Meizu", 16);
        mKeymap.put("OPPO", 32);
        mKeymap.put("vivo", 64);
        mKeymap.put("JiGuang", 67);
        mJsonData = new JSONObject();
    }

    /**
     * Stores or replaces the token for a type code, then queues an upload if doReportTask has
     * already run. A name missing from mKeymap makes get return null, and unboxing that to int
     * throws; the catch logs it and nothing is stored.
     */
    public synchronized void addThridpartToken(String type, String token) {
        PushLog.inst().log("PushTokenState.addThirdpartToken type:" + type + ", token:" + token);
        try {
            int key = mKeymap.get(type);
            // The same token for the same code is a no-op. A different token drops the old entry
            // so the new one starts as not uploaded; for example, code 2 going from token A to B
            // queues B for upload.
            if (mThirdPartyTokenMap.containsKey(key)) {
                if (mThirdPartyTokenMap.get(key) != null) {
                    if (token.equals(mThirdPartyTokenMap.get(key).getToken())) {
                        PushLog.inst().log("PushTokenState.addThirdpartToken token already insert");
                        return;
                    }
                }
                PushLog.inst().log("PushTokenState.addThirdpartToken token updated, upload again");
                mThirdPartyTokenMap.remove(key);
            }

            // The key mapped to 4 feeds thirdTokenForNons, codes 8 and 67 feed neither field, and
            // every other known key feeds thirdToken. A non-empty field later makes
            // saveThirdPartyTokenToMapFromDb skip its database lookup for that slot.
            if (type.equals("Umeng")) {
                thirdTokenForNons = token;
            } else if (!type.equals("GeTui") && !type.equals("JiGuang")) {
                thirdToken = token;
            }

            mThirdPartyTokenMap.put(key, new TokenUploadState(token, false));
            // Before doReportTask has run, the token only waits in the map. After that, the
            // single-thread executor sends it.
            if (!isUploadDeviceInfo) {
                PushLog.inst().log("PushTokenState.addThirdpartyToken wait call doReportTask");
            } else {
                PushLog.inst().log("PushTokenState.addThirdpartyToken execute ReportTokenTask");
                mSingleThreadPool.execute(new ReporPushDeviceInfoTask());
            }
        } catch (Exception e) {
            Log.e(TAG, "addThridpartToken: " + e);
        }
    }

    /**
     * The body runs once per process; later calls only log. The stored token ID, device ID and MAC
     * are read first, so setReportValue puts the loaded token ID in the body and falls back to the
     * device only where the database had no value. mDBHelper must be set before
     * saveThirdPartyTokenToMapFromDb reads from it.
     */
    public synchronized void doReportTask(Context c, PushDBHelper dbHelper) {
        if (!isUploadDeviceInfo) { // get token from db
            isUploadDeviceInfo = true;
            mDBHelper = dbHelper;

            PushDBHelper.PushDeviceInfo pushDeviceInfo = mDBHelper.getPushDeviceInfo();
            if (pushDeviceInfo != null) {
                yyToken = pushDeviceInfo.mToken;
                deviceId = pushDeviceInfo.mDeviceID;
                mac = pushDeviceInfo.mMac;
            }

            // set report Url
            setRequestUrl(c);
            // set report value
            setReportValue(c);
            saveThirdPartyTokenToMapFromDb();
            // With no tokens in memory or in the database, nothing is queued here; the next
            // addThridpartToken call queues the first task.
            if (mThirdPartyTokenMap.size() > 0) {
                PushLog.inst().log("PushTokenState.doReportTask execute ReporPushDeviceInfoTask");
                mSingleThreadPool.execute(new ReporPushDeviceInfoTask());
            } else {
                PushLog.inst().log("PushTokenState.doReportTask db has no token.");
            }
        } else {
            PushLog.inst().log("PushTokenState.doReportThiradpartyTokenTask is already upload thirdparty token");
        }
    }

    /**
     * One upload round makes up to three doSubmit attempts. It then sends a failure event for each
     * token that was sent but never confirmed, plus one overall success or failure event. Each
     * instance has its own reason text and pending map, so rounds queued back to back report
     * independently.
     */
    public class ReporPushDeviceInfoTask extends TimerTask {
        @Override
        public void run() {
            uploadFailReason = "uploadInitState";
            mReportState = REPORT_TIMEOUT;
            // The pre-decrement gives three attempts: retry goes from 4 to 3, 3 to 2 and 2 to 1,
            // and the check from 1 to 0 stops the loop. After each failed attempt, including the
            // third, the thread sleeps 3 seconds; a success breaks out before sleeping.
            int retry = 4;
            while (--retry > 0) {
                boolean isSuccess = doSubmit();
                if (!isSuccess) {
                    mReportState = REPORT_FAILED;
                } else {
                    mReportState = REPORT_SUCCESS;
                    break;
                }
                // An interrupt ends the retries early, and its message becomes the reported
                // reason.
                try {
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    uploadFailReason = e.getMessage();
                    PushLog.inst().log("PushTokenState.run sleep exception " + e.getMessage());
                    break;
                }
            }
            // If the reason is still the plain HTTP 200 line or the initial marker, the last
            // response body is appended so the events below carry it. responseContent is null if
            // no body was read in this round.
            if (uploadFailReason.equals("httpStatusCode:200, reason:OK"))
                uploadFailReason = uploadFailReason + " " + responseContent;
            else if (uploadFailReason.equals("uploadInitState"))
                uploadFailReason = uploadFailReason + " " + responseContent;

            // A type is reported as failed only if this round put it in a request and the server
            // never listed it back. The final else covers code 8 and any code not matched above.
            for (Map.Entry entry : needReportThirdPartyTokenMap.entrySet()) {
                if (!((TokenUploadState) entry.getValue()).getIsUploaded()) {
                    if (mKeymap.get("Umeng").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_upush_token_failure", uploadFailReason);
                    } else if (mKeymap.get("Xiaomi").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_xiaomi_token_failure", uploadFailReason);
                    } else if (mKeymap.get("HUAWEI").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_huawei_token_failure", uploadFailReason);
                    } else if (mKeymap.get("Meizu").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_meizu_token_failure", uploadFailReason);
                    } else if (mKeymap.get("OPPO").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_oppo_token_failure", uploadFailReason);
                    } else if (mKeymap.get("vivo").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_vivo_token_failure", uploadFailReason);
                    } else if (mKeymap.get("JiGuang").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_jiguang_token_failure", uploadFailReason);
                    } else {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_getui_token_failure", uploadFailReason);
                    }
                }
            }
            // Success is reported only when some attempt returned true; otherwise the failure
            // event carries the last reason.
            if(mReportState == REPORT_SUCCESS) {
                PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), "PushDeviceinfoResByHttpEventId", yyToken);
            } else {
                PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(), "PushDeviceinfoResByHttpEventId", "401", uploadFailReason, yyToken);
            }
        }

        /**
         * Builds a request from every entry not yet marked uploaded and posts it. Returns true on
         * HTTP 200 with a non-empty body whose resCode, if present, is 200. Start events fire
         * again on each attempt because every retry rebuilds the array.
         */
        private boolean doSubmit() {
            boolean uploadRet = true;
            try {
            JSONArray jSONArray = new JSONArray();
            for (Map.Entry entry : mThirdPartyTokenMap.entrySet()) {
                JSONObject wjsonObject = new JSONObject();
                if (!((TokenUploadState) entry.getValue()).getIsUploaded()) {
                    wjsonObject.put("token", ((TokenUploadState) entry.getValue()).getToken());
                    wjsonObject.put("type", entry.getKey());
                    jSONArray.put(wjsonObject);
                    needReportThirdPartyTokenMap.put((int) entry.getKey(), new TokenUploadState(((TokenUploadState) entry.getValue()).getToken(), false));
                    if (mKeymap.get("Umeng").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_upush_token", TOKEN_START_REPORT);
                    } else if (mKeymap.get("Xiaomi").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_xiaomi_token", TOKEN_START_REPORT);
                    } else if (mKeymap.get("HUAWEI").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_huawei_token", TOKEN_START_REPORT);
                    } else if (mKeymap.get("Meizu").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_meizu_token", TOKEN_START_REPORT);
                    } else if (mKeymap.get("OPPO").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_oppo_token", TOKEN_START_REPORT);
                    } else if (mKeymap.get("vivo").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_vivo_token", TOKEN_START_REPORT);
                    } else if (mKeymap.get("JiGuang").equals(entry.getKey())) {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_jiguang_token", TOKEN_START_REPORT);
                    } else {
                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_getui_token", TOKEN_START_REPORT);
                    }
                }
            }
            // When nothing is pending, an empty map counts as failure with its own reason. A map
            // whose entries are all uploaded counts as success, and no request is sent.
            if (jSONArray.length() == 0) {
                if (mThirdPartyTokenMap.size() == 0) {
                    uploadFailReason = "db has no thirdParty token";
                    return false;
                } else {
                    PushLog.inst().log("PushTokenState.doSubmit all token already uploaded");
                    return true;
                }
            }

                String requestBody;
                // mJsonData is shared by all tasks, so the array is put and the body serialized as
                // one step under its lock.
                synchronized (mJsonData) {
                    mJsonData.put("thirdToken", jSONArray);
                    requestBody = mJsonData.toString();
                }
                PushLog.inst().log("PushTokenState.doSubmit start to upload deviceinfo by http tokenSize:" + jSONArray.length());
                // Any URL other than the release one, as chosen by setRequestUrl, is passed to
                // post with the test flag set.
                boolean isTestUrl = !mUrl.equals(releaseDeviceinfoUrl);
                PushHttpUtil.PushHttpResp response = PushHttpUtil.post("PushTokenState", mUrl, requestBody, isTestUrl);
                // the request body carries the account ticket, so it is not logged
                PushLog.inst().log("PushTokenState,doSubmit(),url=" + mUrl + "///res=" + response);
                int httpStatusCode = response.statusCode;

                PushLog.inst().log("PushTokenState.doSubmit httpStatusCode:" + httpStatusCode + ", reason:" + response.reason);

                // Set before the status check so a non-200 reply reports its status and reason;
                // later steps may overwrite it.
                uploadFailReason = "httpStatusCode:" + httpStatusCode + ", reason:" + response.reason;
                if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                    PushLog.inst().log("PushTokenState.doSubmit post from data error:" + httpStatusCode + ", reason:" + response.reason);
                    uploadRet = false;
                    return uploadRet;
                } else {
                    responseContent = response.result;

                    try {
                        mResponseContent = new JSONObject(responseContent);
                        // The server lists the types it accepted, and each one is marked uploaded
                        // in both maps and gets a success event. This runs before the resCode
                        // check, so accepted types stay marked even when that check fails. A
                        // listed type absent from mThirdPartyTokenMap makes get return null, and
                        // the parse ends in the inner catch.
                        if (mResponseContent.has("thirdToken")) {
                            JSONArray thirdTokenArray = new JSONArray(mResponseContent.getString("thirdToken"));
                            for (int i = 0; i < thirdTokenArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) thirdTokenArray.get(i);
                                if (jsonObject.has("type")) {
                                    int type = jsonObject.getInt("type");
                                    String token = mThirdPartyTokenMap.get(type).getToken();
                                    mThirdPartyTokenMap.remove(type);
                                    mThirdPartyTokenMap.put(type,new TokenUploadState(token, true));
                                    needReportThirdPartyTokenMap.remove(type);
                                    needReportThirdPartyTokenMap.put(type,new TokenUploadState(token, true));
                                    if (mKeymap.get("Umeng").equals(type)) {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_upush_token_success", TOKEN_REPORT_SUCCESS);
                                    } else if (mKeymap.get("Xiaomi").equals(type)) {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_xiaomi_token_success", TOKEN_REPORT_SUCCESS);
                                    } else if (mKeymap.get("HUAWEI").equals(type)) {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_huawei_token_success", TOKEN_REPORT_SUCCESS);
                                    } else if (mKeymap.get("Meizu").equals(type)) {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_meizu_token_success", TOKEN_REPORT_SUCCESS);
                                    } else if (mKeymap.get("OPPO").equals(type)) {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_oppo_token_success", TOKEN_REPORT_SUCCESS);
                                    } else if (mKeymap.get("vivo").equals(type)) {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_vivo_token_success", TOKEN_REPORT_SUCCESS);
                                    } else if (mKeymap.get("JiGuang").equals(type)) {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_jiguang_token_success", TOKEN_REPORT_SUCCESS);
                                    } else {
                                        PushReporter.getInstance().reportThirdTokenEventToHiido("report_getui_token_success", TOKEN_REPORT_SUCCESS);
                                    }
                                }
                            }
                        }
                        if (mResponseContent.has("resCode")) {
                            int resCode = mResponseContent.getInt("resCode");
                            if (resCode != 200) {
                                uploadFailReason = "push server resCode:" + resCode;
                                return false;
                            }
                        }
                        // A non-empty token ID that differs from the current one is stored and
                        // replaces yyToken. The body in mJsonData keeps the token ID set by
                        // setReportValue.
                        if (mResponseContent.has("tokenID")) {
                            String token = mResponseContent.getString("tokenID");
                            if (!TextUtils.isEmpty(token) && !token.equals(yyToken))
                                saveYYTokenToDb(token);
                            else
                                PushLog.inst().log("PushTokenState.doSubmit has already got yyToken do not need save yyToken");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "doSubmit exception:" + e.getMessage());
                        uploadFailReason = "YYPushDeviceInfoHttp.doSubmit exception:" + e.getMessage();
                    }
                    PushLog.inst().log("PushTokenState.doSubmit result content:" + responseContent);
                    // Runs after the parse whatever its outcome: an empty or missing body fails
                    // the attempt even on HTTP 200.
                    if (responseContent == null || responseContent.isEmpty()) {
                        uploadRet = false;
                        uploadFailReason = "responseContent is null or empty mStatusCode:" + httpStatusCode;
                        return uploadRet;
                    }
                }
            } catch (Exception e) {
                // Any other exception, such as one thrown while building the body or posting it,
                // fails the attempt with its text as the reason.
                uploadFailReason = "YYPushDeviceInfoHttp.dosubmit final exception:" + e.toString();
                PushLog.inst().log("PushTokenState.doSubmit exception:" + e);
                uploadRet = false;
            }
            return uploadRet;
        }
        /**
         * The last failure reason of this round; run resets it to its initial marker at the start.
         */
        private String uploadFailReason;
        private String responseContent;
        private int mReportState;
        /**
         * Tokens this round put in a request, each with the server's confirmation flag; it drives
         * the failure events after the retries.
         */
        private ConcurrentHashMap<Integer, TokenUploadState> needReportThirdPartyTokenMap = new ConcurrentHashMap<>();
        private JSONObject mResponseContent;
    }

    /**
     * Chooses the upload URL and stores it in the static mUrl. A config value that is an IP
     * address becomes the host of the test URL. Otherwise the test flag selects the test URL with
     * a fixed default host, and without it the release URL is used.
     */
    private void setRequestUrl(final Context c) {
        String str = ConfigLoader.readConfig(c);
        boolean isConnectToTestEnv = false;
        if(str != null && StringUtil.isIp(str)) {
            isConnectToTestEnv = true;
        }

        boolean isTestFlag = CommonHelper.getTestFlag(c);

        String tempUrl = releaseDeviceinfoUrl;
        if(isConnectToTestEnv) {
            tempUrl = String.format(testDeviceinfoUrl, str);
            PushLog.inst().log("PushTokenState.setRequestUrl connect to Test Environment:" + str);
        } else if(isTestFlag) {
            tempUrl = String.format(testDeviceinfoUrl, "203.0.113.2");
            PushLog.inst().log("PushTokenState.setRequestUrl connect to Test Environment use default ip");
        } else {
            PushLog.inst().log("PushTokenState.setRequestUrl connect to Production Environment");
        }
        mUrl = tempUrl;
    }

    /**
     * Fills the fields that every request shares; doSubmit adds only "thirdToken". A missing
     * ticket is sent as an empty string. The device ID and MAC read from the device are kept in
     * fields for saveYYTokenToDb and are not put in the body.
     */
    private void setReportValue(final Context c) {
        try {
            PushLog.inst().log("PushTokenState.setReportValue");
            mJsonData.put("appID", AppPackageUtil.getAppKey(c));
            mJsonData.put("tokenID", yyToken);

            byte[] b = AppPackageUtil.getAccountTicket(c);
            if (b == null)
                mJsonData.put("ticket", "");
            else
                mJsonData.put("ticket", new String(b));

            mJsonData.put("sdkVer", CommonHelper.getVersion());
            mJsonData.put("appVer", CommonHelper.getAppVer());

            if (deviceId == null) {
                deviceId = AppPackageUtil.getDeviceIDFromMobile2(c).getBytes();
            }

            if (mac == null) {
                mac = AppPackageUtil.getMac(c).getBytes();
            }

            mJsonData.put("hdid", HdidUtil.getHdid(c));
            mJsonData.put("term", "1");
        } catch (JSONException e) {
            PushLog.inst().log("PushTokenState.setReportValue exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each lookup runs only while its field is still empty, so a token already given to
     * addThridpartToken takes precedence over the stored one. The stored vendor token carries no
     * type of its own. Its code comes from the device manufacturer, and any device not matched
     * here gets code 16.
     */
    private void saveThirdPartyTokenToMapFromDb() {
        PushLog.inst().log("PushTokenState.saveThirdPartyTokenToMapFromDb");
        if (thirdTokenForNons.equals("")) {
            if (mDBHelper.hasStrKey("DBKeyThirdPartyUmengToken"))
                thirdTokenForNons = mDBHelper.getStrVal("DBKeyThirdPartyUmengToken");
            if (!thirdTokenForNons.equals("")) {
                mThirdPartyTokenMap.put(mKeymap.get("Umeng"), new TokenUploadState(thirdTokenForNons, false));
                PushLog.inst().log("PushTokenState.saveThirdPartyTokenToMapFromDb get umeng token from db");
            }
        }
        if (thirdToken.equals("")) {
            if (mDBHelper.hasStrKey("DBKeyThirdPartyPushToken"))
                thirdToken = mDBHelper.getStrVal("DBKeyThirdPartyPushToken");
            if (!thirdToken.equals("")) {
                PushLog.inst().log("PushTokenState.saveThirdPartyTokenToMapFromDb get thirdParty token from db");
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    mThirdPartyTokenMap.put(mKeymap.get("Xiaomi"), new TokenUploadState(thirdToken, false));
                } else if (Build.MANUFACTURER.equals("HUAWEI")) {
                    mThirdPartyTokenMap.put(mKeymap.get("HUAWEI"), new TokenUploadState(thirdToken, false));
                } else if (Build.BRAND.equals("OPPO")) {
                    String ret = AppPackageUtil.getChannelSwitch("oppo", mDBHelper);
                    if(!ret.equals("off")) {
                        mThirdPartyTokenMap.put(mKeymap.get("OPPO"), new TokenUploadState(thirdToken, false));
                    }
                } else if (Build.MANUFACTURER.equals("vivo")) {
                    mThirdPartyTokenMap.put(mKeymap.get("vivo"), new TokenUploadState(thirdToken, false));
                } else {
                    mThirdPartyTokenMap.put(mKeymap.get("Meizu"), new TokenUploadState(thirdToken, false));
                }
            }
        }
    }

    /**
     * Writes the token together with the current device ID and MAC when a database is set. yyToken
     * is updated either way, even if the write throws.
     */
    public void saveYYTokenToDb(String token) {
        if (mDBHelper != null) {
            try {
                PushDBHelper.PushDeviceInfo pushDeviceInfo = new PushDBHelper.PushDeviceInfo();
                pushDeviceInfo.mToken = token;
                pushDeviceInfo.mDeviceID = deviceId;
                pushDeviceInfo.mMac = mac;
                mDBHelper.savePushDeviceInfo(pushDeviceInfo);
            } catch (Exception e) {
                Log.e(TAG, "saveYYTokenToDb exception:" + e);
            }
        }
        yyToken = token;
    }

    /**
     * True once doReportTask has run, which is the point from which addThridpartToken queues
     * uploads.
     */
    public synchronized boolean isNeedTryUploadTokenToPushServer() {
        if (isUploadDeviceInfo) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Queues at most one upload round, and only while some entry is not yet uploaded. Entries seen
     * before the first pending one are logged as uploaded, in the map's iteration order.
     */
    public void tryUploadDeviceInfoToPushServerByHttp() {
        PushLog.inst().log("PushTokenState.tryUploadDeviceInfoToPushServerByHttp");
        if (mThirdPartyTokenMap.size() > 0) {
            for (Map.Entry entry : mThirdPartyTokenMap.entrySet()) {
                if (!((TokenUploadState) entry.getValue()).getIsUploaded()) {
                    PushLog.inst().log("PushTokenState.tryUploadDeviceInfoToPushServerByHttp execute ReporPushDeviceInfoTask");
                    mSingleThreadPool.execute(new ReporPushDeviceInfoTask());
                    break;
                } else {
                    PushLog.inst().log("PushTokenState.tryUploadDeviceInfoToPushServerByHttp token has already uploaded, tokenType:"+entry.getKey());
                }
            }
        }
    }

    /**
     * Empty string until a token for key 4 is added or loaded from the database.
     */
    public String getThirdTokenForNons() {
        return thirdTokenForNons;
    }

    /**
     * Empty string until a vendor token is added or loaded from the database.
     */
    public String getThirdToken() {
        return thirdToken;
    }

    /**
     * Set once by doReportTask. While it is null, saveYYTokenToDb only updates memory.
     */
    private PushDBHelper mDBHelper;
    /**
     * Request body shared by every upload round; setReportValue builds it, and it is updated per
     * request under its own lock.
     */
    private volatile JSONObject mJsonData;
    /**
     * Maps a type code to its token and uploaded flag; caller threads write it, and the worker
     * writes it after a server reply.
     */
    private ConcurrentHashMap<Integer, TokenUploadState> mThirdPartyTokenMap = new ConcurrentHashMap<>();
    /**
     * Maps a name to its type code; filled in the constructor and only read afterwards.
     */
    private ConcurrentHashMap<String,Integer> mKeymap = new ConcurrentHashMap<>();
    /**
     * Set once by doReportTask and never cleared; it decides whether addThridpartToken queues an
     * upload.
     */
    private volatile boolean isUploadDeviceInfo = false;
    /**
     * Current token ID, taken from the database or the server; empty until one is known.
     */
    private volatile String yyToken = "";
    private volatile byte[] deviceId = null;
    private volatile byte[] mac = null;
    private volatile String thirdTokenForNons = "";  //umeng token
    private volatile String thirdToken = ""; //vendor channel push token

    private final static String releaseDeviceinfoUrl = "https://push-report.example/push/ReportThirdToken";
    private final static String testDeviceinfoUrl = "https://%s:4080/push/ReportThirdToken";
    /**
     * Static, and set only by setRequestUrl; null until doReportTask runs.
     */
    private static String mUrl;
    private static final PushTokenState instance = new PushTokenState();
    private static final String TAG = "PushTokenState";
    private static String TOKEN_START_REPORT = "TokenStartReport";
    private static String TOKEN_REPORT_SUCCESS = "TokenReportSuccess";

    /**
     * Values that mReportState takes in ReporPushDeviceInfoTask.
     */
    private static final int REPORT_SUCCESS = 0;
    private static final int REPORT_FAILED = 1;
    private static final int REPORT_TIMEOUT = 2;

    /**
     * A single worker thread, so tasks queued here never overlap each other. Tasks started by
     * addThridpartToken and doReportTask run here too.
     */
    private static ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor();
}
