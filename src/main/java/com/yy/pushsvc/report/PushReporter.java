/*
 * Collects the push SDK's statistics and sends them through two channels: a metrics worker that
 * takes request return codes, and a Hiido StatisAPI that takes events. A single eagerly built
 * instance holds all the state. init must run first: it stores the application context, reads the
 * metrics scode from manifest meta-data, then creates the StatisAPI. Most Hiido methods skip their
 * report while statisAPI is still null, while notification show and click reports run init lazily
 * on PushThreadPool and retry. Return-code reports pass through a per-URI counter that holds back
 * repeated non-matching results.
 */
package com.yy.pushsvc.report;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.Config;
import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushReporter {

    private static final String TAG = "PushReporter";

    /**
     * Built when the class loads and the constructor is private, so the URI-to-request-code table
     * is filled before any caller can reach the instance.
     */
    private static final PushReporter instance = new PushReporter();

    /**
     * Stays null until initHiidoSdk succeeds; its null checks decide whether each Hiido report is
     * sent, stashed or deferred.
     */
    private StatisAPI statisAPI;

    /**
     * The application-level context, read later by pool tasks in reportEvent and reportAliveEvent
     * for app key, version and network type; null before init.
     */
    private Context mContext;

    private ApplicationInfo appInfo = null;

    // 每个上报uri对应一个计数器，初始为1：返回码等于该uri的请求计数key时+1，否则-1；
    // 计数器小于0时重置为0且不上报。

    private ReportMertics reportmetrics;

    /**
     * For each URI, a map whose only key is that same URI and whose value is the throttle counter;
     * an entry exists once the URI has been reported the first time.
     */
    private ConcurrentHashMap<String, HashMap<String, Integer>> mReportToMetricsMap = new ConcurrentHashMap<String, HashMap<String, Integer>>();

    /**
     * Maps a state URI to the return code that raises its counter; any other code lowers it. Only
     * URIs listed here are ever reported after their first call.
     */
    private ConcurrentHashMap<String, String> mUriToMetricsReqMap = new ConcurrentHashMap<String, String>();

    /**
     * Metrics scode read from the manifest and sent with every return-code report; 0 means none
     * has been read.
     */
    public int scode = 0;

    /**
     * Uid of a JiGuang wake that arrived before statisAPI existed, replayed by initHiidoSdk.
     */
    private long saveJiGuangWakeReportUid = 0;

    /**
     * Wake type of the stashed JiGuang wake; 0 means nothing is pending, so a wake type of 0 is
     * never stashed or replayed.
     */
    private int saveJiGuangWakeReporWakeType = 0;

    /**
     * Set once the JiGuang wake has been sent; later calls only log.
     */
    private boolean isReportedJiGuangWake = false;

    /**
     * Fills the 13 state URIs with the return code that counts as a request for each, for use by
     * __isNeedReportReportDetail.
     */
    private PushReporter() {
        mUriToMetricsReqMap.put(
                "LoginPushState", "LoginPushReqCnt");
        mUriToMetricsReqMap.put(
                "AppBindState", "appBindReqCnt");
        mUriToMetricsReqMap.put(
                "AppUnBindState", "appUnBindReqCnt");
        mUriToMetricsReqMap.put(
                "AppBindByHttpState", "appBindReqByHttpCnt");
        mUriToMetricsReqMap.put(
                "AppUnBindByHttpState", "appUnBindReqByHttpCnt");
        mUriToMetricsReqMap.put(
                "Gttokenstate", "GetuiTokenReqCnt");
        mUriToMetricsReqMap.put(
                "Mitokenstate", "MiTokenReqCnt");
        mUriToMetricsReqMap.put(
                "Hwtokenstate", "HwTokenReqCnt");
        mUriToMetricsReqMap.put(
                "Upushtokenstate", "UmengTokenReqCnt");
        mUriToMetricsReqMap.put(
                "YYTokenState", "YYTokenReqCnt");
        mUriToMetricsReqMap.put(
                "Oppotokenstate", "OppoTokenReqCnt");
        mUriToMetricsReqMap.put(
                "Meizutokenstate", "MeizuTokenReqCnt");
        mUriToMetricsReqMap.put(
                "Vivotokenstate", "VivoTokenReqCnt");
    }

    /**
     * Returns the same instance on every call; callers must still call init before Hiido reports
     * can be sent.
     */
    public static PushReporter getInstance() {
        return instance;
    }

    // 初始化metrics和hiido上报
    public synchronized void init(Context context) {
        this.mContext = context;
        // 保存Application级别的context，避免持有短生命周期的context
        if (context != null && !(context instanceof Application)) {
            this.mContext = context.getApplicationContext();
        }

        // Metrics go first because they share this try: if initMetricsWorker throws, initHiidoSdk
        // is skipped, statisAPI stays null and the caller never sees the failure.
        try {
            initMetricsWorker(context);
            initHiidoSdk(context);
        } catch (Throwable ex) {
            PushLog.inst().log("PushReporterPushReport init failed!");
        }
    }

    // 初始化统计
    private void initHiidoSdk(Context context) {
        PushLog.inst().log("PushReporter.initHiidoSdk");
        // The null guard means a repeated init call leaves the existing StatisAPI alone, so the
        // lazy retries in the upload handlers can call init freely.
        if (statisAPI == null) {
            Config hiidoConfig = new Config();
            hiidoConfig.setAppkey(CommonHelper.HIIDO_APP_KEY);
            hiidoConfig.setAppId("");
            // The from field carries the app key as a decimal string.
            hiidoConfig.setFrom(Integer.toString(AppPackageUtil.getAppKey(context)));
            hiidoConfig.setVer(CommonHelper.getSdkVersion());
            statisAPI = HiidoSDK.instance().createNewStatisApi();
            statisAPI.init(context, hiidoConfig);
            statisAPI.reportStart(0L);

            // 补报hiido初始化之前暂存的极光唤醒事件
            if (saveJiGuangWakeReporWakeType != 0) {
                // Sends through the normal path, which clears the stashed wake type and sets
                // isReportedJiGuangWake so it goes out once.
                reportJiGuangWakeSucEvtToHiido(saveJiGuangWakeReportUid,
                        saveJiGuangWakeReporWakeType);
            }
        }
    }

    /**
     * Precondition: init must have created statisAPI, since it is used here without a null check.
     */
    public void reportRun() {
        statisAPI.reportRun(0L);
    }

    // 初始化metrics上报,因为需要scode
    private void initMetricsWorker(Context context) {
        PushLog.inst().log("PushReporter.initMetricsWorker");
        // The manifest is read only while scode is 0, so a value once found is kept, and a missing
        // key causes a new read on the next init.
        if (scode == 0) {
            setMetricsScodeFromManifest(context);
        }
        // The worker is created once; if scode was still 0 at that moment it is never initialized,
        // even if a later init finds a scode.
        if (reportmetrics == null) {
            reportmetrics = new ReportMertics();
            if (0 != scode) {
                reportmetrics.initMetricsWorker(context,
                        CommonHelper.HIIDO_APP_KEY, CommonHelper.getSdkVersion());
            }
        }
    }

    private void setMetricsScodeFromManifest(Context context) {
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // If the app has no meta-data, metaData is null on Android, the lookup throws, the
            // catch logs it and scode stays 0.
            if (appInfo.metaData.containsKey("metricsScode")) {
                scode = appInfo.metaData.getInt("metricsScode");
                PushLog.inst()
                        .log("PushMgr.setMetricsScodeFromManifest, will upload thirdparty tokenstate, "
                                + "get metricsScode from AndroidManifest, metricsScode = "
                                + scode);
            } else {
                PushLog.inst()
                        .log("PushMgr.setMetricsScodeFromManifest, will upload thirdparty tokenstate, "
                                + "get metricsScode from AndroidManifest, metricsScode = "
                                + scode);
            }
        } catch (Exception e) {
            PushLog.inst().log(
                    "AppPackageUtil.getmetricsScode error: "
                            + StringUtil.exception2String(e));
        }
    }

    /**
     * The first call for a URI stores counter 1 and always reports; later calls report only when
     * __isNeedReportReportDetail allows it and a metrics worker exists.
     */
    public synchronized void reportReturnCodeToMetrics(String reporturi,
                                                       String reportCode) {
        HashMap<String, Integer> mUriToReportCnt = mReportToMetricsMap
                .get(reporturi);
        // 首次出现的uri先上报一次
        if (mUriToReportCnt == null) {
            mUriToReportCnt = new HashMap<String, Integer>();
            mUriToReportCnt.put(reporturi, 1);
            mReportToMetricsMap.put(reporturi, mUriToReportCnt);
            if (reportmetrics != null) {
                reportmetrics.reportReturnCode(scode, reporturi,
                        10L, reportCode);
            }
            // 否则根据计数器判断是否上报
        } else {
            // For example, for AppBindState at counter 1, a report with code appBindReqCnt makes
            // it 2 and is sent; a report with code 500 makes it 0 and is still sent; another 500
            // would give -1, so the counter is clamped to 0 and that report is dropped.
            if (__isNeedReportReportDetail(reporturi, reportCode,
                    mUriToReportCnt)) {
                if (reportmetrics != null) {
                    reportmetrics.reportReturnCode(scode, reporturi,
                            10L, reportCode);
                }
            }
        }
    }

    /**
     * Moves the URI's counter up by one when reportCode equals the URI's request-count code and
     * down by one otherwise, then allows the report unless the result went below zero. It runs
     * under the instance lock that reportReturnCodeToMetrics already holds.
     */
    private synchronized boolean __isNeedReportReportDetail(String reporturi,
                                                            String reportCode, HashMap<String, Integer> mUriToReportCnt) {
        boolean ret = false;
        Integer incrementValue = 0;
        // URIs missing from the table always get false here, so they reach metrics once, on their
        // first call.
        if (mUriToMetricsReqMap.containsKey(reporturi)) {
            String keyReq = mUriToMetricsReqMap.get(reporturi);
            Integer valueReq = mUriToReportCnt.get(reporturi);
            // The caller always creates the map with the URI key, so this branch is reached only
            // if that entry was removed.
            if (valueReq == null) {
                return false;
            } else {
                if (reportCode.equals(keyReq)) {
                    incrementValue = valueReq + 1;
                } else {
                    incrementValue = valueReq - 1;
                }
                // A negative result is stored as 0, so a counter never goes below 0 and any later
                // matching code brings it back to 1 and is reported.
                if (incrementValue < 0) {
                    mUriToReportCnt.put(reporturi, 0);
                    ret = false;
                } else {
                    mUriToReportCnt.put(reporturi, incrementValue);
                    if (incrementValue >= 0) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
                return ret;
            }
        } else {
            return false;
        }
    }

    // 直接上报返回码到metrics
    public synchronized void newReportReturnCodeToMetrics(String reporturi,
                                                          String reportCode) {
        // Bypasses the throttle counter and sends each call, but only once a metrics worker
        // exists.
        if (reportmetrics != null) {
            reportmetrics.reportReturnCode(scode, reporturi,
                    10L, reportCode);
        }
    }

    // 上报成功事件到HIIDO
    public synchronized void newReportSucEvtToHiido(long uid, String eventId,
                                                    String remarks) {

        PushLog.inst().log(
                "PushReporter.newReportSucEvtToHiido: upload success to hiido, aid = "
                        + eventId);
        if (statisAPI != null) {
            // Success is always sent with result code 200 and a zero value, with remarks attached
            // as given.
            statisAPI.reportSuccess(uid, eventId, "200", 0L, remarks);
        }
    }

    // 上报失败事件到HIIDO
    public synchronized void newReportFailEvtToHiido(long uid, String eventId,
                                                     String errCode, String errMsg, String remarks) {
        PushLog.inst().log(
                "PushReporter.newReportFailEvtToHiido: upload fail to hiido, aid = "
                        + eventId);
        if (statisAPI != null) {
            statisAPI.reportFailure(uid, eventId, errCode, errCode, errMsg, remarks);
        }
    }

    /**
     * Shared sink for the notification show and click reports; awakeEvt is sent as the event label
     * and entity as its properties.
     */
    public synchronized void reportNotificationEventToHiido(long uid,
                                                            String eventId, String awakeEvt, EventProperty entity) {
        PushLog.inst().log(
                "PushReporter.reportNotificationEventToHiido, label:"
                        + awakeEvt + ", eid:" + eventId);
        if (statisAPI != null) {
            statisAPI.reportTimesEvent(uid, eventId, awakeEvt, entity);
        }
    }

    // 区分HMS版本Event
    public synchronized void reportHmsVersionEventToHiido(long uid,
                                                          String eventId, String awakeEvt, EventProperty entity) {
        PushLog.inst().log(
                "PushReporter.reportHmsVersionEventToHiido eid:"
                        + eventId);
        if (statisAPI != null) {
            statisAPI.reportTimesEvent(uid, eventId, awakeEvt, entity);
        }
    }

    /**
     * 上报手机权限开启情况
     */
    public void reportPermissionEventToHiido(long uid, String eventId, String awakeEvt, EventProperty entity) {
        PushLog.inst().log(
                "PushReporter.reportPermissionEventToHiido, label:"
                        + awakeEvt + ", eid:" + eventId);
        if (statisAPI != null) {
            statisAPI.reportTimesEvent(uid, eventId, awakeEvt, entity);
        }
    }

    // 上报极光的唤醒来源
    public synchronized void reportJiGuangWakeSucEvtToHiido(long uid,
                                                            int wakeType) {
        try {
            PushLog.inst().log(
                    "PushReporter.reportJiGuangWakeSucEvtToHiido");
            // Before Hiido is ready, only the first wake is kept, since later ones are ignored
            // while a wake type is pending; initHiidoSdk replays it.
            if (statisAPI == null) {
                PushLog.inst()
                        .log("PushReporter.reportJiGuangWakeSucEvtToHiido statisAPI is null, wait initHiidoSdk continue to report");
                // hiido未初始化时先暂存，初始化后再补报
                if (0 == saveJiGuangWakeReporWakeType) {
                    saveJiGuangWakeReportUid = uid;
                    saveJiGuangWakeReporWakeType = wakeType;
                }
                return;
            }

            // Also takes the class lock on top of the instance lock already held, so the send and
            // the flag update happen together and the event goes out at most once.
            synchronized (PushReporter.class) {
                if (false == isReportedJiGuangWake) {
                    PushLog.inst()
                            .log("PushReporter.reportJiGuangWakeSucEvtToHiido start to upload to hiido, wakeType:"
                                    + CommonHelper
                                    .jiGuangWakeType2WakeName(wakeType));
                    // The wake type is turned into its name by CommonHelper and sent as the
                    // success remarks.
                    statisAPI.reportSuccess(uid,
                            "JiGuangEffectiveAwakeEvt", "200",
                            0L, CommonHelper.jiGuangWakeType2WakeName(wakeType));
                    // 置为0，防止重复上报
                    saveJiGuangWakeReporWakeType = 0;
                    isReportedJiGuangWake = true;
                } else {
                    PushLog.inst()
                            .log("PushReporter.reportJiGuangWakeSucEvtToHiido has reported to hiido, wakeType:"
                                    + CommonHelper
                                    .jiGuangWakeType2WakeName(wakeType));
                }
            }
        } catch (Exception e) {
            PushLog.inst().log(
                    "PushReporter.reportJiGuangWakeSucEvtToHiido exception:"
                            + e);
        }
    }

    public void reportThirdTokenEventToHiido(String eventId, String remarks) {
        PushLog.inst().log(
                "PushReporter.reportThirdTokenEventToHiido eid:" + eventId
                        + " reason:" + remarks);
        if (statisAPI != null) {
            // The event id is fixed, the given eventId is sent as the label, remarks go under
            // reportReason, and the uid is the current account from PushMgr.
            EventProperty entity = new EventProperty();
            final String key1 = "reportReason";
            entity.put(key1, remarks);
            statisAPI.reportTimesEvent(PushMgr.getInstace().getAccount(),
                    "reportThirdPartyTokenEvent", eventId, entity);
        }
    }

    // 上报A/B测试数据到hiido服务器
    public void reportABTestEventToHiido(String key, String value) {
        // The key becomes the event name and the value goes into bak1, with bak2 and bak3 left
        // empty.
        getInstance().reportEvent(key, value);
    }

    public synchronized void reportEvent(final String event, final String bak1) {
        // Fills the missing bak2 and bak3 with empty strings.
        reportEvent(event, bak1, "", "");
    }

    public synchronized void reportEvent(final String event, final String bak1,
                                         final String bak2) {
        // Fills the missing bak3 with an empty string.
        reportEvent(event, bak1, bak2, "");
    }

    public synchronized void reportEvent(final String event, final String bak1,
                                         final String bak2, final String bak3) {
        // Only the scheduling runs under the lock and inside the try; the parameters are built and
        // sent later on PushThreadPool, so errors there are not caught here.
        try {
            if (statisAPI != null) {
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        StatisContent params = new StatisContent();
                        params.put("event", event);
                        // App key, version and network type are read when the task runs, through
                        // mContext, which init must have set.
                        params.put("business_app",
                                AppPackageUtil.getAppKey(mContext));
                        params.put("business_appver",
                                AppPackageUtil.getAppVersion(mContext));
                        params.put("net", NetUtil.getNetWorkType(mContext));
                        params.put("rom",
                                RomUtils.getRomInfo().display());
                        params.put("bak1", bak1);
                        params.put("bak2", bak2);
                        params.put("bak3", bak3);
                        statisAPI.reportStatisticContent(
                                "pushevent",
                                params, true, true);
                        PushLog.inst().log("PushReporter.reportEvent:" + params);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "reportEvent exception:" + e);
        }
    }

    /**
     * 上报前后台逻辑
     *
     * @param isToBack    上报前台还是后台
     * @param sessionId
     * @param subsessionId
     * @param fromState
     * @param toState
     * @param isHeartbeat
     */
    public synchronized void reportAliveEvent(final boolean isToBack,
                                              final String sessionId, final String subsessionId, final int fromState,
                                              final int toState, final boolean isHeartbeat) {
        // Does nothing while statisAPI is null; otherwise the report is built and sent on
        // PushThreadPool after the call returns.
        if (statisAPI != null) {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushLog.inst().log("PushReporter- reportAliveEvent: isToBack="
                            + isToBack + ",\n" + "sid=" + sessionId + ",\n"
                            + "subsid=" + subsessionId + ",\n" + "fsate=" + fromState
                            + ",\n" + "tstate=" + toState + ",\n" + "isHeartbeat="
                            + isHeartbeat);
                    StatisContent params = new StatisContent();
                    // isToBack chooses between the background and front event names.
                    params.put("event",
                            isToBack ? "reportAppBackgroupTime"
                                    : "reportAppFrontTime");
                    params.put("business_app",
                            AppPackageUtil.getAppKey(mContext));
                    params.put("business_appver",
                            AppPackageUtil.getAppVersion(mContext));
                    params.put("sessionid", sessionId);
                    params.put("subsessionid", subsessionId);
                    params.put("from_state", fromState);
                    params.put("to_state", toState);
                    // report_type is 1 for a heartbeat and 0 for a state change.
                    params.put("report_type", isHeartbeat ? 1 : 0);
                    // bak1 holds the time in milliseconds when the task runs, not when the call
                    // was made.
                    params.put("bak1", System.currentTimeMillis());
                    statisAPI.reportStatisticContent("yypushservice",
                            params, true, true);
                }
            });
        }
    }

    /**
     * 上报拉取外层消息情况
     */
    public void reportFetchOutlieMsgEventToHiido(String eventId, String awakeEvt,
                                                 Map<String, String> itemMap) {
        // itemMap must not be null: it is printed before the statisAPI check.
        PushLog.inst().log(
                "PushReporter.reportFetchOutlieMsgEventToHiido, label:"
                        + awakeEvt + ", eid:" + eventId + ", property:" + itemMap.toString());
        if (statisAPI != null) {
            EventProperty entity = new EventProperty();
            // Each entry of itemMap is copied into the event properties with its key unchanged.
            for (Map.Entry<String, String> entry : itemMap.entrySet()) {
                entity.put(entry.getKey(), entry.getValue());
            }
            statisAPI.reportTimesEvent(PushMgr.getInstace().getAccount(), eventId, awakeEvt, entity);
        }
    }

    /**
     * Reports one shown notification. If statisAPI is missing, it runs init on the pool and calls
     * itself again there, so the report is sent later on that thread.
     */
    private void handleUploadNotificationShowReport(final Context context, final String channelType, final long msgId,
                                                    final long pushId, final boolean unreadFlag) {
        try {
            // A message with both ids 0 cannot be identified, so nothing is reported.
            if (0 == pushId && 0 == msgId) {
                PushLog.inst().log("PushReporter- uploadNotificationShowReport: pushid&msgid is 0");
                return;
            }
            // statisAPI未初始化时，先在线程池中初始化再重试
            if (statisAPI == null) {
                PushLog.inst().log("PushReporter.uploadNotificationShowReport lazy msgid:" + msgId);
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // init runs before the retry so that statisAPI can exist when the handler
                        // checks it again.
                        init(context);
                        handleUploadNotificationShowReport(context, channelType, msgId, pushId, unreadFlag);
                    }
                });
            } else {
                PushLog.inst().log("PushReporter.uploadNotificationShowReport msgid:" + msgId);
                // The ids and unread flag are sent as strings under msgid, pushid and unread, with
                // channelType as the label.
                EventProperty entity = new EventProperty();
                entity.put("msgid", String.valueOf(msgId));
                entity.put("pushid", String.valueOf(pushId));
                entity.put("unread", String.valueOf(unreadFlag));
                reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushNotificationShowed",
                        channelType, entity);
            }
        } catch (Throwable t) {
            // Throwable is caught so that a reporting failure never reaches the notification code
            // that called this.
            PushLog.inst().log("PushReporter- uploadNotificationShowReport exception:" + t);
        }
    }

    /**
     * 上报通知栏通知展示事件
     */
    public int uploadNotificationShowReport(Context context,
                                            String channelType, long msgId, long pushId, boolean unreadFlag) {
        PushLog.inst().log("PushReporter- uploadNotificationShowReport channelType:"
                + channelType + ", msgID:" + msgId + ", pushId:" + pushId + ", unreadFlag " + unreadFlag);
        handleUploadNotificationShowReport(context, channelType, msgId, pushId, unreadFlag);
        // Always returns 0, even when nothing was sent or the report was only scheduled.
        return 0;
    }

    private int handleUploadClickEvtToHiido(final Context ctx, final String channelType, final long msgId,
                                            final long pushId, final boolean isUnreadMsg) {
        // Returns 1 when both ids are 0, so nothing is reported.
        if (0 == pushId && 0 == msgId) {
            return 1;
        }
        try {
            if (statisAPI == null) {
                PushLog.inst().log("PushReporter.uploadClickEvtToHiido lazy msgid:" + msgId);
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same lazy path as the show report: init on the pool, then the same
                        // arguments are retried there.
                        init(ctx);
                        handleUploadClickEvtToHiido(ctx, channelType, msgId, pushId, isUnreadMsg);
                    }
                });
            } else {
                PushLog.inst().log("PushReporter.uploadClickEvtToHiido msgid:" + msgId);
                EventProperty entity = new EventProperty();
                entity.put("msgid", String.valueOf(msgId));
                entity.put("pushid", String.valueOf(pushId));
                entity.put("unread", String.valueOf(isUnreadMsg));
                reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushNotificationClicked",
                        channelType, entity);
            }
            // 0 means the report was sent or scheduled, not that Hiido received it; 1 is returned
            // only for the zero ids or a thrown error.
            return 0;
        } catch (Throwable t) {
            Log.e(TAG, "uploadClickEvtToHiido: ", t);
            return 1;
        }
    }

    /**
     * 上报通知栏通知点击事件
     */
    public int uploadClickEvtToHiido(Context context, String channelType, long msgId,
                                     long pushId, boolean unreadFlag) {
        PushLog.inst().log("PushReporter.uploadClickEvtToHiido msgid:" + msgId + ", pushid:" + pushId
                + ", channelType:" + channelType);
        // statisAPI未初始化时会先初始化再上报
        return handleUploadClickEvtToHiido(context, channelType, msgId, pushId, unreadFlag);
    }

    /**
     * 内部用
     */
    static class InnerNode {
        /**
         * An immutable record of one notification event; equals and hashCode cover all five
         * fields, so two nodes match only when event, channel, both ids and unread flag are all
         * equal.
         */
        final String event;
        final String channelType;
        final long msgId;
        final long pushId;
        final boolean isUnreadMsg;

        public InnerNode(String event, String channelType,
                         long msgId, long pushId, boolean isUnreadMsg) {
            this.event = event;
            this.channelType = channelType;
            this.msgId = msgId;
            this.pushId = pushId;
            this.isUnreadMsg = isUnreadMsg;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses exact class comparison rather than instanceof, so a subclass instance never
            // equals an InnerNode.
            if (o == null || getClass() != o.getClass()) return false;

            InnerNode innerNode = (InnerNode) o;

            if (msgId != innerNode.msgId) return false;
            if (pushId != innerNode.pushId) return false;
            if (isUnreadMsg != innerNode.isUnreadMsg) return false;
            // Null-aware comparison: two null events match, and a null against a non-null event
            // does not.
            if (event != null ? !event.equals(innerNode.event) : innerNode.event != null)
                return false;
            return !(channelType != null ? !channelType.equals(innerNode.channelType) : innerNode.channelType != null);
        }

        @Override
        public int hashCode() {
            // Combines each field with the usual multiply-by-31 scheme, using 0 for null strings,
            // so it agrees with equals.
            int result = event != null ? event.hashCode() : 0;
            result = 31 * result + (channelType != null ? channelType.hashCode() : 0);
            // Folds the 64-bit id into an int by XOR-ing its high 32 bits onto its low 32 bits;
            // for example, msgId 4294967297 (2^32 + 1) gives 1 ^ 1 = 0.
            result = 31 * result + (int) (msgId ^ (msgId >>> 32));
            result = 31 * result + (int) (pushId ^ (pushId >>> 32));
            // The unread flag adds 1 when true and 0 when false.
            result = 31 * result + (isUnreadMsg ? 1 : 0);
            return result;
        }
    }
}
