/*
 * Links a Baidu sign-in to local accounts and then opens the next screen. bind() stores the
 * calling activity, registers a response handler once, and sends a bind request through UdbAuth
 * that carries the app instance id, a JSON list of known uids and the Baidu token. The reply is
 * posted to the main thread. There, handleBindResponse stores the returned account, calls
 * loginSecureCenter and makes that account active. loginSecureCenter sends a second request
 * through ProtoManager; when its reply arrives, it updates the account status and calls
 * navigateAfterBind. The singleton's passport, token, yyUid and activity fields carry state
 * between these steps.
 */
package com.yy.yyudbsec.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.sapi2.SapiContext;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.android.udbsec.R;
import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.DataCallback;
import com.yy.udbauth.UdbAuth;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.BaseActivity;
import com.yy.yyudbsec.activity.LoginBindActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.VerifySmsCodeActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.baidu.ThridLoginBindReq;
import com.yy.yyudbsec.protocol.pack.baidu.ThridLoginBindRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BaiduLoginBinder {

    /**
     * Created lazily by getInstance; the one shared instance means the handler registered in bind
     * keeps acting on the same fields.
     */
    private static BaiduLoginBinder instance;
    /**
     * Set by each bind call and cleared after navigation, so it holds the screen that started the
     * latest bind.
     */
    private Activity activity;
    /**
     * Filled from a successful bind reply; loginSecureCenter uses it to find the stored account,
     * and its reply callback uses it to update that account's status.
     */
    private String passport;
    private String token;
    private long yyUid;

    /**
     * Makes sure repeated bind calls install the response handler only once.
     */
    boolean registered = false;

    public static BaiduLoginBinder getInstance() {
        if (instance == null) {
            synchronized (BaiduManager.class) {
                if (instance == null) {
                    instance = new BaiduLoginBinder();
                }
            }
        }
        return instance;
    }

    /**
     * A null payload does nothing. A non-zero resCode toasts the server description, or a generic
     * message when the description is empty, and returns without navigating, so the activity stays
     * open.
     */
    private void handleBindResponse(byte[] data) {
        if (data != null) {
            ThridLoginBindRes res = new ThridLoginBindRes();
            PacketReader reader = new PacketReader(data);
            res.read(reader);

            if(res.resCode != 0) {
                String error = "";
                if(!TextUtils.isEmpty(res.description)){
                    error = res.description;
                }else {
                    error = res.getMessage(GalneDexApplication.instance);
                }
                ToastUtils.showShort(error);

                LogUtils2.infoFormat(this, "ThridLoginBindRes rescode:%d", res.resCode);
                return;
            }

            // These fields must be set before loginSecureCenter runs, because it searches the
            // stored accounts by passport.
            passport = res.uname;
            yyUid = res.yyuid;
            token = res.redirectUrl;

            // The account must be stored first, since loginSecureCenter only sends its request
            // when it finds this passport among the saved accounts.
            GalneDexApplication.accountHelper.addAccount(passport, res.payload, (byte) 0, yyUid, token, res.expireTime, res.yyid);

            loginSecureCenter(token);

            ActionReporter.reportAction(UserAction.ACTION_ACCOUNT_SWAP);

            AccountData defaultAccount = GalneDexApplication.accountHelper.getActivedAccount();
            // With no active account the old uid is 0, so the switch goes from 0 to the new uid.
            long yyOldUid = (defaultAccount == null ? 0L : defaultAccount.mYYUid);
            long yyNewUid = yyUid;
            GalneDexApplication.accountHelper.changeActiveAccount(yyOldUid, yyNewUid);
        }
    }



    /**
     * appInstId here receives the token from the bind reply and is sent as the request's account
     * field. Only the first account with a matching passport is used; when none matches, no
     * request is sent and navigateAfterBind is never reached.
     */
    private void loginSecureCenter(String appInstId) {
        LogUtils2.info(this, "loginSecureCenter,AppInstId: " + appInstId);
        try {

            List<AccountData> result = new ArrayList<AccountData>();
            List<AccountData> accountList = GalneDexApplication.accountHelper.getAllAccount();
            for (AccountData accountData : accountList) {
                if (accountData.mPassport.equals(passport)) {
                    result.add(accountData);
                    break;
                }
            }

            if (!result.isEmpty()) {
                AccountData account = result.get(0);
                LogUtils2.infoFormat(this, "Login secure center when bind, passport = %s", account.mPassport);
                LoginSecureCenterReq req = new LoginSecureCenterReq();
                ReqHeaders.populateHeaders(req);
                req.account = appInstId;
                req.token = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
                req.passport = passport;

                // The waiting tip is shown only when the activity is a BaseActivity that is not
                // finishing.
                if (activity != null && activity instanceof BaseActivity && !activity.isFinishing()) {
                    ((BaseActivity) activity).showProgressFromRes(R.string.tip_waiting, null);
                }
                ProtoManager.getInstance().send(req, new ResultCallback() {
                    @Override
                    public void onResult(BaseReq req, BaseRes req2, LogEntry ue) {
                        ue.activity = VerifySmsCodeActivity.class.getSimpleName();

                        if (activity != null && activity instanceof BaseActivity && !activity.isFinishing()) {
                            ((BaseActivity) activity).showProgress(null, null);
                        }

                        LoginSecureCenterRes res = (LoginSecureCenterRes) req2;

                        // Only resCode 0 stores the returned status; every other code only toasts,
                        // and every branch still goes on to navigateAfterBind.
                        switch (res.resCode) {
                            case 0: {
                                LogUtils2.info(this, "SUCCESS");
                                byte status = (byte) res.status;
                                GalneDexApplication.accountHelper.updateAccountStatus(passport, status);
                                break;
                            }
                            case 1270091: {
                                LogUtils2.info(this, "LoginSecureCenterRes DB_ERR");
                                ToastUtils.showShort(R.string.tip_error_db_error);
                                break;
                            }
                            case 1270092: {
                                LogUtils2.info(this, "LoginSecureCenterRes PARAM_ERR");
                                ToastUtils.showShort(R.string.tip_error_params_error);
                                break;
                            }
                            case 1270100: {
                                LogUtils2.error(this, "LoginSecureCenter SERVICE_DESCRIBE!");
                                String error = res.description;
                                ToastUtils.showShort(error);
                                break;
                            }
                            case 1270001: {
                                LogUtils2.info(this, "LoginSecureCenter BLACKLIST");
                                ToastUtils.showShort(R.string.tip_error_blacklist);
                                break;
                            }
                            case 1279900: {
                                LogUtils2.info(this, "LoginSecureCenterRes UNKNOWN_ERR");
                                ToastUtils.showShort(R.string.tip_error_unknown);
                                break;
                            }
                            default: {
                                LogUtils2.infoFormat(this, "LoginSecureCenterRes rescode:%d", res.resCode);
                                // Example: a code of 12345 shows the unknown-error text followed
                                // by ",12345".
                                String errorMsg = GalneDexApplication.instance.getString(R.string.tip_error_unknown) + "," + res.resCode;
                                ToastUtils.showShort(errorMsg);
                            }
                        }
                        navigateAfterBind();
                    }
                });

            }
        } catch (Exception e) {
            // Any exception while reading accounts or sending toasts a network error and skips
            // navigation.
            ThrowableExtension.printStackTrace(e);
            LogUtils2.info(this, "Login secure center,default account is null");
            ToastUtils.showShort(R.string.tip_net_err);
        }
    }

    /**
     * Writes each stored uid as a string value; for example, uids 11 and 22 give
     * [{"yyuid":"11"},{"yyuid":"22"}]. The builder is created only at the first account, so an
     * empty list returns null rather than "[]".
     */
    private String buildAccountsJson() {
        List<AccountData> list = GalneDexApplication.accountHelper.getAllAccount();

        StringBuilder sb = null;
        for (AccountData accountData : list) {
            if (sb == null) {
                sb = new StringBuilder();
                sb.append("[");
            } else {
                sb.append(",");
            }

            sb.append(String.format("{\"yyuid\":\"%s\"}", accountData.mYYUid));
        }

        if (sb != null) {
            sb.append("]");
        }

        if (sb == null) {
            return null;
        } else {
            return sb.toString();
        }
    }

    /**
     * The activity is replaced on every call, but the handler is installed only on the first, so a
     * reply always acts on the latest caller.
     */
    public void bind(Activity activity, String baiduToken) {
        this.activity = activity;

        if(!registered) {
            registered = true;
            AuthJNI.instance().setHandleResCallback(new DataCallback() {
                @Override
                public void onData(int command, final byte[] data) {
                    // Responses for other commands are ignored here. The reply arrives on the
                    // channel's thread; its handling toasts and shows progress, so it runs on the
                    // main thread.
                    if (command == 1140883433) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                handleBindResponse(data);
                            }
                        });
                    }
                }
            });
        }

        sendBindRequest(baiduToken);
    }

    /**
     * Sends the request without waiting. The answer comes back only through the handler installed
     * in bind; if that handler has not been registered, nothing in this class handles the reply.
     */
    public void sendBindRequest(String baiduToken) {
        PacketWriter writer = new PacketWriter(200);
        ThridLoginBindReq req = new ThridLoginBindReq();
        ReqHeaders.populateHeaders(req);

        req.accessToken = "";
        req.platformUserId = GalneDexApplication.getAppInstId();
        // platformName carries the JSON uid list, which is null when no accounts are stored.
        req.platformName = buildAccountsJson();
        req.platformType = 1;

        req.extraParams.put("bind_mobile", "true");
        req.extraParams.put("channel", "");
        req.extraParams.put("ext_info", "");
        req.extraParams.put("flowid", "");
        req.extraParams.put("m", "");
        req.extraParams.put("oauth_type", "");
        req.extraParams.put("oauth_url", "");
        // partner_uid comes from the account currently signed in through the Baidu SDK, and
        // tokenid carries the token passed to bind.
        req.extraParams.put("partner_uid", SapiContext.getInstance().getCurrentAccount().uid);
        req.extraParams.put("rebind", "1");
        req.extraParams.put("request_type", "Oauth");
        req.extraParams.put("reserve1", "");
        req.extraParams.put("reserve2", "");
        req.extraParams.put("reserve3", "");
        req.extraParams.put("source", "bdyy");
        req.extraParams.put("third_appkey", "YOUR_THIRD_APPKEY");
        req.extraParams.put("third_sub_sys", "bdyy");
        req.extraParams.put("token_secret", "");
        req.extraParams.put("tokenid", baiduToken);
        req.extraParams.put("version", "2");

        req.write(writer);
        UdbAuth.sendToServer(req.getCommand(), writer.toByteArray());
    }


    /**
     * True only for passports with the bdyy_ prefix and at least one more character: "bdyy_" alone
     * has length 5 and fails, while "bdyy_a" passes.
     */
    public boolean isBaiduAccount(AccountData account){
       return account != null && !TextUtils.isEmpty(account.mPassport) && account.mPassport.length() > 5 && account.mPassport.startsWith("bdyy_");
    }

    /**
     * Opens MainActivity when any account is stored and LoginBindActivity otherwise; if the count
     * read fails, size stays 0 and LoginBindActivity is chosen. Any Throwable in this method is
     * swallowed.
     */
    protected void navigateAfterBind() {

        try {

            int size = 0;
            try {
                size = (int) GalneDexApplication.accountHelper.getAccountSize();
            } catch (SQLException e) {
                LogUtils2.logException(this, e);
            }

            Intent intent;
            if (size > 0) {
                intent = new Intent(GalneDexApplication.instance, MainActivity.class);
            } else {
                intent = new Intent(GalneDexApplication.instance, LoginBindActivity.class);
            }

            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity; CLEAR_TOP removes the screens above an existing
            // instance of the target.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GalneDexApplication.instance.startActivity(intent);

            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            // Clearing the field drops this singleton's reference to the finished screen.
            activity = null;

        } catch (Throwable ignore) {
        }
    }


}
