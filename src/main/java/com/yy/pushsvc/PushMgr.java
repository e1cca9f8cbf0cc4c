/*
 * Runs the client side of the push SDK as a lazily created singleton. It sets up logging and
 * reporting, registers the push SDKs the device supports, then starts and binds PushService and
 * talks to it through the IPushSvc binder. Control passes from init to initAllPush, which works
 * out which process it is in and, in most processes, runs a background task. That task registers
 * GeTui, JiGuang and at most one vendor push, then arms delayed checks. Those checks, or a direct
 * call when no vendor path ran, lead to initYYPush, which loads the tickets, sets mInit and starts
 * and binds the service. Tokens, tickets, flags and the binder are instance fields written from
 * timer, pool and binder threads, and many are volatile.
 */
package com.yy.pushsvc;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import anet.channel.util.AppLifecycle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.DownloadProvider;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.IUserLoggerInterface;
import com.meizu.cloud.pushsdk.PushManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yy.config.AppConfigHolder;
import com.yy.config.OptionConfig;
import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.facknotification.FackManager;
import com.yy.pushsvc.facknotification.FakeNotificationConfig;
import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.keeplive.activity.KeepAliveActivity;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.receiver.PushScreenChangedReceiver;
import com.yy.pushsvc.receiver.ThirdpartyPushTokenReceiver;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenState;
import com.yy.pushsvc.report.ReportToServerByHttp;
import com.yy.pushsvc.report.TokenRegisterState;
import com.yy.pushsvc.services.PushGTIntentService;
import com.yy.pushsvc.services.outline.FetchOutlineMsgLocalService;
import com.yy.pushsvc.services.outline.FetchOutlineMsgService;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.thirdparty.PushOppoRegisterCallBack;
import com.yy.pushsvc.thirdparty.PushUmengNotificationHandler;
import com.yy.pushsvc.thirdparty.PushUmengPushReceiver;
import com.yy.pushsvc.thirdparty.PushUmengRegisterCallBack;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.AppStateTracker;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class PushMgr {

    private static final String TAG = "PushMgr";
    /**
     * Created on the first getInstace call and then shared by every caller in the process, so its
     * fields act as process-wide state.
     */
    private static PushMgr mIntance = null;
    /**
     * Read from AppPackageUtil.getAppKey during init. It goes into the start intent as AppID only
     * when non-zero, and into every remote register, deregister, bind and unbind call.
     */
    private volatile static int mAppKey = 0;
    /**
     * One of two sentinels that getYYTokenFromDbInMainProc returns instead of null. When no token
     * can be read, callers get one of these strings and never null.
     */
    private static final String HAS_NO_YY_TOKEN = "db has no yyToken";
    private static final String DB_HELPER_IS_NULL = "mDBHelper is null";

    // Base time of day for the daily job; randomized on each scheduling
    private static int schedulerHour = 20;
    /**
     * setJobSchedulerTime keeps this within 0..59. calculateSchedulerDelay overwrites both base
     * fields with the randomized time it picks.
     */
    private static int schedulerMinute = 10;
    // Delay in seconds before registering the umeng sdk in the main process
    private static int delayUmengRegister = 5;
    /**
     * Built only in the Huawei branch of registerThirdPartyPush. getTokenSync reads it and
     * reconnects it when it is not connected.
     */
    private volatile HuaweiApiClient client;

    /**
     * The first call creates the singleton and warms up PushLog on a pool thread, so the logger's
     * setup does not run on the caller's thread. Later calls return the cached instance.
     */
    public static PushMgr getInstace() {
        if (mIntance == null) {
            mIntance = new PushMgr();
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushLog.inst();
                }
            });
        }
        return mIntance;
    }

    /**
     * Only the first context given here is kept. init later replaces mContext with the application
     * context whatever was set here.
     */
    public void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Returns true when the current pid is listed among the running processes under a name equal
     * to the package name, meaning the app's default process. Any throwable, including one raised
     * while iterating a null list, is logged and gives false. initYYPush handles false the same
     * way as a non-default process: it starts the service and then binds.
     */
    private boolean shouldInit(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = null;

            if (am != null)
                processInfos = am.getRunningAppProcesses();

            String myProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();

            for (ActivityManager.RunningAppProcessInfo info : processInfos)
                if (info.pid == myPid && myProcessName.equals(info.processName))
                    return true;

            return false;
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.shouldInit error: " + StringUtil.exception2String(e));

            return false;
        }
    }

    /**
     * A null config is ignored, and AppConfigHolder keeps what it already holds.
     */
    public void setOptionConfig(OptionConfig config) {
        if (config == null)
            return;

        AppConfigHolder.getInstance().setOptionConfig(config);
    }

    /**
     * Uses a 4194304-byte (4 MiB) per-file limit and a 104857600-byte (100 MiB) total limit.
     */
    public void setPushLogDir(String path, boolean isEncrypt) {

        setPushLogDir(path, isEncrypt, 4194304, 104857600L);
    }

    /**
     * A null path leaves all four settings unchanged. A size or totalSize of zero falls back to
     * the same defaults as the two-argument overload. init reads these values once, when it builds
     * PushFileHelper's log config.
     */
    public void setPushLogDir(String path, boolean isEncrypt, int size, long totalSize) {
        if (path == null)
            return;

        AppConfigHolder.getInstance().setLogPath(path);
        // Stored as 1 or 0. init later joins it as the first field of the '|'-separated log config
        // string.
        AppConfigHolder.getInstance().setLogEncrypt(isEncrypt ? 1 : 0);
        AppConfigHolder.getInstance().setLogFileSize(size == 0 ? 4194304 : size);
        AppConfigHolder.getInstance().setLogTotalSize(totalSize == 0 ? 104857600L : totalSize);
    }

    /**
     * One-shot watchdog armed after a vendor push registration. When it fires and YY init has not
     * happened, there are three outcomes. Without network it re-arms itself. Without a vendor
     * token it retries Umeng registration, unless Umeng is switched off on an OPPO-capable device,
     * then broadcasts the token-receiver action and stops without initializing. With a vendor
     * token it retries Umeng if needed and calls initYYPush. So on this path the service is
     * started only once a vendor token is present.
     */
    private void checkThirdPartyPushInitFinishedLater() {
        if (mInit) {
            PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater already init");
            return;
        }
        // Each call uses a fresh Timer. The task cancels it as its first step, so the timer thread
        // ends after this single run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Thread.currentThread().setName("YY_Push_ChkPush");
                timer.cancel();
                if (mInit) {
                    // Logged only. Once mInit is set, a missing Umeng token no longer triggers a
                    // retry here.
                    if (mThirdTokenForNonSys == null)
                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get umeng token timeout!");
                    PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run already init");
                    return;
                }
                try {
                    if (!NetUtil.isNetworkAvailable(mContext)) {
                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, net is disable, check later");
                        // Re-arms with a new timer, so while the network is down the check repeats
                        // after each delay until the network returns or mInit becomes true.
                        checkThirdPartyPushInitFinishedLater();
                        return;
                    }
                    PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get thirdparty token timeout!");
                    if (mThirdPartyToken == null) {
                        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get thirdparty token timeout!");
                        if (mThirdTokenForNonSys == null) {
                            // On a device that supports OPPO push, the 'umeng' channel switch read
                            // from the DB can veto the Umeng retry. On any other device Umeng is
                            // retried here.
                            if (AppPackageUtil.isSupportOpush(mContext) && AppPackageUtil.getChannelSwitch("umeng", mDBHelper).equals("off")) {
                                PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, channelSwitch is off, dont register umeng!");
                            } else {
                                PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get umeng token timeout, call the registerUmengSdk again!");
                                PushAgent mPushAgent = PushAgent.getInstance(mContext);
                                mPushAgent.register(new PushUmengRegisterCallBack(mContext));
                            }
                        }
                        // Ask the token receiver to fetch the third party token again
                        Intent intent = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                        // Limiting the broadcast to this app's package keeps it inside the app.
                        // registerBroadcastReceiver registers ThirdpartyPushTokenReceiver for this
                        // action.
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);
                        // Stops without calling initYYPush, and no new timer is armed on this
                        // path.
                        return;
                    }
                    // A vendor token exists here, but a missing Umeng token is still retried once
                    // before init goes ahead.
                    if (mThirdTokenForNonSys == null) {
                        if (AppPackageUtil.isSupportOpush(mContext) && AppPackageUtil.getChannelSwitch("umeng", mDBHelper).equals("off")) {
                            PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, channelSwitch is off, dont register umeng!");
                        } else {
                            PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get umeng token timeout, call the registerUmengSdk again!");
                            PushAgent mPushAgent = PushAgent.getInstance(mContext);
                            mPushAgent.register(new PushUmengRegisterCallBack(mContext));
                        }
                    }
                    PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, get thirdparty and umeng token success, begin initYYPush!");
                    // Reached only when a vendor token is present. Because mPushType holds a
                    // vendor name at this point, doStartService forwards that token to the
                    // service.
                    initYYPush();
                } catch (Throwable e) {
                    PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater in run, error: " + StringUtil.exception2String(e));
                }
            }
        };
        // The delay is the larger of 5000 ms and mThirdPartyPushRegisterTimeout. Each vendor
        // branch of registerThirdPartyPush sets the timeout to 18000 before arming, so from there
        // the check fires after 18 s.
        long delay = 5000;
        if (mThirdPartyPushRegisterTimeout > 5000) {
            delay = mThirdPartyPushRegisterTimeout;
        }
        PushLog.inst().log("PushMgr.checkThirdPartyPushInitFinishedLater register timeout=" + delay);
        timer.schedule(task, delay);
    }

    /**
     * Watchdog for devices with no vendor push, where Umeng is the main channel. Unlike the vendor
     * watchdog, it does not re-arm when the network is down; it simply stops, so initYYPush is not
     * triggered from here in that case. With network, it retries Umeng and arms checkUmengToken if
     * the Umeng token is still missing, then calls initYYPush whether or not a token has arrived.
     */
    private void checkUmengPushInitFinishedLater() {
        if (mInit) {
            PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater already init");
            return;
        }
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Thread.currentThread().setName("YY_Push_ChkuPush");
                timer.cancel();
                if (mInit) {
                    PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run already init");
                    return;
                }
                try {
                    if (!NetUtil.isNetworkAvailable(mContext)) {
                        return;
                    }
                    // The token bytes are decoded with the platform default charset only for this
                    // log line. The literal "null" is logged when there is no token.
                    PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run, mThirdTokenForNonSys = " + new String(mThirdTokenForNonSys == null ? "null".getBytes() : mThirdTokenForNonSys));
                    if (mThirdTokenForNonSys == null) {
                        PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run, get umeng token timeout, begin to registerUmengSdk again!");
                        PushAgent mPushAgent = PushAgent.getInstance(mContext);
                        mPushAgent.register(new PushUmengRegisterCallBack(mContext));
                        checkUmengToken();
                    }
                    initYYPush();
                } catch (Throwable e) {
                    PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater in run, error: " + StringUtil.exception2String(e));
                }
            }
        };
        long delay = 5000;
        if (mThirdPartyPushRegisterTimeout > 5000) {
            delay = mThirdPartyPushRegisterTimeout;
        }
        PushLog.inst().log("PushMgr.checkUmengPushInitFinishedLater register timeout=" + delay);
        timer.schedule(task, delay);
    }

    /**
     * Final Umeng retry. After the same max(5000, timeout) delay, it registers with Umeng again if
     * no token has arrived. It neither calls initYYPush nor re-arms, and it does not look at
     * mInit.
     */
    private void checkUmengToken() {
        long delay = 5000;
        if (mThirdPartyPushRegisterTimeout > 5000) {
            delay = mThirdPartyPushRegisterTimeout;
        }
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Thread.currentThread().setName("YY_Push_UToken");
                timer.cancel();
                if (mThirdTokenForNonSys == null) {
                    PushAgent mPushAgent = PushAgent.getInstance(mContext);
                    mPushAgent.register(new PushUmengRegisterCallBack(mContext));
                } else {
                    PushLog.inst().log("PushMgr.checkUmengToken, umengtoken is not null");
                }
            }
        };
        timer.schedule(task, delay);
    }

    /**
     * Takes effect only for watchdogs armed afterwards. Vendor branches overwrite it with 18000,
     * so a caller's value matters on the Umeng-only path, and only when it is above 5000 ms.
     */
    public void setThirdPartyPushRegisterTimeout(long timeout) {
        mThirdPartyPushRegisterTimeout = timeout;
    }

    /**
     * Picks at most one vendor push by testing support in a fixed order: Xiaomi, HMS, OPPO (unless
     * its switch is off), Meizu, then vivo. Otherwise it falls back to Umeng plus whichever of
     * GeTui and JiGuang were enabled earlier. The expected token sources go to
     * TokenRegisterState.doStateCheck, and a cached JiGuang ID is reported. It returns true
     * whenever the manufacturer is known, which leaves initYYPush to the timers armed here. False
     * comes from a null context or a null manufacturer, and makes initAllPush call initYYPush
     * directly.
     */
    private boolean registerThirdPartyPush() {
        if (mContext == null) {
            PushLog.inst().log("PushMgr.registerThirdPartyPush context is null");
            return false;
        }
        if (Build.MANUFACTURER != null) {
            // Names of the token sources expected on this device, handed to doStateCheck after the
            // branch.
            Set<String> tokenSet = new HashSet<>();
            if (AppPackageUtil.isSupportMipush(mContext)) {
                PushLog.inst().log("PushMgr.registerThirdPartyPush, register xiaomi push, manufacturer=" + Build.MANUFACTURER);
                // Any value other than the default 'yypush' lets doStartService forward the stored
                // tokens to the service.
                mPushType = "Xiaomi";
                CommonHelper.setPushType(mPushType);
                MiPushClient.registerPush(mContext, AppPackageUtil.getXiaomiAppid(mContext), AppPackageUtil.getXiaomiAppkey(mContext));
                PushReporter.getInstance().reportReturnCodeToMetrics("Mitokenstate", "MiTokenReqCnt");
                PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterXiaomiPush", null);
                mThirdPartyPushRegisterTimeout = 18000;
                checkThirdPartyPushInitFinishedLater();
                tokenSet.add("Xiaomi");
                tokenSet.add("Umeng");
            } else if (AppPackageUtil.isSupportHms(mContext)) {
                PushLog.inst().log("PushMgr.registerThirdPartyPush register huawei push, manufacturer=" + Build.MANUFACTURER);
                mPushType = "HUAWEI";
                CommonHelper.setPushType(mPushType);
                // The callbacks run once the client connects or fails. onConnected fetches the
                // token through getTokenSync. The failure and suspension callbacks only report to
                // Hiido, along with the current account and YY token.
                client = new HuaweiApiClient.Builder(mContext)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected() {
                                PushLog.inst().log("PushMgr.registerThirdPartyPush HuaweiApiClient \u8fde\u63a5\u6210\u529f");
                                try {
                                    getTokenSync();
                                } catch (Throwable e) {
                                    PushLog.inst().log("PushMgr.registerThirdPartyPush Throwable:" + e);
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int reason) {
                                PushLog.inst().log("PushMgr.registerThirdPartyPush HuaweiApiClient \u8fde\u63a5\u65ad\u5f00");
                                PushReporter.getInstance().newReportFailEvtToHiido(getAccount(), "HuaweiTokenResEventId", String.valueOf(reason), "HuaweiApiClient \u8fde\u63a5\u65ad\u5f00", getToken());
                            }
                        }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                PushLog.inst().log("PushMgr.registerThirdPartyPush HuaweiApiClient\u8fde\u63a5\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + result.getErrorCode());
                                PushReporter.getInstance().newReportFailEvtToHiido(getAccount(), "HuaweiTokenResEventId", "401", "HuaweiApiClient\u8fde\u63a5\u5931\u8d25\uff0c\u9519\u8bef\u7801:" + result.getErrorCode(), getToken());
                            }
                        }).build();
                // The HMS token is stored by getTokenSync from the onConnected callback, not by
                // this call.
                client.connect();
                PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterHuaweiPush", null);
                PushReporter.getInstance().reportReturnCodeToMetrics("Hwtokenstate", "HwTokenReqCnt");
                mThirdPartyPushRegisterTimeout = 18000;
                checkThirdPartyPushInitFinishedLater();
                tokenSet.add("HUAWEI");
                tokenSet.add("Umeng");
            } else if (AppPackageUtil.isSupportOpush(mContext) && !AppPackageUtil.getChannelSwitch("oppo", mDBHelper).equals("off")) {
                PushLog.inst().log("PushMgr.registerThirdPartyPush register oppo push, manufacturer=" + Build.MANUFACTURER);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterOppoPush", null);
                PushReporter.getInstance().reportReturnCodeToMetrics("Oppotokenstate", "OppoTokenReqCnt");
                // registerOPushSdk catches and reports its own failures, so this branch continues
                // either way. The OPPO token arrives later through PushOppoRegisterCallBack.
                registerOPushSdk(mContext);
                mPushType = "OPPO";
                CommonHelper.setPushType(mPushType);
                mThirdPartyPushRegisterTimeout = 18000;
                checkThirdPartyPushInitFinishedLater();
                // Umeng is expected only when its switch is not 'off', matching the watchdog,
                // which skips the Umeng retry under the same switch.
                if (!AppPackageUtil.getChannelSwitch("umeng", mDBHelper).equals("off")) {
                    tokenSet.add("Umeng");
                }
                tokenSet.add("OPPO");
            } else if (AppPackageUtil.isSupportMeizuPush(mContext)) {
                PushLog.inst().log("PushMgr.registerThirdPartyPush register meizu push, manufacture=" + Build.MANUFACTURER);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterMeizuPush", null);
                PushReporter.getInstance().reportReturnCodeToMetrics("Meizutokenstate", "MeizuTokenReqCnt");
                PushManager.enableCacheRequest(mContext, false);
                PushManager.register(mContext, AppPackageUtil.getMeizuPushAppId(mContext), AppPackageUtil.getMeizuPushAppKey(mContext));
                mPushType = "Meizu";
                CommonHelper.setPushType(mPushType);
                mThirdPartyPushRegisterTimeout = 18000;
                checkThirdPartyPushInitFinishedLater();
                tokenSet.add("Meizu");
                tokenSet.add("Umeng");
            } else if (AppPackageUtil.isSupportVivoPush(mContext)) {
                // The whole vivo branch sits inside a try. A throwable from the vivo SDK is
                // logged, and doStateCheck still runs with whatever names were added before it.
                try {
                    PushLog.inst().log("PushMgr.registerThirdPartyPush register vivo push, manufacture=" + Build.MANUFACTURER);
                    PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterVivoPush", null);
                    PushReporter.getInstance().reportReturnCodeToMetrics("Vivotokenstate", "VivoTokenReqCnt");
                    PushClient.getInstance(mContext).initialize();
                    PushClient.getInstance(mContext).turnOnPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int state) {
                            PushLog.inst().log("PushMgr.registerThirdPartyPush register vivo push, onStateChanged:" + state);
                        }
                    });
                    mPushType = "vivo";
                    CommonHelper.setPushType(mPushType);
                    mThirdPartyPushRegisterTimeout = 18000;
                    checkThirdPartyPushInitFinishedLater();
                    tokenSet.add("vivo");
                    tokenSet.add("Umeng");
                    // A vivo token may already be cached by the vivo sdk, dispatch it right away
                    String vivoToken = PushClient.getInstance(mContext).getRegId();
                    // When an ID is already cached, it is recorded as registered, dispatched, and
                    // stored as the vendor token. It is then sent to the app's callback as 'vivo:'
                    // followed by the ID. With the token stored, the watchdog goes on to
                    // initYYPush.
                    if (!TextUtils.isEmpty(vivoToken)) {
                        TokenRegisterState.getInstance().addRegisterTokenState("vivo", true, null, null, "700");
                        NotificationDispatcher.getInstance().dispatcherToken(mContext, "vivo", vivoToken);
                        mThirdPartyToken = vivoToken.getBytes();
                        String result = "vivo:" + vivoToken;
                        if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                            YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(result);
                            PushReporter.getInstance().newReportSucEvtToHiido(0, "VivoCallbackEvt", null);
                            PushLog.inst().log("PushMgr.registerThirdPartyPush getRegId, call IYYPushTokenCallback.onSuccess, token = " + result);
                        } else {
                            PushReporter.getInstance().newReportFailEvtToHiido(0, "VivoCallbackEvt", "", "", "");
                            PushLog.inst().log("PushMgr.registerThirdPartyPush getRegId, call IYYPushTokenCallback.onSuccess, callback is null");
                        }
                    }
                } catch (Throwable e) {
                    PushLog.inst().log("PushMgr.registerThirdPartyPush register vivo push Throwable:" + e);
                }
            } else {
                // No vendor push applies. The Umeng watchdog, which uses the caller's
                // mThirdPartyPushRegisterTimeout, decides when YY init starts.
                PushLog.inst().log("PushMgr.registerThirdPartyPush not use third party push, manufacturer=" + Build.MANUFACTURER + ", before checkUmengPushInitFinishedLater, mThirdTokenForNonSys = " + new String(mThirdTokenForNonSys == null ? "null".getBytes() : mThirdTokenForNonSys));
                checkUmengPushInitFinishedLater();
                // registerGetuiSdk and the JiGuang block of initAllPush set these flags before
                // this method runs, so the order of those calls matters.
                if (isRegisterGetuiPush) {
                    tokenSet.add("GeTui");
                }
                if (isRegisterJiGuangPush) {
                    tokenSet.add("JiGuang");
                }
                tokenSet.add("Umeng");
            }

            // Called once per registration pass with the sources expected for this device.
            TokenRegisterState.getInstance().doStateCheck(tokenSet);
            // JiGuang is checked on every device with a known manufacturer, separately from the
            // vendor choice above.
            if (isRegisterJiGuangPush) {
                String registrationID = JPushInterface.getRegistrationID(mContext);
                // A non-empty ID is sent to the callback as 'jpush:' followed by the ID, recorded
                // and dispatched. An empty one is recorded as a failed registration and nothing is
                // dispatched.
                if (!TextUtils.isEmpty(registrationID)) {
                    String result = "jpush:" + registrationID;
                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(result);
                        PushReporter.getInstance().newReportSucEvtToHiido(0, "JiGuangCallbackEvt", null);
                        PushLog.inst().log("PushMgr.registerThirdPartyPush, call IYYPushTokenCallback.onSuccess, token = " + result);
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(0, "JiGuangCallbackEvt", "", "", "");
                        PushLog.inst().log("PushMgr.registerThirdPartyPush, call IYYPushTokenCallback.onSuccess, callback is null");
                    }
                    TokenRegisterState.getInstance().addRegisterTokenState("JiGuang", true, null, null, "1000");
                    NotificationDispatcher.getInstance().dispatcherToken(mContext, "JiGuang", registrationID);
                } else {
                    TokenRegisterState.getInstance().addRegisterTokenState("JiGuang", false, null, "getRegistrationID is empty", "1010");
                    PushLog.inst().log("PushMgr.registerThirdPartyPush getRegistrationID:" + registrationID);
                }
            }
            return true;
        }
        PushLog.inst().log("PushMgr.registerThirdPartyPush not use third party push, manufacturer is null");
        return false;
    }

    // Sets the umeng notification click handler ahead of the full init
    public void preInit(final Context context) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                PushUmengNotificationHandler messageHandler = new PushUmengNotificationHandler();
                PushAgent.getInstance(context).setNotificationClickHandler(messageHandler);
            }
        });
    }

    /**
     * Entry point. On a first call it configures logging, the context, the app key and the DB, and
     * wraps the caller's callback for YYPushToken. It also clears mDestroyOnExit and creates the
     * notification channel, then hands off to initAllPush. mPushMgrInit is set only near the end
     * of initAllPush's background task, so the first guard stops calls made after setup has
     * finished. The wrapper calls the callback directly, so the callback must not be null.
     * Throwables are logged and not rethrown.
     */
    public void init(Context context, final YYPushToken.IYYPushTokenCallback callback, final String appVer) {
        try {
            if (mPushMgrInit) {
                PushLog.inst().log("PushMgr.init already Init");
                return;
            }
            if (!mInit) {
                // PushFileHelper receives the log settings as one
                // 'encrypt|path|fileSize|totalSize' string, for example 0|<path>|4194304|104857600
                // with the default sizes.
                PushFileHelper.instance().init(context).setLogConfig(AppConfigHolder.getInstance().getLogEncrypt() + "|" + AppConfigHolder.getInstance().getLogPath() + "|" + AppConfigHolder.getInstance().getLogFileSize() + "|" + AppConfigHolder.getInstance().getLogTotalSize());
                // The test flag and the debug-data cleanup run on a pool thread, so they may
                // finish after init has returned.
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        CommonHelper.setTestFlag(context, AppConfigHolder.getInstance().getOptionConfig().isTestEnv);
                        CommonHelper.clearDebugData(context);
                    }
                });
                CommonHelper.setAppVer(appVer);
                CommonHelper.setPushDelayFlag(context, AppConfigHolder.getInstance().getOptionConfig().pushDelayFlag);
                // From here on, the singleton holds the application context rather than the
                // caller's context.
                mContext = context.getApplicationContext();
                mAppKey = AppPackageUtil.getAppKey(context);
                mDBHelper = PushDBHelper.getInstance(context);
                YYPushToken.getInstance().register(new YYPushToken.IYYPushTokenCallback() {
                    @Override
                    public void onSuccess(String token) {
                        Log.i(TAG, "- IYYPushTokenCallback token:" + token);
                        callback.onSuccess(token);
                    }

                    @Override
                    public void onFailed(YYPushKitErrorCodes errorCode) {
                        callback.onFailed(errorCode);
                    }
                });
                // Cleared before initAllPush, so initYYPush takes its start-and-bind branch once
                // init has run.
                mDestroyOnExit = false;

                // Created before any push SDK is registered, so on API 26+ a channel keyed by the
                // app key already exists.
                createNotificationChannel(context);
                initAllPush(context);
            }  else {
                PushLog.inst().log("PushMgr.init mInit=" + mInit);
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr.init ," + Log.getStackTraceString(throwable));
        } finally {
            Log.d(TAG, "PushMgr.init finish!!");
        }
    }

    /**
     * Startup banner for the log. Outside the main process it is only a short notice, so the HDID,
     * ROM and config details are gathered in the main process alone.
     */
    private String getMainInfo(Context context) {
        if(!AppPackageUtil.isMainProcess(context)) return " is not main process!!";

        return new StringBuffer("----start ver:214.1.749-UDB").append("\n")
                .append("android ver:" + Build.VERSION.SDK_INT).append("\n")
                .append("log path:" + AppConfigHolder.getInstance().getLogPath()).append("\n")
                .append("log encrypt:" + AppConfigHolder.getInstance().getLogEncrypt()).append("\n")
                .append("hdid:" + com.yy.hiidostatis.inner.util.hdid.HdidUtil.getHdid(context)).append("\n")
                .append("pushAppid:" + mAppKey).append("\n")
                .append("romInfo:" + RomUtils.getRomInfo()).append("\n")
                .append("model:" + Build.MODEL).append("\n")
                .append("isTestEnv:" + AppConfigHolder.getInstance().getOptionConfig().isTestEnv).append("\n")
                .append("customSet:" + AppConfigHolder.getInstance().getOptionConfig()).toString();
    }

    /**
     * Splits work by process. The GT service process and the channel service process only register
     * Umeng and return. The main process also schedules Umeng registration on the main looper
     * after delayUmengRegister seconds. Every other process, the main one included, then runs the
     * rest on a pool thread, ending with vendor registration or a direct initYYPush.
     */
    private void initAllPush(final Context context) {
        PushLog.inst().log("PushMgr.initAllPush, android version = " + Build.VERSION.SDK_INT);

        if (AppPackageUtil.isGtServiceProcess(context)) {
            registerUmengSdk(context);
            return;
        }

        if (AppPackageUtil.isChannelServiceProcess(context)) {
            Log.e(TAG, "init: channel process register umengsdk.");
            registerUmengSdk(context);
            return;
        }

        if (AppPackageUtil.isMainProcess(context)) {

            // registerUmengSdk runs on the UI thread after the delay (5 s by default). The pool
            // task below starts immediately and does not wait for it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushLog.inst().log("PushMgr.asyncinitAllPush is main process, begin to register umeng push sdk");
                    registerUmengSdk(context);
                }
            }, delayUmengRegister * 1000L);
        }

        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CommonHelper.setUseIpv6(context, AppConfigHolder.getInstance().getOptionConfig().useIpv6);
                    AppPackageUtil.init(context);

                    // Built here, after AppPackageUtil.init, because the banner reads app key and
                    // ROM details.
                    String mainInfo = getMainInfo(context);
                    PushLog.inst().log("PushMgr.init, begin register push.\n" + mainInfo);
                    Log.i(TAG, "PushMgr.init, begin register push.\n" + mainInfo);
                    PushReporter.getInstance().init(context);
                    appStateTracker(context);
                    TemplateManager.getInstance().init(context);


                    setupFetchOutlineMsg(context);
                    // Must stay ahead of registerThirdPartyPush, which reads isRegisterGetuiPush
                    // to decide whether a GeTui token is expected.
                    registerGetuiSdk(context, mDBHelper);
                    // JiGuang is started only when an app key is configured, and its service
                    // components are switched to match. Without a key they are explicitly
                    // disabled.
                    if (AppPackageUtil.getJiGuangAppKey(context) != null) {
                        isRegisterJiGuangPush = true;
                        PushLog.inst().log("PushMgr.initAllPush init JiGuang push sdk");
                        toggleJpushComponent(context, true);
                        JPushInterface.init(context);
                        if ("214.1.749-UDB".contains("SNAPSHOT")) {
                            JPushInterface.setDebugMode(true);
                        }
                    } else {
                        PushLog.inst().log("PushMgr.initAllPush do not init JiGuang push sdk");
                        toggleJpushComponent(context, false);
                    }
                    // Build.MANUFACTURER can be null, hence the null check. The HMS version is
                    // reported only when the manufacturer is exactly 'HUAWEI'.
                    if(Build.MANUFACTURER != null && Build.MANUFACTURER.equals("HUAWEI")) {
                        uploadHmsVersion(context);
                    }
                    PushTokenState.getInstance().doReportTask(context, mDBHelper);

                    // Each init that gets this far schedules one daily job with a new job id,
                    // taken from mJobId.
                    schedulerJob(context);
                    // Marked as done before receivers and vendor registration run. A throwable in
                    // those later steps therefore still leaves init blocked from running again.
                    mPushMgrInit = true;
                    registerBroadcastReceiver(context);
                    reportPermission(context);
                    PushReporter.getInstance().reportABTestEventToHiido("yypushSupportTemplate", AppConfigHolder.getInstance().getOptionConfig().supportTemplate ? "1" : "0");

                    // When this returns true, initYYPush is left to the timers that
                    // registerThirdPartyPush armed.
                    if (registerThirdPartyPush())
                        return;

                    initYYPush();
                } catch (Throwable throwable) {
                    PushLog.inst().log("PushMgr.initAllPush Throwable:" + Log.getStackTraceString(throwable));
                }
            }
        });
    }

    /**
     * Reports whether offline message fetching is enabled. When the option is on and
     * AppPackageUtil.getSDKVersion() is above 22, it starts FetchOutlineMsgService with its
     * settings as extras, plus FetchOutlineMsgLocalService. Any throwable, including a refused
     * startService, is logged and does not stop initAllPush.
     */
    private void setupFetchOutlineMsg(Context context) {
        try {

            final int sdkVer = AppPackageUtil.getSDKVersion();
            final boolean isEnableFetchOutlineMsg = AppConfigHolder.getInstance().getOptionConfig().enableFetchOutlineMsg;
            String appID = AppPackageUtil.getAppKey(context) + "";
            PushLog.inst().log("PushMgr:" + appID + ".asyncinitAllPush isEnableFetchOutlineMsg:" + isEnableFetchOutlineMsg + ",sysSdkVer:" + sdkVer);

            // Double-brace initialization: an anonymous HashMap subclass whose instance
            // initializer adds the single entry.
            HashMap<String, String> map = new HashMap<String, String>(){
                {
                    put("FetchOutlineMsgEnable", String.valueOf(isEnableFetchOutlineMsg));
                }
            };

            PushReporter.getInstance().reportFetchOutlieMsgEventToHiido("fetchOutlineMsgEnable", appID, map);
            if (isEnableFetchOutlineMsg && sdkVer > 22) {
                Intent fetchOutlineMsgService = new Intent(context, FetchOutlineMsgService.class);
                fetchOutlineMsgService.putExtra("isEnable", isEnableFetchOutlineMsg);
                fetchOutlineMsgService.putExtra("isTestEvn", CommonHelper.getTestFlag(context));
                fetchOutlineMsgService.putExtra("appid", AppPackageUtil.getAppKey(context));
                fetchOutlineMsgService.putExtra("firstDelayTime", AppConfigHolder.getInstance().getOptionConfig().firstDelayTime);
                context.startService(fetchOutlineMsgService);

                Intent fetchOutlineMsgLocalSvr = new Intent(context, FetchOutlineMsgLocalService.class);
                context.startService(fetchOutlineMsgLocalSvr);
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr.asyncinitAllPush Throwable:" + Log.getStackTraceString(throwable));
        }
    }

    // Tells the push service when the app goes to foreground or background
    private void appStateTracker(Context context) {
        // Only the main process tracks app state. The value sent to the service is true for
        // background and false for foreground. Transitions that happen before the service is bound
        // are dropped, not queued.
        if(!AppPackageUtil.isMainProcess(context)) return;

        try {
            AppStateTracker.init(context, null);
            AppStateTracker.track(context, new AppStateTracker.AppStateChangeListener() {
                @Override
                public void appTurnIntoForeground() {
                    PushLog.inst().log("PushMgr,appTurnIntoForeground");
                    try {
                        if (mRemoteService != null) {
                            mRemoteService.updateActivityState(false);
                        }
                    } catch (Throwable throwable) {
                        Log.e(TAG, "appTurnIntoForeground Throwable:" + Log.getStackTraceString(throwable));
                    }
                }

                @Override
                public void appTurnIntoBackGround() {
                    PushLog.inst().log("PushMgr,appTurnIntoBackGround");
                    try {
                        if (mRemoteService != null) {
                            mRemoteService.updateActivityState(true);
                        }
                    } catch (Throwable throwable) {
                        Log.e(TAG, "appTurnIntoBackGround Throwable:" + Log.getStackTraceString(throwable));
                    }
                }
            });
        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr- appStateTracker: " + Log.getStackTraceString(throwable));
        }
    }

    /**
     * Reads whether notifications are enabled and reports it twice: as a plain event, and as a
     * Hiido permission event with the account and brand. It runs on a pool thread, where
     * getAccount queries the DB.
     */
    private void reportPermission(final Context context) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isNotificationEnable = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
                    PushReporter.getInstance().reportEvent("push_init_event", String.valueOf(isNotificationEnable));
                    EventProperty map = new EventProperty();

                    map.put("NotificationPermission", String.valueOf(isNotificationEnable));
                    PushReporter.getInstance().reportPermissionEventToHiido(
                            PushMgr.getInstace().getAccount(), "NotificationPermission",
                            android.os.Build.BRAND, map);
                } catch (Throwable throwable) {
                    Log.e(TAG, "run Throwable:" + Log.getStackTraceString(throwable));
                }
            }
        });
    }

    /**
     * Enabling only moves a component out of the explicitly disabled state back to its manifest
     * default and leaves other states alone. Disabling always sets it disabled. DONT_KILL_APP
     * keeps the running process alive across the change.
     */
    private void toggleJpushComponent(Context context, boolean enabled) {
        Class[] cls = new Class[]{cn.jpush.android.service.PushService.class, DownloadProvider.class};
        PackageManager pm = context.getPackageManager();

        for (Class cl : cls) {
            ComponentName componentName = new ComponentName(context, cl);
            if (enabled) {
                if (pm.getComponentEnabledSetting(componentName) ==
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                            PackageManager.DONT_KILL_APP);
                }
            } else {
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }

    /**
     * Callable from init and from several timers. synchronized only covers posting the task. The
     * mInit check inside the task, on the pool thread, turns later calls into no-ops once one task
     * has set it.
     */
    public synchronized void initYYPush() {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                if (mInit) {
                    PushLog.inst().log("PushMgr.initYYPush already init");
                    return;
                }
                PushLog.inst().log("PushMgr.initYYPush");
                // A ticket longer than 40 bytes goes through StringUtil.hexStringConvert; a
                // 41-byte one is converted, a 40-byte one kept as is. A missing ticket becomes an
                // empty array, so mTicket is non-null after this step.
                byte[] tempTicket = AppPackageUtil.getRegisterTicket(mContext);
                if (tempTicket != null && tempTicket.length > 40) {
                    mTicket = StringUtil.hexStringConvert(tempTicket);
                } else {
                    if (tempTicket == null) {
                        mTicket = "".getBytes();
                    } else {
                        mTicket = tempTicket;
                    }
                }

                byte[] tempAccTicket = AppPackageUtil.getAccountTicket(mContext);
                // Same rule for the account ticket: more than 40 bytes is converted, shorter is
                // kept, and null becomes an empty array.
                if (tempAccTicket != null && tempAccTicket.length > 40) {
                    mAccountTicket = StringUtil.hexStringConvert(tempAccTicket);
                } else {
                    if (tempAccTicket == null) {
                        mAccountTicket = "".getBytes();
                    } else {
                        mAccountTicket = tempAccTicket;
                    }
                }

                // Set before the service is started, so the watchdogs and further initYYPush calls
                // return early from now on.
                mInit = true;

                // The local-push option is saved through CommonHelper as 1 or 0 and reported with
                // the current account.
                int isLocalPush = AppConfigHolder.getInstance().getOptionConfig().enableLocalPush ? 1 : 0;
                CommonHelper.setLocalPushConfig(mContext, isLocalPush);
                PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), "localPushConfig", isLocalPush + "");

                // Start-and-bind runs outside the default process, when shouldInit fails, or when
                // mDestroyOnExit is false. Otherwise the service is only bound. A started service
                // keeps running apart from the binding.
                if (!shouldInit(mContext) || !mDestroyOnExit) {
                    PushLog.inst().log("PushMgr.init start and bindservice");
                    doStartService(mAppKey);
                    doBindService();
                } else {
                    PushLog.inst().log("PushMgr.init bind service");
                    doBindService();
                }
            }
        });
    }

    /**
     * Binds with BIND_AUTO_CREATE, so binding alone creates the service when needed. The action
     * comes from CommonHelper.getPushAction and falls back to the IPushSvc interface name when
     * that is null. The binder arrives later in mRemoteConnection. Until then mRemoteService stays
     * null and the remote-call methods return early.
     */
    private void doBindService() {
        try {
            PushLog.inst().log("PushMgr.doBindService");

            String strAction = CommonHelper.getPushAction(mContext);
            if (strAction == null) {
                strAction = "com.yy.pushsvc.IPushSvc";
            }

            Intent intent = new Intent(mContext, PushService.class);
            intent.setAction(strAction);
            mContext.bindService(intent, mRemoteConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr.doBindService error: " + StringUtil.exception2String(throwable));
        }
    }

    /**
     * Starts PushService with what it needs to register. That is the app key (omitted when 0), the
     * app ticket, any app receivers and the test flag. It also includes the vendor and Umeng
     * tokens when mPushType is not 'yypush'. A null ComponentName from startService is reported
     * over HTTP. Otherwise a check 5 s later reports if the service is not running.
     */
    private void doStartService(int payload) {
        try {
            PushLog.inst().log("PushMgr.doStartService");

            Intent intent = new Intent(mContext, PushService.class);

            if (payload != 0) {
                intent.putExtra("AppID", payload);
            }

            if (mTicket != null) {
                intent.putExtra("AppTicket", mTicket);
            }

            // Added only when non-empty. Receivers added later with addAppReceiver reach the
            // service only on a later start.
            if (mAppReceiverList != null && mAppReceiverList.size() > 0) {
                intent.putExtra("AppReceiverList", mAppReceiverList);
            }

            intent.putExtra("TestFlag", CommonHelper.getTestFlag(mContext));

            // Tokens are forwarded only after a vendor branch has set mPushType. On the Umeng-only
            // path mPushType stays 'yypush', so even a received Umeng token is not sent from here.
            if (mThirdPartyToken != null && !mPushType.equals("yypush")) {
                intent.putExtra("ThirdPartyToken", mThirdPartyToken);
            }

            if (mThirdTokenForNonSys != null && !mPushType.equals("yypush")) {
                intent.putExtra("UmengToken", mThirdTokenForNonSys);
            }

            ComponentName comp = mContext.startService(intent);
            if (comp == null) {
                reportInfoToServerByHttp("doStartService-failed");
            } else {
                // Captured in a final local, so the delayed task uses the context as it was when
                // this was scheduled.
                final Context context = mContext;
                // Check after 5 seconds whether the push service is really running
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        try {
                            Thread.currentThread().setName("YY_Push_StartSvc");
                            timer.cancel();
                            if (context == null) {
                                PushLog.inst().log("PushMgr.doStartService start service, context is null");
                                return;
                            }
                            String package_name = context.getPackageName();
                            // A result of 0 from isSvcRunning counts as not running and triggers
                            // the HTTP report.
                            if (package_name != null && AppPackageUtil.isSvcRunning(context, package_name, "com.yy.pushsvc.PushService") == 0) {
                                PushLog.inst().log("PushMgr.doStartService start service failed");
                                reportInfoToServerByHttp("SvcNotRunningAfter5Sec");
                            } else
                                PushLog.inst().log("PushMgr.doStartService start service success");
                        } catch (Throwable throwable) {
                            PushLog.inst().log("PushMgr.doStartService start service failed: " + StringUtil.exception2String(throwable));
                            return;
                        }
                    }
                };
                timer.schedule(task, 5000);
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr.doStartService start service error: " + StringUtil.exception2String(throwable));
        }
    }

    /**
     * Binder callbacks for PushService. On connect, the raw binder is wrapped as IPushSvc; a null
     * binder leaves mRemoteService unset. On disconnect, mRemoteService is cleared first so remote
     * calls return early meanwhile. The service is then started and bound again.
     */
    private ServiceConnection mRemoteConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service == null) {
                PushLog.inst().log("PushMgr ServiceConnection.onServiceConnected unable to conn to svc");
                return;
            }

            PushLog.inst().log("PushMgr ServiceConnection.onServiceConnected");
            try {
                mRemoteService = IPushSvc.Stub.asInterface(service);
            } catch (Throwable throwable) {
                PushLog.inst().log("PushMgr ServiceConnection.onServiceConnected :" + Log.getStackTraceString(throwable));
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            PushLog.inst().log("PushMgr ServiceConnection.onServiceDisconnected");
            mRemoteService = null;
            doStartService(mAppKey);
            doBindService();
        }
    };


    /**
     * Does nothing until the service is bound, and the caller is not told. It sends the app key
     * and the ticket loaded by initYYPush.
     */
    public void appRegister() {
        PushLog.inst().log("PushMgr.appRegister app register check service:" + (mRemoteService != null));
        if (mRemoteService == null) {
            return;
        }

        try {
            PushLog.inst().log("PushMgr.appRegister pushmgr app registed");
            mRemoteService.appRegister(mAppKey, mTicket);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the service is unbound. Errors from the remote call are only printed.
     */
    public void appDeregister() {
        if (mRemoteService == null) {
            return;
        }

        try {
            mRemoteService.appDeregister(mAppKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the account, stream id and token to the DB before the remote call, so getTiecketInfo
     * returns them even if that call then fails. When the service is unbound it returns false
     * before saving anything. The Umeng token passed along may be null if it has not arrived yet;
     * the vendor token is only logged.
     */
    public boolean appBind(String account, int streamId, String token) {
        TicketInfo ticketInfo = new TicketInfo(account, streamId, token);
        PushLog.inst().log("PushMgr.appBind, acc=" + account);
        if (mRemoteService == null) {
            PushLog.inst().log("PushMgr.appBind mRemoteService == null");
            return false;
        }

        try {
            PushLog.inst().log("PushMgr.appBind ticket.length=" + (mAccountTicket == null ? 0 : mAccountTicket.length) + ", before PushService.appBind mThirdTokenForNonSys = " + new String((mThirdTokenForNonSys == null ? "null".getBytes() : mThirdTokenForNonSys)) + ", mThirdPartyToken = " + new String((mThirdPartyToken == null ? "null".getBytes() : mThirdPartyToken)));
            savePushAccountToPersistence(ticketInfo);
            mRemoteService.appBind(mAppKey, account, token, streamId, mAccountTicket, false, CommonHelper.getAppVer(), mThirdTokenForNonSys, com.yy.hiidostatis.inner.util.hdid.HdidUtil.getHdid(mContext));
            return true;
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.appBind error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Sends the account ticket to the service. The saved account stays in the DB. Returns false
     * when unbound or when the remote call throws.
     */
    public boolean appUnbind(String account) {
        PushLog.inst().log("PushMgr.appUnbind, acc=" + account);
        if (mRemoteService == null) {
            PushLog.inst().log("PushMgr.appUnbind mRemoteService == null");
            return false;
        }

        try {
            PushLog.inst().log("PushMgr.appUnbind ticket.length=" + (mAccountTicket == null ? 0 : mAccountTicket.length));
            mRemoteService.appUnbind(mAppKey, account, mAccountTicket, false);
            return true;
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.appUnbind error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Writes message state 2 to the DB; onMsgOpened writes 4. getDB builds the helper lazily from
     * mContext, so these calls work before init only if setContext was called.
     */
    public void onMsgReceived(long msgId) {
        PushLog.inst().log("PushMgr.onMsgReceived msgID=" + msgId);
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.onMsgReceived mDBHelper == null");
            return;
        }

        try {
            PushLog.inst().log("PushMgr.onMsgReceived, msgid=" + msgId);
            mDBHelper.addMsgState(msgId, 2);
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.onMsgReceived: " + StringUtil.exception2String(e));
        }
    }

    public void onMsgOpened(long msgId) {
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.onMsgOpened mDBHelper == null");
            return;
        }

        try {
            PushLog.inst().log("PushMgr.onMsgOpened, msgid=" + msgId);
            mDBHelper.addMsgState(msgId, 4);
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.onMsgOpened error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * If the DB is unavailable or the query throws, the message counts as valid. Only a definite
     * false from checkMsgValidity rejects it.
     */
    public synchronized boolean checkValidMsgId(long msgId) {
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.checkValidMsgId mDBHelper == null");
            return true;
        }

        try {
            if (!mDBHelper.checkMsgValidity(msgId)) {
                PushLog.inst().log("PushMgr.checkValidMsgId " + msgId + " is not valid");
                return false;
            }

            PushLog.inst().log("PushMgr.checkValidMsgId " + msgId + " is valid");
            return true;
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.checkValidMsgId " + StringUtil.exception2String(e));
            return true;
        }
    }

    /**
     * Wraps the raw body and id in a PushMessage. acked is passed straight to the DB.
     */
    public void recordMsg(byte[] content, long msgId, boolean acked) {
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.recordMsg recordMsg == null");
            return;
        }

        try {
            PushMessage msg = new PushMessage();
            msg.msgID = msgId;
            msg.msgBody = content;
            mDBHelper.recordMsg(msg, acked);
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.recordMsg " + StringUtil.exception2String(e));
        }
    }

    /**
     * Failures are logged and not rethrown; appBind calls this before its remote call.
     */
    public void savePushAccountToPersistence(TicketInfo ticketInfo) {
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.savePushAccountToPersistence mDBHelper == null");
            return;
        }

        try {
            mDBHelper.savePushAccountToPersistence(ticketInfo);
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.savePushAccountToPersistence " + StringUtil.exception2String(e));
        }
    }

    /**
     * Returns null when there is no DB or the read throws. Otherwise it returns what getTicket
     * gives.
     */
    public TicketInfo getTiecketInfo() {
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.getAccountFromPersistence mDBHelper == null");
            return null;
        }

        try {
            return mDBHelper.getTicket();
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.getAccountFromPersistence " + StringUtil.exception2String(e));
            return null;
        }
    }

    /**
     * Reads the YY token from the local DB without going through the service. The two sentinel
     * strings are non-null, so callers must compare against them before treating the result as a
     * token.
     */
    public synchronized String getYYTokenFromDbInMainProc() {
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.getYYTokenFromDbInMainProc mDBHelper == null");
            return DB_HELPER_IS_NULL;
        }

        PushDBHelper.PushDeviceInfo deviceInfo = mDBHelper.getPushDeviceInfo();
        if (deviceInfo == null || deviceInfo.mToken == null) {
            PushLog.inst().log("PushMgr.getYYTokenFromDbInMainProc, get token failed");
            return HAS_NO_YY_TOKEN;
        }

        return deviceInfo.mToken;
    }

    /**
     * 0 means no account. It is returned when there is no DB, no stored account, or a stored value
     * that does not parse as a long. For example "12345" gives 12345, while "abc" throws
     * NumberFormatException, which is caught and gives 0.
     */
    public synchronized long getAccount() {
        if (getDB() == null) {
            PushLog.inst().log("PushMgr.getAccount mDBHelper == null");
            return 0;
        }

        try {
            PushDBHelper.PushAccountInfo accountInfo = mDBHelper.getPushAccountInfoFromDB();
            if (accountInfo == null || accountInfo.mAccount == null) {
                PushLog.inst().log("PushMgr.getAccount, get Account failed");
                return 0;
            }

            return Long.parseLong(accountInfo.mAccount);
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.getAccount " + StringUtil.exception2String(e));
        }
        return 0;
    }

    /**
     * Forwards message statistics to the service and does nothing while unbound.
     */
    public synchronized void reportPushMsgStatInfosToPsr(String accountList, long appid, long msgID, long pushType, String bankey) {
        if (mRemoteService == null) {
            PushLog.inst().log("PushMgr.reportPushMsgStatInfosToPsr mRemoteService == null");
            return;
        }

        try {
            mRemoteService.reportPushMsgStatInfosToPsr(accountList, appid, msgID, pushType, bankey);
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.reportPushMsgStatInfosToPsr " + StringUtil.exception2String(e));
        }
    }

    /**
     * Asks the bound service for its token. Returns null before binding or when the remote call
     * fails.
     */
    public String getToken() {
        PushLog.inst().log("PushService.getToken");
        if (mRemoteService == null) {
            PushLog.inst().log("PushService.getToken return null");
            return null;
        }

        try {
            return mRemoteService.getToken();
        } catch (Throwable e) {
            e.printStackTrace();
            PushLog.inst().log("PushService.getToken " + e.toString());
            return null;
        }
    }

    /**
     * Null names are ignored, and duplicates are kept because the list is a plain ArrayList.
     */
    public void addAppReceiver(ComponentName compName) {
        PushLog.inst().log("PushService.addAppReceiver enter");
        if (mAppReceiverList == null || compName == null) {
            return;
        }

        PushLog.inst().log("PushService.addAppReceiver add " + compName.toString());
        mAppReceiverList.add(compName);
    }

    /**
     * Binder proxy set by mRemoteConnection. It is null until bound and after a disconnect, and
     * every remote-call method checks it first.
     */
    private volatile IPushSvc mRemoteService;
    /**
     * Loaded by initYYPush, and non-null from then on.
     */
    private byte[] mTicket = null;
    private byte[] mAccountTicket = null;
    /**
     * 'yypush' until a vendor branch of registerThirdPartyPush stores the vendor's name, which is
     * also passed to CommonHelper.setPushType.
     */
    public String mPushType = "yypush";
    /**
     * Watchdog delay in ms. Values at or below 5000 change nothing, because the watchdogs wait at
     * least 5000.
     */
    private long mThirdPartyPushRegisterTimeout = 5000;
    private volatile boolean isRegisterGetuiPush = false;
    private volatile boolean isRegisterJiGuangPush = false;
    /**
     * Umeng token, set through setUmengToken. The watchdogs read it to decide whether to retry
     * Umeng, and appBind passes it to the service.
     */
    private volatile byte[] mThirdTokenForNonSys = null;
    /**
     * Vendor token, written by setThirdPartyToken, by getTokenSync and by the vivo branch. A
     * non-null value is what lets the vendor watchdog go on to initYYPush.
     */
    private volatile byte[] mThirdPartyToken = null;
    private ArrayList<ComponentName> mAppReceiverList = new ArrayList<ComponentName>();
    public boolean mRegisterUmeng = false;
    /**
     * Incremented on each schedulerJob call, so each scheduled job gets a distinct id starting at
     * 0.
     */
    private int mJobId = 0;

    /**
     * Sends a failure report on a pool thread. It carries the reason plus device, app, run-state
     * and screen details.
     */
    private void reportInfoToServerByHttp(String reason) {
        final String reason_t = reason;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Thread.currentThread().setName("YY_Push_SrvFail");
                    PushLog.inst().log("PushMgr.reportInfoToServerByHttp in thread to upload info");
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("UploadReason", reason_t);
                    map.put("mac", AppPackageUtil.getMac(mContext.getApplicationContext()));
                    map.put("imei", AppPackageUtil.getDeviceIDFromMobile(mContext.getApplicationContext()));
                    map.put("push_sdk_ver", String.valueOf(CommonHelper.getVersion()));
                    map.put("brand", Build.BRAND);
                    map.put("model", Build.MODEL);
                    map.put("SDKVer", Build.VERSION.SDK);
                    map.put("SysVer", Build.VERSION.RELEASE);
                    map.put("PushSDKType", "0");
                    map.put("AppPkgName", mContext.getApplicationContext().getPackageName());
                    map.put("AppID", String.valueOf(AppPackageUtil.getAppKey(mContext)));
                    map.put("AppRunningState", String.valueOf(AppPackageUtil.getAppRunningStatus(mContext)));
                    // The screen-state entry is left out when the power service is unavailable.
                    PowerManager pw = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    if (pw != null)
                        map.put("IsScreenOn", String.valueOf(pw.isScreenOn()));

                    // Up to three attempts
                    boolean reportOK = false;
                    // retry starts at 1 and goes up after each call. A success on the first call
                    // ends the loop at once; three failures end it with retry at 4.
                    int retry = 1;
                    while (reportOK == false && retry <= 3) {
                        reportOK = ReportToServerByHttp.report(map);
                        retry++;
                    }
                } catch (Throwable e) {
                    PushLog.inst().log("PushMgr.reportInfoToServerByHttp in thread to upload info, upload failed: " + StringUtil.exception2String(e));
                }
            }
        };
        PushThreadPool.getPool().execute(runnable);
    }

    public void doNotUseXiaomiPush() {
        CommonHelper.setUseXiaomiPush(false);
    }

    public void doNotUseHuaweiPush() {
        CommonHelper.setUseHuaweiPush(false);
    }

    /**
     * Stores the vendor token. The vendor watchdog treats a non-null value as success and calls
     * initYYPush, and doStartService forwards it once mPushType names a vendor.
     */
    public void setThirdPartyToken(byte[] data) {
        mThirdPartyToken = data;
    }

    public byte[] getThirdPartyToken() {
        return mThirdPartyToken;
    }

    /**
     * A non-null value stops the Umeng retries in both watchdogs and in checkUmengToken.
     */
    public void setUmengToken(byte[] data) {
        mThirdTokenForNonSys = data;
    }

    public byte[] getUmengToken() {
        return mThirdTokenForNonSys;
    }

    /**
     * Cleared by an out-of-range setJobSchedulerTime, and nothing in this class sets it back.
     */
    private volatile boolean mIsUseJobSchedulerFlag = true;
    /**
     * Set by initYYPush's task. Both init watchdogs and initYYPush return early once it is true.
     */
    public volatile boolean mInit = false;
    public volatile boolean mPushMgrInit = false;

    /**
     * true until init clears it. initYYPush reads it to decide whether to start the service or
     * only bind.
     */
    private boolean mDestroyOnExit = true;
    private volatile PushDBHelper mDBHelper = null;
    /**
     * Holds the application context after init. setContext can supply one earlier for DB access.
     */
    public volatile Context mContext = null;

    /**
     * Any hour outside 0..23 or minute outside 0..59 disables job scheduling instead of being
     * clamped, and leaves the previous time unchanged. schedulerJob reads these values during
     * initAllPush's background task.
     */
    public void setJobSchedulerTime(int hour, int minute) {
        if (hour > 23 || hour < 0 || minute > 59 || minute < 0) {
            mIsUseJobSchedulerFlag = false;
            return;
        }

        schedulerHour = hour;
        schedulerMinute = minute;
    }

    public void setAppKey(int appKey) {
        AppPackageUtil.setAppKey(appKey);
    }

    public void setPushRegUniTicket(String ticket) {
        AppPackageUtil.setPsetPushRegUniTicket(ticket);
    }

    public void setPushAuthUniTicket(String ticket) {
        AppPackageUtil.setPushAuthUniTicket(ticket);
    }

    /**
     * Does nothing unless the device supports OPPO push. It reads mContext, so it depends on init
     * or setContext having run.
     */
    public void requestNotificationPermission() {
        if (AppPackageUtil.isSupportOpush(mContext)) {
            PushLog.inst().log("PushMgr.requestNotificationPermission oppo");
            com.heytap.mcssdk.PushManager.getInstance().requestNotificationPermission();
        }
    }

    /**
     * Registers with the OPPO SDK using the app key and secret from AppPackageUtil; the token
     * arrives later in PushOppoRegisterCallBack. Success and failure are both reported under the
     * event name 'RegisterOPushException', and a failure also carries the stack trace and model.
     */
    private void registerOPushSdk(Context context) {
        try {
            PushLog.inst().log("PushMgr.registerOPushSdk");
            com.heytap.mcssdk.PushManager.getInstance().register(context, AppPackageUtil.getOpushAppkey(context), AppPackageUtil.getOpushAppSecret(context), new PushOppoRegisterCallBack());
            PushReporter.getInstance().newReportSucEvtToHiido(getAccount(), "RegisterOPushException", getYYTokenFromDbInMainProc());
        } catch (Throwable e) {
            PushReporter.getInstance().newReportFailEvtToHiido(getAccount(), "RegisterOPushException", Log.getStackTraceString(e), Build.MODEL, getYYTokenFromDbInMainProc());
            PushLog.inst().log("PushMgr.registerOPushSdk, Throwable:" + e.toString());
        }
    }

    // Minutes until the next randomized scheduler time
    private long calculateSchedulerDelay() {
        Time currentTime = new Time();
        currentTime.setToNow();

        int currentHour = currentTime.hour;
        int currentMinute = currentTime.minute;
        Random random = new Random();
        int range = schedulerMinute + 30;
        // With base minute m, range is m+30 and the modulus is 31, so the picked minute is at
        // least m and at most m+30. Results of nextInt above 30 wrap around, so low offsets come
        // up more often. For example, m = 10 and nextInt(40) = 35 give 35 % 31 = 4, so the minute
        // is 14.
        int minute = random.nextInt(range) % (range - schedulerMinute + 1) + schedulerMinute;
        int hour = schedulerHour;
        // Minutes of 60 or more roll into the next hour, and hour 23 wraps to 0. For example, base
        // 20:55 with offset 10 gives 65, which becomes 21:05.
        if (minute >= 60) {
            hour++;
            hour = hour % 24;
        }
        // The randomized time is written back, so the next call randomizes from this new time
        // rather than from the first one.
        schedulerHour = hour;
        schedulerMinute = minute % 60;

        PushLog.inst().log("currentHour = " + currentHour + ", currentMinute = " + currentMinute + ", schedulerHour = " + schedulerHour + ", schedulerMinute = " + schedulerMinute);

        // A target later today is counted directly: at 14:05 with target 20:25, (20−14)·60 − 5 +
        // 25 = 380 minutes.
        if (currentHour >= 0 && currentHour < schedulerHour) {
            return ((schedulerHour - currentHour) * 60 - currentMinute) + schedulerMinute;
        } else if (currentHour == schedulerHour) {
            if (currentMinute < schedulerMinute) {
                return schedulerMinute - currentMinute;
            } else {
                // A target that has already passed counts to midnight and then adds the target: at
                // 21:00 with target 20:25, 3·60 − 0 + 20·60 + 25 = 1405 minutes.
                return ((24 - currentHour) * 60 - currentMinute) + schedulerHour * 60 + schedulerMinute;
            }
        } else {
            return ((24 - currentHour) * 60 - currentMinute) + schedulerHour * 60 + schedulerMinute;
        }
    }

    /**
     * Creates the helper lazily from mContext, and returns null while no context has been set.
     */
    public PushDBHelper getDB() {
        if (mDBHelper == null && mContext != null) {
            mDBHelper = PushDBHelper.getInstance(mContext);
        }
        return mDBHelper;
    }

    /**
     * Registers GeTui only when AppPackageUtil allows it for this DB state and a GeTui app id
     * exists. The flag is set first. A throwable from initialize or registerPushIntentService is
     * not caught here, so it ends initAllPush's background task.
     */
    private void registerGetuiSdk(Context context, PushDBHelper dbHelper) {
        if (AppPackageUtil.isRegGetui(context, dbHelper) && AppPackageUtil.getGetuiAppId(context) != null) {
            PushLog.inst().log("PushMgr.registerGetuiSdk: register getui push sdk");
            isRegisterGetuiPush = true;
            try {
                // Looks up registerPushActivity by its declared signature through reflection and
                // makes it accessible. If it is missing or throws, the error is logged and GeTui
                // initialization continues.
                Method getPushActivity = com.igexin.sdk.PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
                getPushActivity.setAccessible(true);
                getPushActivity.invoke(com.igexin.sdk.PushManager.getInstance(), context.getApplicationContext(), KeepAliveActivity.class);
            } catch (Throwable throwable) {
                PushLog.inst().log("PushMgr- registerGetuiSdk: " + Log.getStackTraceString(throwable));
            }
            PushReporter.getInstance().reportReturnCodeToMetrics("Gttokenstate", "GetuiTokenReqCnt");
            com.igexin.sdk.PushManager.getInstance().initialize(context.getApplicationContext());
            com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), PushGTIntentService.class);
            if ("214.1.749-UDB".contains("SNAPSHOT")) {
                com.igexin.sdk.PushManager.getInstance().setDebugLogger(context, new IUserLoggerInterface() {
                    @Override
                    public void log(String s) {
                        PushLog.inst().log("PushMgr.registerGetuiSdk:" + s);
                    }
                });
            }
        } else {
            PushLog.inst().log("PushMgr- registerGetuiSdk: dont register getui push sdk");
        }
    }

    /**
     * Schedules JobSchedulerService on API 21+ while scheduling is enabled. The delay in minutes
     * becomes seconds and then milliseconds, and the deadline allows 150 s more than the minimum
     * latency. For example, 380 minutes gives a latency of 22,800,000 ms and a deadline of
     * 22,950,000 ms. Any network type is accepted, and idle or charging is not required.
     */
    private void schedulerJob(Context context) {
        try {
            PushLog.inst().log("PushMgr.schedulerJob mIsUseJobSchedulerFlag = " + mIsUseJobSchedulerFlag + ", schedulerHour = " + schedulerHour + ", schedulerMinute = " + schedulerMinute);

            if (mIsUseJobSchedulerFlag && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ComponentName serviceName = new ComponentName(context, JobSchedulerService.class);
                JobInfo.Builder builder = new JobInfo.Builder(mJobId++, serviceName);
                long delay = calculateSchedulerDelay() * 60;
                builder.setMinimumLatency(delay * 1000);
                builder.setOverrideDeadline((delay + 150) * 1000);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setRequiresDeviceIdle(false);
                builder.setRequiresCharging(false);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr.schedulerJob Throwable:" + throwable);
        }
    }


    // Reports the installed HMS version
    private void uploadHmsVersion(Context context) {
        try {
            // When the package is absent, getPackageInfo throws NameNotFoundException, which goes
            // to the catch and reports nothing. The '0' branch runs only if null comes back.
            PackageInfo pkg = context.getPackageManager().getPackageInfo("com.huawei.hwid", PackageManager.GET_INSTRUMENTATION);
            EventProperty map = new EventProperty();
            if(pkg == null) {
                map.put("hmsversion", "0");
                PushLog.inst().log("PushMgr.uploadHmsVersion has no install hms");
            } else {
                map.put("hmsversion", String.valueOf(pkg.versionCode));
                PushLog.inst().log("PushMgr.uploadHmsVersion version:" + pkg.versionCode);
            }
            PushReporter.getInstance().reportHmsVersionEventToHiido(0, "HuaweiHmsVersion", AppPackageUtil.getEmuiVersion(), map);
        } catch (Throwable e) {
            PushLog.inst().log("PushMgr.uploadHmsVersion Throwable:" + e);
        }
    }



    /**
     * Called from the HMS onConnected callback. If the client is not connected, it reconnects, and
     * the next onConnected calls this method again. Otherwise it blocks a pool thread on the token
     * request with await.
     */
    private void getTokenSync() {
        if (!PushMgr.getInstace().client.isConnected()) {
            PushLog.inst().log("PushMgr \u83b7\u53d6token\u5931\u8d25\uff0c\u539f\u56e0\uff1aHuaweiApiClient\u672a\u8fde\u63a5");
            client.connect();
        } else {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TokenResult result = (TokenResult) HuaweiPush.HuaweiPushApi.getToken(client).await();
                        if (result.getTokenRes() != null) {
                            PushLog.inst().log("PushMgr \u540c\u6b65\u63a5\u53e3\u83b7\u53d6push token retCode:" + result.getTokenRes().getRetCode() + ", huaweitoken:" + result.getTokenRes().getToken());
                            // Only a non-empty token replaces mThirdPartyToken, stored as
                            // platform-charset bytes. A missing or empty one leaves the field as
                            // it was.
                            if(result.getTokenRes().getToken() != null && !result.getTokenRes().getToken().equals("")) {
                                mThirdPartyToken = result.getTokenRes().getToken().getBytes();
                            }
                        }
                    } catch (Throwable throwable) {
                        PushLog.inst().log("PushMgr \u540c\u6b65\u63a5\u53e3\u83b7\u53d6push token Throwable " + throwable);
                    }
                }
            });
        }
    }

    /**
     * Sets up UMConfigure with the app key and secret from AppPackageUtil, installs the message
     * handler, and registers on a pool thread. The token arrives in PushUmengRegisterCallBack. A
     * throwable raised directly by register is handed to the callback's onFailure with the
     * exception's class name. Reporter init and the registration events are skipped in the GT and
     * channel service processes.
     */
    private void registerUmengSdk(final Context context) {
        try {
            String filterMODEL[] = {"MHA-AL00", "BND-AL00", "INE-AL00", "BND-AL10", "STF-AL10", "PAR-AL00", "INE-TL00", "VTR-AL00", "BND-TL10", "PAR-TL00"};
            // Skipped entirely on API 28 Huawei devices whose upper-cased model is in the list;
            // for example 'bnd-al10' matches 'BND-AL10'. On those devices this method registers
            // nothing, though the watchdog retries still call PushAgent.register directly.
            if (Build.VERSION.SDK_INT == 28 && Build.MANUFACTURER.equals("HUAWEI") && Arrays.asList(filterMODEL).contains(Build.MODEL.toUpperCase())) {
                PushLog.inst().log("PushMgr::registerUmengSdk, filterMODEL=" + Build.MODEL);
                return;
            }
            PushLog.inst().log("PushMgr::registerUmengSdk, begin to register umeng push!");
            UMConfigure.init(context, AppPackageUtil.getUmengAppKey(context), "Umeng", UMConfigure.DEVICE_TYPE_PHONE, AppPackageUtil.getUmengScret(context));
            final PushAgent mPushAgent = PushAgent.getInstance(context);
            mPushAgent.setDisplayNotificationNumber(0);

            if ("214.1.749-UDB".toUpperCase().contains("SHAPSHOT")) {
                UMConfigure.setEncryptEnabled(false);
                UMConfigure.setLogEnabled(true);
            }

            PushUmengPushReceiver mPushReceiver = new PushUmengPushReceiver();
            mPushAgent.setMessageHandler(mPushReceiver);
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    AppLifecycle.onForeground();
                    PushUmengRegisterCallBack mUMCallBack = new PushUmengRegisterCallBack(context);
                    try {
                        PushAgent.getInstance(context).register(mUMCallBack);
                    } catch (Throwable throwable) {
                        mUMCallBack.onFailure(throwable.getClass().getName(), throwable.toString());
                    }
                    if(!AppPackageUtil.isChannelServiceProcess(context) && !AppPackageUtil.isGtServiceProcess(context)) {
                        PushReporter.getInstance().init(context);
                        PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterUmengPush", null);
                        PushReporter.getInstance().reportReturnCodeToMetrics("Upushtokenstate", "UmengTokenReqCnt");
                    }
                }
            });
        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr- registerUmengSdk: " + Log.getStackTraceString(throwable));
        }
    }

    /**
     * Registers three receivers on the given context: connectivity changes, the token-receiver
     * action that the watchdog broadcasts, and, in the main process only, screen changes. It runs
     * once per initAllPush, and nothing in this class unregisters them.
     */
    private void registerBroadcastReceiver(Context context) {
        PushLog.inst().log("PushMgr.registerBroadcastReceiver");
        try {
            NetworkChangeReceiver netReceiver = new NetworkChangeReceiver();
            IntentFilter netfilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(netReceiver, netfilter);

            ThirdpartyPushTokenReceiver thirdpartyPushTokenReceiver = new ThirdpartyPushTokenReceiver();
            IntentFilter thirdpartyfilter = new IntentFilter(CommonHelper.getPushMgrTokenReceiverAction());
            context.registerReceiver(thirdpartyPushTokenReceiver, thirdpartyfilter);

            if(AppPackageUtil.isMainProcess(context)){
                PushScreenChangedReceiver screenChangedReceiver = new PushScreenChangedReceiver(context);

                context.registerReceiver(screenChangedReceiver, PushScreenChangedReceiver.getIntentFilter());

            }

        } catch (Throwable throwable) {
            PushLog.inst().log("PushMgr.registerBroadcastReceiver: " + Log.getStackTraceString(throwable));
        }
    }

    /**
     * On API 26+ creates a default-importance channel whose id is the app key as text, so key 1234
     * gives channel "1234". Name and description come from string resources. Creating a channel
     * whose id already exists does not add a second one.
     */
    private void createNotificationChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelName = context.getString(R.string.channel_name);
            String channelDescription = context.getString(R.string.channel_description);
            int id = AppPackageUtil.getAppKey(context);
            // The id has to match what notification code posts with. Here it is the same app key
            // that init stores in mAppKey.
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(id), channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void setFackConfig(FakeNotificationConfig fakeNotificationConfig) {
        FackManager.getInstance().setFackConfig(fakeNotificationConfig);
    }

    /**
     * Reports nothing and always returns 1; the Context overload does the reporting.
     */
    @Deprecated
    public int uploadNotificationShowReport(int formWhere, long timestamp, long msgId, boolean isPlaySound) {
        return 1;
    }

    /**
     * Reports that a notification was shown.
     *
     * @param context     context
     * @param fromWhere   channel type mask
     * @param appChannelId  message id
     * @param timestamp   timestamp
     * @param isPlaySound whether a sound was played
     * @return the reporter's result code
     */
    public int uploadNotificationShowReport(Context context, int fromWhere, long appChannelId, long timestamp, boolean isPlaySound){
        PushLog.inst().log("PushMgr- uploadNotificationShowReport: channelType=" + fromWhere);
        // Maps the mask to a channel name before handing off to PushReporter, whose result is
        // returned unchanged.
        String channelName = ThirdPartyPushType.maskToChannel(fromWhere);
        return PushReporter.getInstance().uploadNotificationShowReport(context, channelName, appChannelId, timestamp, isPlaySound);
    }

    /**
     * Reports nothing and always returns 1; the Context overload does the reporting.
     */
    @Deprecated
    public int uploadClickEvtToHiido(int formWhere, long timestamp, long msgId, boolean isAppInFront) {
        return 1;
    }

    /**
     * Reports a notification click.
     *
     * @param context      context
     * @param fromWhere    channel type mask
     * @param appChannelId message id
     * @param timestamp    timestamp
     * @param isAppInFront whether the app is in the foreground
     * @return the reporter's result code
     */
    public int uploadClickEvtToHiido(Context context, int fromWhere, long appChannelId,long timestamp, boolean isAppInFront){
        PushLog.inst().log("PushMgr- uploadClickEvtToHiido: channelType=" + fromWhere);
        // Maps the mask to a channel name with ThirdPartyPushType.maskToChannel before
        // PushReporter records the click.
        String channelName = ThirdPartyPushType.maskToChannel(fromWhere);
        return PushReporter.getInstance().uploadClickEvtToHiido(context, channelName, appChannelId, timestamp, isAppInFront);
    }
}
