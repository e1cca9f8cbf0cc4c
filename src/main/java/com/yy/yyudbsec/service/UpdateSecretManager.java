/*
 * Rotates each stored account's secret on a timer and commits a new secret only after a
 * confirmation round-trip with the server. startSecretUpdateTimer schedules mSecretUpdateTask on a
 * private handler thread, and each run walks every account, sending a confirm request when session
 * data is pending or an update request when the stored update time has passed. An update response
 * stores the new secret in the pending fields and queues a ConfirmSecretRunnable, and a successful
 * confirm response moves the pending secret into the current one and clears the session. Timer
 * runs, retries and confirms share mHandler and mConfirmRunMap, and every send replaces the single
 * response callback on AuthJNIManager.
 */
package com.yy.yyudbsec.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.f.a.a_2;

import com.yy.udbauth.d_2;
import com.yy.udbauth.g;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.jni.TokenHelper;
import com.yy.yyudbsec.network.IProtoManager;
import com.yy.yyudbsec.protocol.pack.Pack;
import com.yy.yyudbsec.protocol.pack.Unpack;
import com.yy.yyudbsec.protocol.pack.v2.ConfirmSecretReq;
import com.yy.yyudbsec.protocol.pack.v2.ConfirmSecretRes;
import com.yy.yyudbsec.protocol.pack.v2.UpdateSecretReq;
import com.yy.yyudbsec.protocol.pack.v2.UpdateSecretRes;
import com.yy.yyudbsec.utils.AuthJNIManager;
import com.yy.yyudbsec.utils.SecurityUtil;
import com.yy.yyudbsec.utils.YLog;
import com.yy.yyudbsec.utils.YYReqInitUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

// 定时更新账户密钥，并进行二次确认
public class UpdateSecretManager {

    /**
     * 5 * 60 * 1000 = 300000 ms, the pause between two sweeps over all accounts.
     */
    private static final int TIME_INTERVAL_TO_UPDATE_SECRET = 5 * 60 * 1000;
    /**
     * Delay between two confirm attempts made by one ConfirmSecretRunnable.
     */
    private static final int TIME_INTERVAL_TO_CONFIRM = 5 * 60 * 1000;
    /**
     * A ConfirmSecretRunnable reschedules itself only while tryTimes < 3, so it sends at most
     * three confirms: on first run, then after 5 and 10 minutes.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Keyed by passport; holds the confirm runnable last scheduled for that account so an update
     * or confirm response can cancel its pending retries.
     */
    private Map<String, Runnable> mConfirmRunMap = new ConcurrentHashMap<>();

    private static UpdateSecretManager mInstance;

    /**
     * Created on the first call; every later call returns the same instance and therefore the same
     * handler thread.
     */
    public static UpdateSecretManager getInstance() {
        if (mInstance == null) {
            synchronized (UpdateSecretManager.class) {
                if (mInstance == null) {
                    mInstance = new UpdateSecretManager();
                }
            }
        }
        return mInstance;
    }

    private Handler mHandler;

    /**
     * Private so instances come only from getInstance; the started thread's looper runs the timer
     * task, retries and confirm runnables one at a time, off the caller's thread.
     */
    private UpdateSecretManager() {
        HandlerThread thread = new HandlerThread("confirm_secrect_thread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    private Runnable mSecretUpdateTask = new Runnable() {  // 定时器 处理 密钥的更新
        @Override
        public void run() {
            long seconds = IProtoManager.getInstance().getServerTime() / 1000;
            if (seconds <= 0) {
                // 服务器时间未就绪，稍后重试
                mHandler.removeCallbacks(mSecretUpdateTask);
                mHandler.postDelayed(mSecretUpdateTask, 5000);
                return;
            }
            // Runs only once server time is positive, because the update-time check below compares
            // against it.
            List<AccountData> accounts = GalneDexApplication.sDB.getAllAccount();
            YLog.debug(this, "UpdateSecretManager SecretUpdateTask accounts.size %d", accounts.size());
            // Pending session data wins; otherwise an update is due when mUpdateTime is unset (<=
            // 0) or reached, e.g. mUpdateTime 1000 with seconds 1000 updates, with seconds 999 it
            // logs and skips.
            for (AccountData accountData : accounts) { // 循环对以及登陆的账户进行处理
                // 先检查是否需要 二次确认
                if (!TextUtils.isEmpty(accountData.mSessionData)) {
                    // 一次确认密钥
                    sendConfirmSecretReq(accountData.mPassport, accountData.mTokenNew,
                            accountData.mSessionData);
                } else if (accountData.mUpdateTime <= 0
                        || seconds >= accountData.mUpdateTime) {
                    // The request is signed with the current secret mToken, not with the pending
                    // mTokenNew.
                    sendUpdateSecretReq(accountData.mPassport, accountData.mToken);
                } else {
                    YLog.debug(this, "UpdateSecretManager SecretUpdateTask no need to update ");
                }
            }
            // Removing first keeps a single pending copy of the task even if
            // startSecretUpdateTimer posted one meanwhile.
            mHandler.removeCallbacks(mSecretUpdateTask);
            mHandler.postDelayed(this, TIME_INTERVAL_TO_UPDATE_SECRET);
        }
    };

    // 这里有二次确认的机制，防止更新密钥失败后导致用户数据丢失。
    // 方案：在密钥没有更新以前，一直用老密钥登陆绑定（AccountData 表的 token 字段）
    // 准备更新密钥时，先把新密钥先保存到AccountData表中（AccountData表的 token_new 字段）
    // 若UpdateSecret成功再把新老密钥做调换。
    // 但是若UpdateSecret迟迟没有包过来呢？这里就需要定时去Confirm。只到确认完成后，会把新老密钥调换做完。
    private class ConfirmSecretRunnable implements Runnable { // 确认密钥的执行器，尝试一次确认
        /**
         * Only the uid is kept; the account is reloaded on each run so the newest session data and
         * pending secret are used.
         */
        private long yyuid;

        private int tryTimes = 0;

        ConfirmSecretRunnable(long yyuid) {
            this.yyuid = yyuid;
        }

        @Override
        public void run() {
            // Once a successful confirm has cleared mSessionData, a later run sends nothing and
            // stops rescheduling.
            AccountData accountData = GalneDexApplication.sDB.getAccountByUid(yyuid);
            if (accountData != null
                    && !TextUtils.isEmpty(accountData.mSessionData)) {
                sendConfirmSecretReq(accountData.mPassport, accountData.mTokenNew,
                        accountData.mSessionData);

                // Registered under the passport so handleUpdateSecretRes and
                // handlerConfirmSecretRes can find and cancel it.
                mConfirmRunMap.put(accountData.mPassport, this);
                tryTimes++;
                if (tryTimes < MAX_RETRY) {
                    mHandler.postDelayed(this, TIME_INTERVAL_TO_CONFIRM);
                }
            }
        }
    }

    /**
     * 接收到更新密码的回包后处理
     */
    private void handleUpdateSecretRes(final UpdateSecretReq req, UpdateSecretRes res) {
        YLog.debug(this, "UpdateSecretManager UpdateSecret 收到响应包");
        // A failed update leaves the account untouched; the next sweep sends it again while the
        // update time is still due.
        if (res.resCode != 0) {
            YLog.error(this, "UpdateSecretManager UpdateSecret failed yyuid: %d, code: %d, reason: %s",
                    res.yyuid,
                    res.resCode,
                    res.reason);
        } else {
            AccountData accountData = GalneDexApplication.sDB.getAccountByUid(res.yyuid);
            if (accountData != null && res.secret != null) {
                // The new secret goes only into the pending fields; mToken stays in use until a
                // confirm succeeds.
                accountData.mTokenNew = res.secret;
                accountData.mUpdateTimeNew = res.updateTime;
                accountData.mSessionData = res.sessionData;
                GalneDexApplication.sDB.updateAccountData(accountData);

                // res.uname is used as the key, matching the passport keys stored by
                // ConfirmSecretRunnable.
                Runnable run = mConfirmRunMap.get(res.uname);
                if (run != null) {  // 如果有二次确认的东西，先去除
                    mHandler.removeCallbacks(run);
                }
                // 立即执行一次确认密码的操作
                mHandler.post(new ConfirmSecretRunnable(accountData.mYYUid));
                YLog.info(this, "UpdateSecretManager UpdateSecret success yyuid: %d", res.yyuid);
            } else {
                YLog.info(this, "UpdateSecretManager UpdateSecret account or token is null");
            }
        }
    }

    /**
     * 处理接收到二次更新密钥时的回包处理
     */
    private void handlerConfirmSecretRes(final ConfirmSecretReq req, ConfirmSecretRes res) {
        YLog.debug(this, "UpdateSecretManager ConfirmSecret 收到响应包");
        switch (res.resCode) {
            case 0:                                     // 一旦二次确认 新密钥成功，那么用新密钥覆盖老密钥，并将会话状态清除
                AccountData accountData = GalneDexApplication.sDB.getAccountByUid(res.yyuid);
                if (accountData != null && accountData.mTokenNew != null) {
                    // Pending secret and its update time become the current ones, and the pending
                    // fields are reset so the next sweep sees no session and waits for the new
                    // mUpdateTime.
                    accountData.mToken = accountData.mTokenNew;
                    accountData.mUpdateTime = accountData.mUpdateTimeNew;
                    accountData.mTokenNew = null;
                    accountData.mUpdateTimeNew = 0;
                    accountData.mSessionData = "";
                    // An already known yyid is kept; the response only fills it in when missing.
                    if (accountData.mYyid <= 0 && res.yyid > 0) {
                        accountData.mYyid = res.yyid;
                    }
                    GalneDexApplication.sDB.updateAccountData(accountData);
                    // 通知界面刷新数据
                    a_2.a(GalneDexApplication.sContext).a(new Intent("yy.intent.action.CHANGE_SECRET"));
                    YLog.info(this, "UpdateSecretManager ConfirmSecret success yyuid: %d", res.yyuid);
                } else {
                    YLog.info(this, "UpdateSecretManager ConfirmSecret account or token is null");
                }
                // Whatever the account lookup gave, the account's remaining confirm retries are
                // cancelled.
                Runnable run = mConfirmRunMap.remove(res.uname);
                if (run != null) {
                    mHandler.removeCallbacks(run);
                }
                break;
            case 1270093:                               // 如果二次更新过程中，出现 会话失效，那么需要从头来过曾经的流程。
                accountData = GalneDexApplication.sDB.getAccountByUid(res.yyuid);
                if (accountData != null) {
                    // With session data gone, the next sweep no longer confirms and sends a fresh
                    // update once mUpdateTime is due.
                    accountData.mSessionData = null;
                    GalneDexApplication.sDB.updateAccountData(accountData);
                }
                YLog.info(this, "UpdateSecretManager UpdateSecret sessionData error");
                break;
            // Other codes keep the session data, so retries and later sweeps send the confirm
            // again.
            default:
                YLog.error(this, "UpdateSecretManager ConfirmSecret fail yyuid: %d, resCode: %d, reason: %s",
                        res.yyuid,
                        res.resCode,
                        res.reason);
        }
    }

    /**
     * Builds JSON with the MD5 of the secret bytes and the server time in seconds as a string; any
     * exception yields "{}".
     */
    private String makeExtra(byte[] token, long seconds) {
        try {
            JSONObject json = new JSONObject();
            json.put("secret_md5", SecurityUtil.getMD5(token));
            json.put("server_time", Long.toString(seconds));
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "{}";
    }

    // 触发发送密钥二次确认
    private void sendConfirmSecretReq(final String account, byte[] token, String sessionData) {
        // Covers accounts whose pending mTokenNew is null, so no request is built for them.
        if (account == null || token == null) {
            YLog.error(this, "UpdateSecretManager sendConfirmSecretReq: account or token is null");
            return;
        }

        long serverTime = IProtoManager.getInstance().getServerTime() / 1000;
        final ConfirmSecretReq req = new ConfirmSecretReq();
        YYReqInitUtil.initCommon(req);
        req.appInstId = GalneDexApplication.getAppInstId();
        req.passport = String.valueOf(account);
        long yyuid = 0;
        // The signed token comes from TokenHelper using the account, a uid of 0 and the secret.
        req.token = TokenHelper.getToken(account, yyuid, token);
        req.sessionData = sessionData;
        req.extra = makeExtra(token, serverTime);
        Pack pack = new Pack(200);
        req.marshal(pack);

        // One callback decodes both response ids, and a later send replaces it, so the currently
        // installed callback also handles the other request's response and passes null for req;
        // neither handler reads req.
        AuthJNIManager.instance.setHandleResCallback(new g() {
            @Override
            public void onUdbCallback(int servid, byte[] data) {
                switch (servid) {
                    case 0x16007FE9: {
                        ConfirmSecretRes res = new ConfirmSecretRes();
                        res.unmarshal(new Unpack(data));
                        handlerConfirmSecretRes(req, res);
                        break;
                    }
                    case 0x14007FE9: {
                        UpdateSecretRes res = new UpdateSecretRes();
                        res.unmarshal(new Unpack(data));
                        handleUpdateSecretRes(null, res);
                        break;
                    }
                }
            }
        });

        d_2.a(req.getUri(), pack.data());
        YLog.debug(this, "UpdateSecretManager sendConfirmSecretReq:" + req.toString());
    }

    // 触发更新密钥
    private void sendUpdateSecretReq(final String account, byte[] token) {
        if (account == null || token == null) {
            YLog.error(this, "UpdateSecretManager sendUpdateSecretReq: account or token is null");
            return;
        }

        long serverTime = IProtoManager.getInstance().getServerTime() / 1000;
        final UpdateSecretReq req = new UpdateSecretReq();
        YYReqInitUtil.initCommon(req);
        req.appInstId = GalneDexApplication.getAppInstId();
        req.passport = String.valueOf(account);
        long yyuid = 0;
        req.token = TokenHelper.getToken(account, yyuid, token);
        req.extra = makeExtra(token, serverTime);
        Pack pack = new Pack(200);
        req.marshal(pack);

        AuthJNIManager.instance.setHandleResCallback(new g() {
            @Override
            public void onUdbCallback(int servid, byte[] data) {
                switch (servid) {
                    case 0x14007FE9: {
                        UpdateSecretRes res = new UpdateSecretRes();
                        res.unmarshal(new Unpack(data));
                        handleUpdateSecretRes(req, res);
                        break;
                    }
                    case 0x16007FE9: {
                        ConfirmSecretRes res = new ConfirmSecretRes();
                        res.unmarshal(new Unpack(data));
                        handlerConfirmSecretRes(null, res);
                        break;
                    }
                }
            }
        });

        d_2.a(req.getUri(), pack.data());
    }

    /**
     * Entry point; the first sweep runs 5 s later, and removing first means repeated calls never
     * stack parallel timers.
     */
    public void startSecretUpdateTimer() {
        mHandler.removeCallbacks(mSecretUpdateTask);
        mHandler.postDelayed(mSecretUpdateTask, 5000);
    }
}
