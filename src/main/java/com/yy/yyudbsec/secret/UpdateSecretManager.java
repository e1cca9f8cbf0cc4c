/*
 * Rotates each account's secret with the server in two phases, with all scheduling done on one
 * background HandlerThread owned by the singleton. A periodic task walks every account: one
 * holding session data is confirmed with ConfirmSecretReq, and one whose update time has passed is
 * sent UpdateSecretReq with its current token. A successful update response stores the new token,
 * time and session data as pending fields and starts a SecretRetryTask that re-sends the
 * confirmation. A successful confirmation promotes the pending token to the current one, clears
 * the session data and cancels that retry. The cycle only begins once startSecretUpdate is called.
 */
package com.yy.yyudbsec.secret;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.ConfirmSecretReq;
import com.yy.yyudbsec.protocol.pack.v2.ConfirmSecretRes;
import com.yy.yyudbsec.protocol.pack.v2.UpdateSecretReq;
import com.yy.yyudbsec.protocol.pack.v2.UpdateSecretRes;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.Md5Util;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UpdateSecretManager {

    /**
     * A concurrent map, so response callbacks and handler-thread tasks can both use it; a retry
     * task is put under the account passport and removed under the response uname.
     */
    private Map<String, Runnable> pendingTasks = new ConcurrentHashMap<String, Runnable>(); // 用于查询ConfirmSecret请求超时重试的pending Tasks

    private static UpdateSecretManager instance;

    private Handler handler;

    /**
     * The handler thread is started here and never quit, so every task posted through handler runs
     * one after another on it for the life of the process.
     */
    private UpdateSecretManager() {
        HandlerThread handlerThread = new HandlerThread("confirm_secrect_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null.
     */
    public static UpdateSecretManager getInstance() {
        if (instance == null) {
            synchronized (UpdateSecretManager.class) {
                if (instance == null) {
                    instance = new UpdateSecretManager();
                }
            }
        }
        return instance;
    }

    /**
     * The JSON carries the MD5 hex of the secret and the server time in seconds as a string; if
     * building it throws, "{}" is used so the request still goes out.
     */
    private String buildSecretJson(byte[] secret, long serverTime) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("secret_md5", Md5Util.md5Hex(secret));
            jsonObject.put("server_time", Long.toString(serverTime));
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    private void handleConfirmSecretRes(ConfirmSecretReq req, ConfirmSecretRes res) {
        LogUtils2.debug(this, "UpdateSecretManager ConfirmSecret 收到响应包");
        switch (res.resCode) {
            // Only an account with a pending new token is promoted. Its mSessionData becomes "",
            // which the periodic task treats as empty, so the account goes back to the update-time
            // check.
            case 0:
                AccountData accountData = GalneDexApplication.accountHelper.getAccountByUid(res.yyuid);
                if (accountData != null && accountData.mTokenNew != null) {
                    accountData.mToken = accountData.mTokenNew;
                    accountData.mUpdateTime = accountData.mUpdateTimeNew;
                    accountData.mTokenNew = null;
                    accountData.mUpdateTimeNew = 0;
                    accountData.mSessionData = "";
                    if (accountData.mYyid <= 0 && res.yyid > 0) {
                        accountData.mYyid = res.yyid;
                    }
                    GalneDexApplication.accountHelper.updateAccountData(accountData);
                    GalneDexApplication.instance.sendBroadcast(new Intent("yy.intent.action.CHANGE_SECRET"));
                    LogUtils2.infoFormat(this, "UpdateSecretManager ConfirmSecret success yyuid: %d", res.yyuid);
                } else {
                    LogUtils2.debug(this, "UpdateSecretManager ConfirmSecret account or token is null");
                }
                // Removing and cancelling the retry task here stops any further confirmation sends
                // for this account.
                Runnable pendingTask = pendingTasks.remove(res.uname);
                if (pendingTask != null)
                    handler.removeCallbacks(pendingTask);
                break;
            // For this code the session data is nulled and saved, so later periodic runs stop
            // confirming this account and fall to the update-time check; the pending new token is
            // left untouched.
            case 1270093:
                AccountData ad = GalneDexApplication.accountHelper.getAccountByUid(res.yyuid);
                if (ad != null) {
                    ad.mSessionData = null;
                    GalneDexApplication.accountHelper.updateAccountData(ad);
                }
                LogUtils2.debug(this, "UpdateSecretManager UpdateSecret sessionData error");
                break;
            default:
                LogUtils2.errorFormat(this, "UpdateSecretManager ConfirmSecret fail yyuid: %d, resCode: %d, reason: %s",
                        res.yyuid, res.resCode, res.reason);
                break;
        }
    }

    private void handleUpdateSecretRes(UpdateSecretReq req, UpdateSecretRes res) {
        LogUtils2.debug(this, "UpdateSecretManager UpdateSecret 收到响应包");
        switch (res.resCode) {
            case 0:
                AccountData accountData = GalneDexApplication.accountHelper.getAccountByUid(res.yyuid);
                // The new token is not used yet; it waits in mTokenNew until a confirmation
                // succeeds.
                if (accountData != null && res.sessionBytes != null) {
                    accountData.mTokenNew = res.sessionBytes;
                    accountData.mUpdateTimeNew = res.updateTime;
                    accountData.mSessionData = res.sessionData;
                    GalneDexApplication.accountHelper.updateAccountData(accountData);
                    // Any earlier retry task for this account is cancelled but left in the map;
                    // the new task replaces it when it first runs.
                    Runnable pendingTask = pendingTasks.get(res.uname);
                    if (pendingTask != null) {
                        handler.removeCallbacks(pendingTask);
                    }
                    // Posted without delay, so the first confirmation goes out on the handler
                    // thread's next turn.
                    handler.post(new SecretRetryTask(accountData.mYYUid));
                    LogUtils2.infoFormat(this, "UpdateSecretManager UpdateSecret success yyuid: %d", res.yyuid);
                } else {
                    LogUtils2.debug(this, "UpdateSecretManager UpdateSecret account or token is null");
                }
                break;
            default:
                LogUtils2.errorFormat(this, "UpdateSecretManager UpdateSecret failed yyuid: %d, code: %d, reason: %s",
                        res.yyuid, res.resCode, res.reason);
                break;
        }
    }

    private class SecretRetryTask implements Runnable {

        private long yyuid;

        /**
         * Counts the sends made by this task. run reposts itself only while the count is under 3,
         * so it sends at most three times (at once, after 5 minutes and after 10 minutes) unless a
         * confirmation success removes it first.
         */
        private int retryCount = 0;

        SecretRetryTask(long yyuid) {
            this.yyuid = yyuid;
        }

        @Override
        public void run() {
            AccountData account = GalneDexApplication.accountHelper.getAccountByUid(yyuid);
            // If the account is gone, or its session data was cleared by a confirmation or the
            // error code, the retries stop here without rescheduling.
            if (account == null || TextUtils.isEmpty(account.mSessionData)) {
                return;
            }

            sendConfirmSecretReq(account.mPassport, account.mTokenNew, account.mSessionData);

            pendingTasks.put(account.mPassport, this); // 保存，用于收到
            // ConfirmSecret响应时取消任务，不再执行

            retryCount++;
            if (retryCount < 3) {
                handler.postDelayed(this, 5 * 60 * 1000);
            }
        }
    }

    private void sendUpdateSecretReq(String passport, byte[] secret) {
        if (passport == null || secret == null) {
            LogUtils2.error(this, "UpdateSecretManager sendUpdateSecretReq: account or token is null");
            return;
        }
        // Server time divided by 1000 gives seconds, the unit that buildSecretJson records.
        long serverTime = ProtoManager.getInstance().getServerTime() / 1000;

        UpdateSecretReq req = new UpdateSecretReq();
        ReqHeaders.populateHeaders(req);

        req.clientToken5 = GalneDexApplication.getAppInstId();

        req.passport = String.valueOf(passport);
        // The request is signed with a token derived from the passport and the current secret; the
        // new secret comes back in the response.
        req.sessionKey = TokenGenerator.generateToken(passport, 0, secret);
        req.extra = buildSecretJson(secret, serverTime);

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq baseReq, BaseRes baseRes, LogEntry logEntry) {
                handleUpdateSecretRes((UpdateSecretReq) baseReq, (UpdateSecretRes) baseRes);
            }
        });
    }

    /**
     * 发送ConfirmSecret请求
     */
    private void sendConfirmSecretReq(String passport, byte[] sessionBytes, String sessionData) {
        if (passport == null || sessionBytes == null) {
            LogUtils2.error(this, "UpdateSecretManager sendConfirmSecretReq: account or token is null");
            return;
        }

        long serverTime = ProtoManager.getInstance().getServerTime() / 1000;

        ConfirmSecretReq req = new ConfirmSecretReq();
        ReqHeaders.populateHeaders(req);

        req.account = GalneDexApplication.getAppInstId();
        req.user = String.valueOf(passport);
        req.token = TokenGenerator.generateToken(passport, 0, sessionBytes);
        req.sessionData = sessionData;
        req.extra = buildSecretJson(sessionBytes, serverTime);

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq baseReq, BaseRes baseRes, LogEntry logEntry) {
                handleConfirmSecretRes((ConfirmSecretReq) baseReq, (ConfirmSecretRes) baseRes);
            }
        });
        LogUtils2.debug(this, "UpdateSecretManager sendConfirmSecretReq:" + req.toString());
    }

    private Runnable secretUpdateTask = new Runnable() {

        @Override
        public void run() {
            // Server time in seconds; zero or below means it is not known yet.
            long serverTime = ProtoManager.getInstance().getServerTime() / 1000;
            if (serverTime <= 0) {
                // 如果没有获取到服务器时间，拒绝执行更新secret任务
                // 只延迟一段较短的时间再做检查
                handler.removeCallbacks(secretUpdateTask);
                // removeCallbacks comes first so this 5 second recheck replaces any queued run
                // instead of adding a second one.
                handler.postDelayed(secretUpdateTask, 5000);
                return;
            }
            List<AccountData> accounts = GalneDexApplication.accountHelper.getAllAccount();
            LogUtils2.debug(this, "UpdateSecretManager SecretUpdateTask accounts.size %d", accounts.size());

            // Three cases per account, for example with serverTime 1000: session data present
            // means confirm with mTokenNew; mUpdateTime 1500 means skip until server time reaches
            // it; mUpdateTime 0 or 900 means send an update with the current token.
            for (AccountData account : accounts) {
                if (!TextUtils.isEmpty(account.mSessionData)) { // 如果存在sessionData，则发送ConfirmSecretReq
                    sendConfirmSecretReq(account.mPassport, account.mTokenNew, account.mSessionData);
                } else if (!(account.mUpdateTime <= 0 || serverTime >= account.mUpdateTime)) { // 上次提交的updateTime还没到，不再提交
                    LogUtils2.debug(this, "UpdateSecretManager SecretUpdateTask no need to update ");
                    continue;
                } else {
                    sendUpdateSecretReq(account.mPassport, account.mToken); // 否则发送UpdateSecretReq
                }
            }

            // run again after 5 mins
            handler.removeCallbacks(secretUpdateTask);
            // The task reposts itself every 5 minutes; removing first keeps only one pending run
            // in the queue.
            handler.postDelayed(this, 5 * 60 * 1000);
        }
    };

    /**
     * Calling this again moves the first run to 5 seconds from now rather than starting a second
     * chain.
     */
    public void startSecretUpdate() {
        handler.removeCallbacks(secretUpdateTask);
        handler.postDelayed(secretUpdateTask, 5000);
    }
}
