/*
 * Binds a third-party login to a local account and then logs that account into the secure center,
 * using two server round trips. doThirdLoginNew keeps the calling activity, registers a callback
 * for the bind response and sends the request built by sendThridLoginBindReq. On success,
 * handleThridLoginBindRes stores the returned account and calls loginSecureCenter.
 * loginSecureCenter registers a second callback and sends its own request; when that response
 * arrives it records the account status and routes to a home screen through goHomeAndFinish. The
 * steps share mPassport, mYYUid, mAppInstId and mActivity on the single instance, so a bind
 * response must fill them before the secure-center step reads them.
 */
package com.yy.yyudbsec.baidu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.sapi2.SapiContext;
import com.yy.android.udbsec.R;
import com.yy.udbauth.AuthJNI;
import com.yy.udbauth.d_2;
import com.yy.udbauth.g;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.BaseActivity;
import com.yy.yyudbsec.activity.LoginBindActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.jni.TokenHelper;
import com.yy.yyudbsec.protocol.pack.Pack;
import com.yy.yyudbsec.protocol.pack.Unpack;
import com.yy.yyudbsec.protocol.pack.baidu.ThridLoginBindReq;
import com.yy.yyudbsec.protocol.pack.baidu.ThridLoginBindRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterRes;
import com.yy.yyudbsec.report.HiidoUtil;
import com.yy.yyudbsec.report.ReportAction;
import com.yy.yyudbsec.utils.AuthJNIManager;
import com.yy.yyudbsec.utils.ToastEx;
import com.yy.yyudbsec.utils.YLog;
import com.yy.yyudbsec.utils.YYReqInitUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 百度登录管理类
 * 1.第三方登录绑定
 * 2.登录安全中心
 * <p/>
 */
public class BaiduLoginManager {

    private static final String TAG = "BaiduLoginManager";

    private static BaiduLoginManager mInstance;

    /**
     * Lazily creates the one shared instance. It checks for null again inside the lock, so two
     * threads that both pass the first check still build only one.
     */
    public static BaiduLoginManager get() {
        if (mInstance == null) {
            synchronized (BaiduManager.class) {
                if (mInstance == null) {
                    mInstance = new BaiduLoginManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * 返回当前用户已经登录过的账号列表
     */
    private String getAccountList() {
        // Builds a JSON array with one yyuid object per stored account; for example, uids 11 and
        // 22 give [{"yyuid":"11"},{"yyuid":"22"}]. With no stored accounts, sb stays null and the
        // method returns null rather than "[]".
        String ret = null;
        StringBuilder sb = null;
        List<AccountData> listData = GalneDexApplication.sDB.getAllAccount();
        for (AccountData ad : listData) {
            if (sb == null) {
                sb = new StringBuilder();
                sb.append("[");
            } else {
                sb.append(",");
            }
            sb.append(String.format("{\"yyuid\":\"%s\"}", ad.mYYUid));
        }
        if (sb != null) {
            sb.append("]");
        }

        return sb != null ? sb.toString() : ret;
    }

    /**
     * These fields are filled from a successful bind response. loginSecureCenter and its response
     * callback read them later to pick the account and update its status.
     */
    private long mYYUid;
    private String mAppInstId;
    private String mPassport;

    private void handleThridLoginBindRes(byte[] data) {
        // Null data ends the method without a message or a log entry.
        if (data != null) {
            ThridLoginBindRes res = new ThridLoginBindRes();
            res.unmarshal(new Unpack(data));
            // Result 0 is success. The account is stored with the returned secret and a status
            // byte of 0, the secure-center login is sent, and the new uid then replaces the
            // current active one.
            if (res.resCode == 0) {
                mPassport = res.uname;
                mYYUid = res.yyuid;
                mAppInstId = res.appInstId;
                GalneDexApplication.sDB.addAccount(mPassport, res.secret, (byte) 0, mYYUid, mAppInstId, res.updateTime, res.yyid);
                loginSecureCenter(mAppInstId);
                HiidoUtil.statEvent(ReportAction.ACTION_ACCOUNT_SWAP);
                AccountData ddd = GalneDexApplication.sDB.getActivedAccount();
                // When no account is active, 0 is passed as the previous uid.
                GalneDexApplication.sDB.changeActiveAccount(ddd == null ? 0 : ddd.mYYUid, mYYUid);
            } else {
                // Prefers the description text sent by the server and falls back to the response's
                // own text for its code.
                ToastEx.show(!TextUtils.isEmpty(res.description) ? res.description : res.getDesc(GalneDexApplication.sContext));
                YLog.info(this, "ThridLoginBindRes rescode:%d", res.resCode);
            }
        }
    }

    /**
     * Uses the first stored account whose passport equals mPassport, so mPassport must be set
     * before this call. With no match, no request is sent, no dialog is shown and goHomeAndFinish
     * is not reached. The token comes from TokenHelper, built from that account's passport, uid
     * and stored token.
     */
    private void loginSecureCenter(String appInstId) {
        YLog.info(this, "loginSecureCenter,AppInstId: " + appInstId);
        try {
            List<AccountData> listData = new ArrayList<>();
            List<AccountData> list = GalneDexApplication.sDB.getAllAccount();
            for (AccountData ac : list) {
                if (ac.mPassport.equals(mPassport)) {
                    listData.add(ac);
                    break;
                }
            }

            if (!listData.isEmpty()) {
                AccountData data = listData.get(0);
                YLog.info(this, "Login secure center when bind, passport = %s", data.mPassport);
                LoginSecureCenterReq req = new LoginSecureCenterReq();
                YYReqInitUtil.initCommon(req);
                req.appInstId = appInstId;
                req.token = TokenHelper.getToken(data.mPassport, data.mYYUid, data.mToken);
                req.passport = mPassport;

                // The progress dialog appears only on a BaseActivity that is not finishing; any
                // other activity gets no dialog.
                if (mActivity != null && mActivity instanceof BaseActivity && !mActivity.isFinishing()) {
                    ((BaseActivity) mActivity).showProgressDialog(R.string.tip_waiting, null);
                }

                Pack p = new Pack(200);
                req.marshal(p);

                // The callback is registered before d_2.a sends the request. It acts only on the
                // one secure-center uri and ignores every other uri.
                AuthJNIManager.instance.setHandleResCallback(new g() {
                    @Override
                    public void onUdbCallback(int uri, byte[] data) {
                        if (uri == 167804905) {
                            LoginSecureCenterRes res = new LoginSecureCenterRes();
                            res.unmarshal(new Unpack(data));
                            // Calls showProgressDialog again with null arguments once the response
                            // arrives, under the same live-BaseActivity check as before the send.
                            if (mActivity != null && mActivity instanceof BaseActivity && !mActivity.isFinishing()) {
                                ((BaseActivity) mActivity).showProgressDialog(null, null);
                            }
                            // Result 0 stores the returned status, cast to a byte, on the account
                            // for mPassport. Each known error code shows its own message. Any
                            // other code shows the unknown-error text with the code appended after
                            // a comma, for example "text,1234".
                            switch (res.resCode) {
                                case 0:
                                    YLog.info(this, "SUCCESS");
                                    byte stateByte = (byte) res.status;
                                    GalneDexApplication.sDB.updateAccountStatus(mPassport, stateByte);
                                    break;
                                case 1270091:
                                    YLog.info(this, "LoginSecureCenterRes DB_ERR");
                                    ToastEx.show(R.string.tip_error_db_error);
                                    break;
                                case 1270092:
                                    YLog.info(this, "LoginSecureCenterRes PARAM_ERR");
                                    ToastEx.show(R.string.tip_error_params_error);
                                    break;
                                case 1270001:
                                    YLog.info(this, "LoginSecureCenter BLACKLIST");
                                    ToastEx.show(R.string.tip_error_blacklist);
                                    break;
                                case 1270100:
                                    YLog.error(this, "LoginSecureCenter SERVICE_DESCRIBE!");
                                    ToastEx.show(res.description);
                                    break;
                                case 1279900:
                                    YLog.info(this, "LoginSecureCenterRes UNKNOWN_ERR");
                                    ToastEx.show(R.string.tip_error_unknown);
                                    break;
                                default:
                                    YLog.info(this, "LoginSecureCenterRes rescode:%d", res.resCode);
                                    ToastEx.show(GalneDexApplication.sContext.getString(R.string.tip_error_unknown) + "," + res.resCode);
                                    break;
                            }
                            // Every parsed response, success or error, ends in the home routing.
                            goHomeAndFinish();
                        }
                    }
                });

                d_2.a(req.getUri(), p.data());
            }
        } catch (Exception e) {
            e.printStackTrace();
            YLog.info(this, "Login secure center,default account is null");
            ToastEx.show(R.string.tip_net_err);
        }
    }

    boolean mIsSetHandleResCallback = false;

    /**
     * Set by doThirdLoginNew and cleared by goHomeAndFinish. While it is null, no dialog is shown
     * and no activity is finished.
     */
    private Activity mActivity;

    /**
     * 第三方登录，新增
     */
    public void doThirdLoginNew(final Activity activity, final String tokenid) {
        // Kept so later responses can show progress on this activity and finish it. The singleton
        // holds it until goHomeAndFinish releases it or the next call replaces it.
        mActivity = activity;

        // Registered on AuthJNI before the request is sent. Only the bind response uri is passed
        // to handleThridLoginBindRes.
        AuthJNI.instance().setHandleResCallback(new g() {
            @Override
            public void onUdbCallback(int uri, byte[] data) {
                switch (uri) {
                    case 1140883433:
                        handleThridLoginBindRes(data);
                        break;
                }
            }
        });

        sendThridLoginBindReq(tokenid);
    }

    /**
     * 判断是否为百度系账号
     */
    public boolean isBaiduAccount(AccountData ad) {
        // Needs the prefix plus at least one more character: "bdyy_1" passes, while "bdyy_" has
        // length 5 and fails.
        return ad != null && !TextUtils.isEmpty(ad.mPassport) && ad.mPassport.length() > 5 && ad.mPassport.startsWith("bdyy_");
    }

    /**
     * Opens MainActivity when at least one account is stored, otherwise LoginBindActivity. A
     * SQLException while counting leaves the size at 0 and so picks LoginBindActivity.
     */
    protected void goHomeAndFinish() {
        try {
            int accountSize = 0;
            try {
                accountSize = (int) GalneDexApplication.sDB.getAccountSize();
            } catch (SQLException e) {
                YLog.error(this, e);
            }
            Intent intent;

            if (accountSize > 0) {
                intent = new Intent(GalneDexApplication.sContext, MainActivity.class);
            } else {
                intent = new Intent(GalneDexApplication.sContext, LoginBindActivity.class);
            }
            // The start uses the application context rather than an activity, so NEW_TASK is added
            // next to CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GalneDexApplication.sContext.startActivity(intent);
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
            }
            // Dropping the reference stops the singleton from holding the finished activity; any
            // failure in this method is caught and ignored below.
            mActivity = null;
        } catch (Throwable ee) {
        }
    }

    /**
     * 发送第三方绑定请求到udb
     */
    public void sendThridLoginBindReq(String tokenid) {
        // Sends the request and returns at once. The answer arrives through whatever callback is
        // registered, which is the one set by doThirdLoginNew when called through it.
        Pack p = new Pack(200);

        ThridLoginBindReq req = new ThridLoginBindReq();
        YYReqInitUtil.initCommon(req);
        req.clientIp = "";
        req.appInstId = GalneDexApplication.getAppInstId();
        // Null when no account is stored yet.
        req.accountList = getAccountList();
        req.status = 1;

        // Apart from fixed values, the map carries only two inputs: the uid of the current
        // SapiContext account and the given tokenid.
        req.thirdTokenMap.put("bind_mobile", "true");
        req.thirdTokenMap.put("channel", "");
        req.thirdTokenMap.put("ext_info", "");
        req.thirdTokenMap.put("flowid", "");
        req.thirdTokenMap.put("m", "");
        req.thirdTokenMap.put("oauth_type", "");
        req.thirdTokenMap.put("oauth_url", "");
        req.thirdTokenMap.put("partner_uid", SapiContext.getInstance().getCurrentAccount().uid);
        req.thirdTokenMap.put("rebind", "1");
        req.thirdTokenMap.put("request_type", "Oauth");
        req.thirdTokenMap.put("reserve1", "");
        req.thirdTokenMap.put("reserve2", "");
        req.thirdTokenMap.put("reserve3", "");
        req.thirdTokenMap.put("source", "bdyy");
        req.thirdTokenMap.put("third_appkey", "YOUR_THIRD_APP_KEY");
        req.thirdTokenMap.put("third_sub_sys", "bdyy");
        req.thirdTokenMap.put("token_secret", "");
        req.thirdTokenMap.put("tokenid", tokenid);
        req.thirdTokenMap.put("version", "2");

        req.marshal(p);
        d_2.a(req.getUri(), p.data());

    }

}
