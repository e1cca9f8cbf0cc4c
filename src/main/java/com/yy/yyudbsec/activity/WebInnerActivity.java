/*
 * Hosts an in-app WebView that opens the URL passed in the OPEN_URL extra, or a home page when
 * none is given, and exposes two JavaScript bridge objects to the loaded pages. Static start*
 * helpers build the launching intent, so callers pick a page instead of assembling intents. Bridge
 * methods run on the WebView's bridge thread and post to the UI thread with runOnUiThread whenever
 * they touch the WebView. Methods that hand out account data or device identifiers, or that open
 * other apps, first call isPageOrigin, which compares mShownUrl (updated in onPageStarted) with
 * mBaseUrl. Camera, album, face-verification and identity-app results come back through
 * onActivityResult, onNewIntent or listener callbacks, and invokeJavascript pushes them into the
 * page.
 */
package com.yy.yyudbsec.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.callback.AccountToolsCallback;
import com.baidu.sapi2.dto.AccountToolsDTO;
import com.baidu.sapi2.result.SapiResult;
import com.mob.MobSDK;
import com.yanzhenjie.permission.f.b.b_2;
import com.yy.android.udbsec.R;
import com.yy.sec.yyprivacysdk.lib.DisplayHelper;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.faceverify.FaceVerify;
import com.yy.yyudbsec.biz.faceverify.FaceVerifyListener;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.jni.TokenHelper;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;
import com.yy.yyudbsec.report.HiidoUtil;
import com.yy.yyudbsec.report.ReportAction;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.PictureUtils;
import com.yy.yyudbsec.utils.SharedPref;
import com.yy.yyudbsec.utils.ToastEx;
import com.yy.yyudbsec.utils.YLog;
import com.yy.yyudbsec.utils.thread.SimpleTaskExecutor;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.BindInvalidDialog;
import com.yy.yyudbsec.widget.PermissionDialog;

import helper.DownloadHelper;
import helper.ToolHolder;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

/**
 * Silences lint for the two things init does on purpose: enabling JavaScript and registering
 * bridge objects with addJavascriptInterface.
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebInnerActivity extends BaseActivity {
    public static final String TAG = WebInnerActivity.class.getSimpleName();

    // Each fixed page below is opened by one of the static start* helpers; some helpers append a
    // fragment such as "#mark" or "#Qu" at call time.
    private static final String ACCOUNT_APPEAL_URL = "https://cnsecapp-complaint.acme.example/wapaq/submit/start.action?appid=YOUR_APP_ID";
    private static final String ACCOUNT_EXCEPTION_URL = "https://cnsecapp-aq.acme.example/p/face/unban/index.do?appid=YOUR_APP_ID";
    private static final String ACCTOUNT_LOCKS_URL = "https://cnsecapp-aq.acme.example/app/acmesec/acctlock.html";
    private static final String AQYY_URL = "https://cnsecapp-aq.acme.example";
    private static final String CERTIFICATE_URL = "https://web.acme.example/license/index.html";
    private static final String CHANGE_PASSWORD_URL = "https://cnsecapp-aq.acme.example/app/acmesec/changepassword.html";
    private static final String CONTACT_URL = "https://udbres.acme.example/aq/contact.html ";
    private static final String FAQ_URL = "https://cnsecapp-aq.acme.example/p/acmesec/faq/index.do";
    public static final String HD_URL = "https://cnsecapp-aq.acme.example/p/acmesec/activity/index.do";
    private static final String HOME_URL = "https://cnsecapp-aq.acme.example/index.do";
    private static final String LOGIN_PROTECT_URL = "https://cnsecapp-aq.acme.example/app/acmesec/safecoefficient.html";
    private static final String MY_BANK_CARD_URL = "https://payplf-gate.acme.example/kuaijie/udbWap/unBindCards.do";
    private static final String PERSON_POLICY_URL = "https://cnsecapp-aq.acme.example/app/acmeSafePerson.html";
    private static final String PRIVATE_URL = "https://cnsecapp-aq.acme.example/app/acmeSafeCenter.html";
    private static final String QUERY_APPEAL_RESULT_URL = "https://cnsecapp-complaint.acme.example/wap/query/init.action";
    private static final String RECHARGESTATE_URL = "https://cnsecapp-aq.acme.example/app/acmesec/rechargestate.html";
    private static final String REGISTER_URL = "https://zc.acme.example/license.html";
    // The two %s slots are filled by startRelativeAccountActivity with the active account's uid
    // first and its computed token second.
    private static final String RELATIVE_ACCOUNT_URL = "https://cnsecapp-aq.acme.example/acct/related/index.do?appid=YOUR_APP_ID&yyuid=%s&mbtoken=%s&nationidflag=1";
    private static final String TEST_RELATIVE_ACCOUNT_URL = "https://aqtest.acme.example/acct/related/index.do?appid=YOUR_APP_ID&yyuid=%s&mbtoken=%s&nationidflag=1";
    private static final String THIRD_POLICY_URL = "https://cnsecapp-aq.acme.example/policy-android.html";
    private static final String UC_URL = "https://cnsecapp-aq.acme.example/p/acmesec/user/index.do";

    // Key of the intent extra that init reads the page URL from; startActivity and
    // startActivityForResult write it.
    public static final String OPEN_URL = "OPEN_URL";
    private final String mServiceSiteNumber = "YOUR_SERVICE_SITE_NUMBER";
    // orgID and appID are sent as extras to the identity app in cyberAuthCerticate.
    private final String orgID = "YOUR_ORG_ID";
    private final String appID = "YOUR_CTID_APP_ID";
    // Install guide opened in the external browser when the identity app is missing; the web
    // client also compares mBaseUrl against it to decide when to jump to the app store instead.
    private final String mNationalCertificationUrl = "https://cdnrefresh.ctdidcii.cn/w1/WHClient_H5/Install/InstallGuide.html";

    private WebView mWebView = null;
    // Assigned only in init; isPageOrigin uses it as the reference origin, and verification checks
    // whether it starts with UC_URL.
    private String mBaseUrl; // 记录load的url
    // The page the WebView is showing, set on the UI thread as each page starts loading, so that
    // the bridge, which runs on its own thread, can tell whether it is still the opened site.
    private volatile String mShownUrl;
    // Filled from the "resultUrl" field in cyberAuthCerticate; onNewIntent appends the identity
    // app's results to it, and an empty value makes onNewIntent do nothing.
    private String mResultUrl = "";
    private final int mNationalRequestCode = 100;
    // Makes the store redirect and finish in the web client happen at most once, even if both
    // onPageFinished and onReceivedHttpError match the guide page.
    private boolean mIsJumpPlay = false;

    private AppBar mAppBar;
    private LinearLayout webmain;
    // Shown in place of the WebView after onReceivedError; the back, reload and retry handlers
    // swap the two views back.
    private LinearLayout mErrorView;
    private ProgressBar mLoadwebProgress;

    // Registered in init under the name "mbjscript", so page script calls these methods as
    // window.mbjscript.name(...); they are invoked off the UI thread, which is why WebView calls
    // are posted with runOnUiThread.
    private class WebJavaScriptInterface {

        /**
         * JScriptObject1 is the name under which the separate AndroidJSInterfaceV2 instance is
         * registered, not this class.
         */
        public static final String JScriptObject = "mbjscript";
        public static final String JScriptObject1 = "AndroidJSInterfaceV2";
        /**
         * Written by verification and read by checkLoginSuccess and isLoginSuccess; it starts
         * false, so both report "not logged in" until the page has called verification.
         */
        private boolean isLoginSuccess = false;//默认为false

        /**
         * Shows whatever text the page passes, with no origin check.
         */
        @JavascriptInterface
        public void showToast(String msg) {
            YLog.debug(TAG, "showToast");
            ToastEx.show(msg);
        }

        /**
         * Only acts when there is history to return to; it also hides the error view because a
         * failed load may have replaced the WebView with it.
         */
        @JavascriptInterface
        public void goBack() {
            YLog.debug(TAG, "goBack");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        mWebView.setVisibility(View.VISIBLE);
                        mErrorView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void goForward() {
            YLog.debug(TAG, "goForward");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.goForward();
                }
            });
        }

        /**
         * The network check runs on the bridge thread before anything is posted; clearCache(true)
         * also drops disk-cached files so the reload fetches the page again. Unlike the footer
         * reload, it leaves the error view as it is.
         */
        @JavascriptInterface
        public void reload() {
            YLog.debug(TAG, "reload");
            if (!NetworkUtils.isNetworkAvailable(WebInnerActivity.this)) {
                ToastEx.show(R.string.tip_net_err);
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.clearCache(true);
                    mWebView.reload();
                }
            });
        }

        /**
         * Loads the new URL in this same WebView rather than a new window; once it starts loading,
         * onPageStarted moves mShownUrl to it, and that changes what isPageOrigin reports.
         */
        @JavascriptInterface
        public void openWin(String newUrl) {
            YLog.debug(TAG, "openWin newUrl=%s", newUrl);

            if (!NetworkUtils.isNetworkAvailable(WebInnerActivity.this)) {
                ToastEx.show(R.string.tip_net_err);
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(newUrl);
                }
            });
        }

        /**
         * Closes this screen directly from the bridge thread.
         */
        @JavascriptInterface
        public void closeWin() {
            YLog.debug(TAG, "closeWin");
            finish();
        }

        /**
         * Does nothing when DownloadHelper reports it is not enabled.
         */
        @JavascriptInterface
        public void openDownloadPath() {
            YLog.debug(TAG, "openDownloadPath");
            if (DownloadHelper.isEnabled()) {
                DownloadHelper.Manager.openDownloadDir(WebInnerActivity.this);
            }
        }

        /**
         * The url identifies which download to cancel, matching the url given to
         * DownloadHelper.Manager.start; ignored when DownloadHelper is disabled.
         */
        @JavascriptInterface
        public void cancelDownload(String url) {
            YLog.debug(TAG, "cancelDownload url=%s", url);
            if (DownloadHelper.isEnabled()) {
                DownloadHelper.Manager.cancel(url);
            }
        }

        @JavascriptInterface
        public boolean isNetworkAvailable() {
            YLog.debug(TAG, "isNetworkAvailable call");
            return NetworkUtils.isNetworkAvailable(getApplicationContext());
        }

        /**
         * Hands the URL to whichever app handles ACTION_VIEW for it; returns silently when the
         * shown page is not on the opened origin.
         */
        @JavascriptInterface
        public void gotoSysBrowser(String url) {
            if (!isPageOrigin()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        /**
         * Returns an empty string instead of the install id when the shown page is off-origin.
         */
        @JavascriptInterface
        public String getInstid() {
            if (!isPageOrigin()) {
                return "";
            }
            return GalneDexApplication.getAppInstId();
        }

        /**
         * Returns an empty string both when the page is off-origin and when no account is active,
         * so the page cannot tell these cases apart.
         */
        @JavascriptInterface
        public String getPasspord() {
            YLog.debug(TAG, "getPasspord");

            AccountData account = isPageOrigin() ? GalneDexApplication.sDB.getActivedAccount() : null;
            if (account != null) {
                return account.mPassport;
            }

            return "";
        }

        /**
         * Falls back to "0" in the same two cases; otherwise the uid is turned into text by
         * concatenation, e.g. uid 12345 gives "12345".
         */
        @JavascriptInterface
        public String getYYUID() {
            YLog.debug(TAG, "getYYUID");

            AccountData account = isPageOrigin() ? GalneDexApplication.sDB.getActivedAccount() : null;
            if (account != null) {
                return account.mYYUid + "";
            }
            return "0";
        }

        /**
         * Returns the login record stored under the active account's passport, or an empty string
         * off-origin or with no account.
         */
        @JavascriptInterface
        public String getLastLog() {
            YLog.debug(TAG, "getLastLog");

            AccountData account = isPageOrigin() ? GalneDexApplication.sDB.getActivedAccount() : null;
            if (account != null) {
                return SharedPref.instance().getLoginRecordForWebActivity(
                        account.mPassport);
            }
            return "";
        }

        /**
         * Opens the passport SDK's account tool of type 4; the outcome is only logged and never
         * returned to the page. Catching Throwable keeps an SDK failure from escaping on the
         * bridge thread.
         */
        @JavascriptInterface
        public void goAppeal() {
            YLog.debug(TAG, "goAppeal");
            try {
                AccountToolsDTO accountToolsDTO = new AccountToolsDTO();
                accountToolsDTO.context = WebInnerActivity.this;
                accountToolsDTO.toolsType = 4;
                PassportSDK.getInstance().loadAccountTools(accountToolsDTO, new AccountToolsCallback() {

                    @Override
                    public void onFinish(SapiResult result) {
                        Log.i(TAG, "resultCode" + result.getResultCode());
                    }
                });
            } catch (Throwable e) {
                Log.e("pass", "goAppeal:" + e.toString());
            }
        }

        /**
         * A NameNotFoundException and a null PackageInfo both count as not installed.
         * cyberAuthCerticate also calls this method directly.
         */
        @JavascriptInterface
        public boolean isAppInstalled(String pkg) {
            YLog.debug(TAG, "isAppInstalled pageName=%s", pkg);
            PackageManager pm = WebInnerActivity.this.getPackageManager();
            PackageInfo info;
            try {
                info = DisplayHelper.getPackageInfo(pm, pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            if (info == null) {
                return false;
            } else {
                YLog.debug(TAG, "isAppInstalled %s is installed", pkg);
                return true;
            }
        }

        /**
         * When the app is missing it tries the store; if no store handles the intent, it shows the
         * download URL as a toast and opens it through gotoSysBrowser, which repeats the origin
         * check. When the app is installed but has no launch intent, it opens the download URL. A
         * null download URL ends both fallbacks without further action.
         */
        @JavascriptInterface
        public void openApp(String appPackege, String appdownLoadUrl) {
            String detailAppInfo = "appPackege[" + appPackege + "] appdownLoadUrl[" + appdownLoadUrl + "]";
            if (!isPageOrigin()) {
                return;
            }
            if (!ToolHolder.tool.isInstalled(getApplicationContext(), appPackege)) {
                //未安装跳转商店
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?" + "id=" + appPackege));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    System.out.println(">>>>>>>.....找不到........" + appdownLoadUrl);
                    if (appdownLoadUrl != null) {
                        ToastEx.show(appdownLoadUrl);
                        gotoSysBrowser(appdownLoadUrl);
                    }
                }
                return;
            }
            //已安装
            YLog.debug(TAG, "startApp pageName=%s", appPackege);

            Intent intent = getPackageManager().getLaunchIntentForPackage(appPackege);
            if (intent != null) {
                startActivity(intent);
            } else {
                YLog.error(TAG, "startApp failed pageName=%s", appPackege);
                if (appdownLoadUrl != null) {
                    gotoSysBrowser(appdownLoadUrl);
                }
            }

        }

        /**
         * TokenHelper derives the value from passport, uid and the stored token; "000000" is
         * returned off-origin or when no account is active.
         */
        @JavascriptInterface
        public String getSeqToken() {
            AccountData account = isPageOrigin() ? GalneDexApplication.sDB.getActivedAccount() : null;
            if (account != null) {
                return TokenHelper.getToken(account.mPassport, account.mYYUid, account.mToken);
            }
            return "000000";
        }

        /**
         * Returns an empty string off-origin; otherwise it returns whatever NetworkUtils.getImei
         * reads.
         */
        @JavascriptInterface
        public String getImei() {
            if (!isPageOrigin()) {
                return "";
            }
            return NetworkUtils.getImei(getApplicationContext());
        }

        //验证token是否失效
        @JavascriptInterface
        public boolean verification(String seqtoken) {
            YLog.debug(TAG, "verification---->" + seqtoken);
            if (mBaseUrl.startsWith(UC_URL)) {
                if (null != seqtoken && !seqtoken.equals("invalid")) {
                    isLoginSuccess = true;
                } else {
                    isLoginSuccess = false;
                    new BindInvalidDialog(WebInnerActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                }
            } else {
                isLoginSuccess = true;
            }
            return isLoginSuccess;
        }

        @JavascriptInterface
        private boolean checkLoginSuccess() {
            // Same flag as isLoginSuccess, but it also shows a toast when the flag is false.
            if (!isLoginSuccess) {
                ToastEx.show("没授权登录");
            }
            return isLoginSuccess;
        }

        @JavascriptInterface
        private boolean isLoginSuccess() {
            return isLoginSuccess;
        }

        //JS调用 打开拍照和相册
        @JavascriptInterface
        public void openCameraOrAlbumCommon(final String type) {
            YLog.info(TAG, "invoke " + "openCameraOrAlbumCommon" + " param= " + type);
            if (TextUtils.isEmpty(type)) return;
            mType = type;
            //检查权限
            if ("1".equals(type)) {//拍照
                // When the b_2.a check is false, a PermissionDialog is shown first; its open
                // button continues to openCameraAndAlbumCommon, and its cancel button does
                // nothing, so the page gets no callback in that case.
                if (!com.yanzhenjie.permission.b_2.a(WebInnerActivity.this, Manifest.permission.CAMERA)) {
                    final PermissionDialog dialog = new PermissionDialog(WebInnerActivity.this, 2);
                    dialog.setOnPermissionClickListener(new PermissionDialog.OnPermissionClickListener() {
                        @Override
                        public void onOpen() {
                            //申请权限
                            openCameraAndAlbumCommon(type);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                } else {
                    openCameraAndAlbumCommon(type);
                }

            }
            // Same dialog pattern as the camera branch, but checked against WRITE_EXTERNAL_STORAGE
            // and with a different dialog number.
            if ("2".equals(type)) {//相册
                if (!com.yanzhenjie.permission.b_2.a(WebInnerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final PermissionDialog dialog = new PermissionDialog(WebInnerActivity.this, 3);
                    dialog.setOnPermissionClickListener(new PermissionDialog.OnPermissionClickListener() {
                        @Override
                        public void onOpen() {
                            //申请权限
                            openCameraAndAlbumCommon(type);

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                } else {
                    openCameraAndAlbumCommon(type);

                }

            }


        }

        //人脸识别
        @JavascriptInterface
        public void faceAuthCerticate(String param, String callback) {
            YLog.info(TAG, "invoke " + "faceAuthCerticate" + " param= " + param);
            //检查权限
            if (!com.yanzhenjie.permission.b_2.a(WebInnerActivity.this, Manifest.permission.CAMERA)) {
                final PermissionDialog dialog = new PermissionDialog(WebInnerActivity.this, 1);
                dialog.setOnPermissionClickListener(new PermissionDialog.OnPermissionClickListener() {
                    @Override
                    public void onOpen() {
                        faceVerify(param);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            } else {
                faceVerify(param);
            }
        }

        //网络身份认证，未安装认证应用时打开安装引导页
        @JavascriptInterface
        public void cyberAuthCerticate(String data, String callback) {
            Log.e(TAG, "cyberAuthCerticate-data:" + data + ", callback:" + callback);
            if (!isAppInstalled("cn.cyberIdentity.certification")) {
                startUrlByBrowser(WebInnerActivity.this, mNationalCertificationUrl);
                return;
            }
            try {
                JSONObject json = new JSONObject(data);
                mResultUrl = json.getString("resultUrl");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ComponentName componentName = new ComponentName("cn.cyberIdentity.certification",
                    "cn.wh.project.view.v.authorization.WAuthActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.putExtra("orgID", orgID);
            intent.putExtra("appID", appID);
            // A random UUID string is 36 characters with hyphens; substring(0, 32) keeps the first
            // 32 with hyphens included, e.g. "123e4567-e89b-12d3-a456-426614174000" becomes
            // "123e4567-e89b-12d3-a456-42661417".
            intent.putExtra("bizSeq", UUID.randomUUID().toString().substring(0, 32));
            intent.putExtra("type", "0");
            // Passes this class name and the package; onNewIntent reads resultCode, resultDesc and
            // idCardAuthData from the intent that comes back and forwards them to mResultUrl.
            intent.putExtra("clsT", WebInnerActivity.this.getClass().getName());
            intent.putExtra("packageName", getPackageName());
            startActivity(intent);
        }

        //跳转应用市场
        @JavascriptInterface
        public void gotoAppstore(String pageName) {
            YLog.debug(TAG, "togoAppstore:=" + pageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?" + "id=" + pageName));
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastEx.show(R.string.tips_open_market_err);
            }
        }

        @JavascriptInterface
        public void goShare(final String strTitle, final String strText, final String strUrl) {
            YLog.debug(TAG, "goShare");

            final OnekeyShare oks = new OnekeyShare();
            // 去自定义不同平台的字段内容
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    try {
                        paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new));

                        paramsToShare.setTitle(strTitle);
                        paramsToShare.setText(strText);

                        if ("SinaWeibo".equals(platform.getName())) {
                            paramsToShare.setUrl(strUrl);
                            paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        }

                        if ("QQ".equals(platform.getName())) {
                            paramsToShare.setTitleUrl(strUrl);
                            paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new));
                        }

                        if ("QZone".equals(platform.getName())) {
                            paramsToShare.setTitleUrl(strUrl);
                            paramsToShare.setSite(strTitle);
                            paramsToShare.setSiteUrl(strUrl);
                            paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new));
                        }
                    } catch (Throwable e) {
                    }
                }
            });

            try {
                //自定义复制链接按钮
                oks.setCustomerLogo(BitmapFactory.decodeResource(getResources(), R.drawable.copy_link), "复制链接", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // The copy-link button puts strUrl on the clipboard as plain text.
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", strUrl));
                            Toast.makeText(v.getContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                        } catch (Throwable e) {
                        }
                    }
                });
            } catch (Throwable e) {
            }

            Platform qqPlatform = null;
            try {
                qqPlatform = ShareSDK.getPlatform(QQ.NAME);
            } catch (Throwable t) {
            }

            // QQ客户端不可用时隐藏QQ和QQ空间
            if (qqPlatform == null || !qqPlatform.isClientValid()) {
                oks.addHiddenPlatform(QQ.NAME);
                oks.addHiddenPlatform(QZone.NAME);
            }

            // 启动分享GUI
            oks.show(MobSDK.getContext());
        }

        @JavascriptInterface
        public boolean downloadFile(String strUrl, String strFileName) {
            ToastEx.show("后台下载中");
            YLog.debug(TAG, "download url=%s, appName=%s", strUrl, strFileName);

            if (!NetworkUtils.isNetworkAvailable(WebInnerActivity.this)) {
                ToastEx.show(R.string.tip_net_err);
                return false;
            }
            //只允许下载指定下载域名下的文件
            if (strUrl.startsWith("https://acmedl.globex.example/")) {
                if (DownloadHelper.isEnabled()) {
                    DownloadHelper.DownloadRequest req = new DownloadHelper.DownloadRequest();
                    req.title = "Acme安全中心";
                    req.url = strUrl;
                    req.text = strFileName;
                    req.showNotification = true;
                    req.listener = mDownloadListener;

                    boolean ret = DownloadHelper.Manager.start(req);

                    return ret;
                }

                Uri uri = Uri.parse(strUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                return true;
            }

            return false;
        }

        /**
         * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the
         * activities above it, this screen included.
         */
        @JavascriptInterface
        public void goHome() {
            YLog.debug(TAG, "goHome");
            Intent i = new Intent();
            i.setClass(WebInnerActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    // Registered under "AndroidJSInterfaceV2". verifyToken ignores an empty token and leaves the
    // screen open. Otherwise it stores the token both in the static LoginBindRes.VERIFY_TOKEN and
    // in the result intent, then finishes with RESULT_OK, which is what callers of
    // startActivityForResult receive. errType is only logged.
    private class AndroidJSInterfaceV2 {
        @JavascriptInterface
        public void verifyToken(String token, int errType) {
            YLog.debug(TAG, "verifyToken =%s    %s", token, errType + "");
            if (TextUtils.isEmpty(token)) return;
            LoginBindRes.VERIFY_TOKEN = token;
            Intent intent = new Intent();
            intent.putExtra(LoginBindRes.VERIFY_TOKEN_KEY, token);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    // Footer forward button; unlike the bridge goForward, it runs on the UI thread and refuses to
    // act when offline.
    private ImageView.OnClickListener goForward = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(WebInnerActivity.this)) {
                ToastEx.show(R.string.tip_net_err);
                return;
            }

            mWebView.goForward();
        }
    };

    // Shared by the error view's retry button and the footer reload button, so it also restores
    // the WebView and hides the error view.
    private ImageView.OnClickListener reload = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(WebInnerActivity.this)) {
                ToastEx.show(R.string.tip_net_err);
                return;
            }

            mWebView.clearCache(true);
            mWebView.reload();
            mWebView.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
        }
    };

    // With no history it does nothing; it does not close the screen.
    private ImageView.OnClickListener back = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            YLog.debug(TAG, "goBack");
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                mWebView.setVisibility(View.VISIBLE);
                mErrorView.setVisibility(View.GONE);
            }
        }
    };

    // Order matters here: DownloadHelper is initialized before any download can start, the bridges
    // are registered before the first loadUrl, and mShownUrl is seeded before loading.
    private void init() {

        mAppBar = (AppBar) findViewById(R.id.app_bar);

        webmain = (LinearLayout) findViewById(R.id.web_main);

        mLoadwebProgress = (ProgressBar) findViewById(R.id.loadweb_progress);

        final Button bRetry = (Button) findViewById(R.id.error_retry);

        final ImageView ivBack = (ImageView) findViewById(R.id.footer_go_back);
        final ImageView ivReload = (ImageView) findViewById(R.id.footer_go_reload);
        final ImageView ivForward = (ImageView) findViewById(R.id.footer_go_forward);

        DownloadHelper.init(getApplicationContext());

        mBaseUrl = getIntent().getStringExtra(OPEN_URL);
        if (TextUtils.isEmpty(mBaseUrl)) {
            mBaseUrl = HOME_URL;
        }
        TextUtils.equals(UC_URL, mBaseUrl);
        mErrorView = (LinearLayout) findViewById(R.id.error_view);
        mWebView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = mWebView.getSettings();
        // LOAD_NO_CACHE, together with the cache, form and history clears, means each opening
        // starts from the network, and the footer back button only walks pages from this visit.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();

        bRetry.setOnClickListener(reload);
        ivBack.setOnClickListener(back);
        ivReload.setOnClickListener(reload);
        ivForward.setOnClickListener(goForward);

        mWebView.setDownloadListener(myDownLoadListener);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(mChromeClient);

        // Both bridges are added before the first page loads, because addJavascriptInterface
        // objects become visible to pages loaded after the call.
        mWebView.addJavascriptInterface(mJScriptInter, WebJavaScriptInterface.JScriptObject);
        mWebView.addJavascriptInterface(androidJSInterfaceV2, WebJavaScriptInterface.JScriptObject1);

        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        // Seeds mShownUrl with the target before onPageStarted fires, so bridge calls that arrive
        // that early are judged against the opened page.
        mShownUrl = mBaseUrl;
        mWebView.loadUrl(mBaseUrl);
        Log.d(TAG, "mBaseUrl: "+mBaseUrl);
    }

    // Whether the shown page has the scheme, host and port of the page this screen was opened on.
    private boolean isPageOrigin() {
        return NetworkUtils.isSameOrigin(mShownUrl, mBaseUrl);
    }

    //人脸识别
    private void faceVerify(String param) {
        FaceVerify verify = new FaceVerify(this);
        verify.setCallback(new FaceVerifyListener() {
            @Override
            public void onCallbackWebWithScript(String script) {
                YLog.info(TAG, "onCallbackWebWithScript with: " + script);

                invokeJavascript(script);
            }

            @Override
            public void onReloadUrl(String newUrl) {
                YLog.info(TAG, "onReloadUrl:" + newUrl);

                if (newUrl != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(newUrl);
                        }
                    });
                } else {
                    YLog.error(TAG, "Cannot load url with null");
                }

            }
        });

        verify.startFaceVerify(param);
    }

    //打开拍照或者相册
    public static String mType = "1";

    // For the camera, the callback given to b shows a toast and opens the settings screen with
    // request code 1001, which onActivityResult uses to retry. The callback given to a installs
    // the take-result listener and then starts the camera.
    private void openCameraAndAlbumCommon(final String type) {

        if ("1".equals(type)) {
            //打开相机
            com.yanzhenjie.permission.b_2.a(this).a().a(Manifest.permission.CAMERA)
                    .b(new com.yanzhenjie.permission.a_2<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ToastEx.show("请前往应用管理中将该应用的摄像头权限打开");
                            // 用户否启动权限。
                            b_2 settingService = new b_2(new com.yanzhenjie.permission.g.a_2(WebInnerActivity.this));
                            settingService.a(1001);
                        }
                    })
                    .a(new com.yanzhenjie.permission.a_2<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            PictureUtils.INSTANCE.setTakeResultListener(new PictureUtils.TakeResultListener() {
                                @Override
                                public void takeCancel() {
                                    invokeJavascript(PictureUtils.INSTANCE.generateCallbackCancelString(type));
                                }

                                @Override
                                public void takeSuccess(String compressPath, String originPath) {
                                    invokeJavascript(PictureUtils.INSTANCE.generateCallbackString(type, compressPath, originPath));
                                }
                            });
                            PictureUtils.INSTANCE.startCamera(WebInnerActivity.this);
                        }
                    })
                    .a_();
        }

        // The album path makes no permission request here. The listener is set on the PictureUtils
        // singleton before choiceFromAlbum, so the pick result has a receiver; the listener set
        // last is the one that gets the result.
        if ("2".equals(type)) {
            PictureUtils.INSTANCE.setTakeResultListener(new PictureUtils.TakeResultListener() {
                @Override
                public void takeCancel() {
                    invokeJavascript(PictureUtils.INSTANCE.generateCallbackCancelString(type));
                }

                @Override
                public void takeSuccess(String compressPath, String originPath) {
                    invokeJavascript(PictureUtils.INSTANCE.generateCallbackString(type, compressPath, originPath));
                }
            });
            PictureUtils.INSTANCE.choiceFromAlbum(WebInnerActivity.this);
        }

    }

    // Returns "" for a null bundle or a missing key, so onNewIntent always has strings to encode;
    // Uri.encode("") is "".
    private String getBundleValue(Bundle bundle, String key) {
        String value = "";
        if (bundle != null) {
            value = bundle.getString(key, "");
        }
        return value;
    }

    public void launchAppDetail(String targetPkg, String marketPkg) {

        try {
            if (!TextUtils.isEmpty(targetPkg)) {
                Uri uri = Uri.parse("market://details?id=" + targetPkg);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Both bridge instances are created at field initialization, before onCreate, so init can
    // register them.
    public AndroidJSInterfaceV2 androidJSInterfaceV2 = new AndroidJSInterfaceV2();
    public WebJavaScriptInterface mJScriptInter = new WebJavaScriptInterface();

    // Every result is first offered to PictureUtils, which handles its own camera and album
    // requests. Request 1001 is the return from the settings screen: the step is retried only if
    // the permission for the stored mType is now granted. Example: the user enables the camera in
    // settings, returns, and with mType "1" the camera opens.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult-requestCode:" + requestCode + ",resultCode:" + resultCode + ", data:" + data);
        PictureUtils.INSTANCE.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (TextUtils.isEmpty(mType)) return;
            if ("1".equals(mType)) {
                if (com.yanzhenjie.permission.b_2.a(this, Manifest.permission.CAMERA)) {
                    //open camera + album
                    openCameraAndAlbumCommon(mType);
                }
            }
            if ("2".equals(mType)) {
                if (com.yanzhenjie.permission.b_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //open camera + album
                    openCameraAndAlbumCommon(mType);
                }
            }
        }
    }


    // Posted to the UI thread because its callers are FaceVerify and PictureUtils callbacks that
    // may run elsewhere. From KitKat on, the script is evaluated and its result ignored. Older
    // versions pass the source to loadUrl, where it runs only if it is a javascript: URL.
    private void invokeJavascript(final String source) {
        YLog.info(TAG, "invokeJavascript: " + source);
        if (source == null) {
            YLog.error(TAG, "Cannot invoke js with null source");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(source, null);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(source);
                }
            });
        }
    }

    public static void startAccountAppealActivity(Activity context) {
        startActivity(context, ACCOUNT_APPEAL_URL);
    }

    public static void startAccountExceptionActivity(Activity context) {
        startActivity(context, ACCOUNT_EXCEPTION_URL);
    }

    public static void startAccountLocksActivity(Activity context) {
        HiidoUtil.statEvent(ReportAction.ACTION_WEB);
        startActivity(context, ACCTOUNT_LOCKS_URL);
    }

    // The mark goes into the fragment, e.g. mark 3 opens ACCTOUNT_LOCKS_URL + "#mark3".
    public static void startAccountLocksActivity(Activity context, int mark) {
        HiidoUtil.statEvent(ReportAction.ACTION_WEB);
        startActivity(context, ACCTOUNT_LOCKS_URL + "#mark" + mark);
    }

    // When offline it shows a toast and launches nothing. NEW_TASK lets a plain Context, such as
    // the one startUserCenterActivity receives, start the activity. This static method is also
    // what onNewIntent calls, so forwarding a result opens another WebInnerActivity.
    public static void startActivity(Context context, String url) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastEx.show(R.string.tip_net_err);
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebInnerActivity.class);
        intent.putExtra(OPEN_URL, url);
        context.startActivity(intent);
    }

    // No NEW_TASK flag here, so the result reaches the calling activity;
    // AndroidJSInterfaceV2.verifyToken supplies RESULT_OK and the token.
    public static void startActivityForResult(Activity context, String url, int requestCode) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastEx.show(R.string.tip_net_err);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, WebInnerActivity.class);
        intent.putExtra(OPEN_URL, url);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startAqYY(Activity context) {
        startActivity(context, AQYY_URL);
    }

    public static void startCertificateActivity(Activity context) {
        startActivity(context, CERTIFICATE_URL);
    }

    public static void startChangePasswordActivity(Activity context) {
        HiidoUtil.statEvent(ReportAction.ACTION_WEB);
        startActivity(context, CHANGE_PASSWORD_URL);
    }

    public static void startContactActivity(Activity context) {
        startActivity(context, CONTACT_URL);
    }

    // The position is reported and appended as a fragment, e.g. position 5 opens FAQ_URL + "#Qu5".
    public static void startFAQActivity(Activity context, int position) {
        HiidoUtil.statEventByNumber(ReportAction.ACTION_WEB_FAQ, position);
        startActivity(context, FAQ_URL + "#Qu" + position);
    }

    /**
     * 开启hd
     */
    public static void startHuoDongActivity(Activity context) {
        HiidoUtil.statEvent(ReportAction.ACTION_WEB);
        startActivity(context, HD_URL);
    }


    public static void startLoginPretectActivity(Activity context) {
        HiidoUtil.statEvent(ReportAction.ACTION_WEB);
        startActivity(context, LOGIN_PROTECT_URL);
    }

    // A one-shot statistic set by startMyBankCardActivity; the next onPageFinished of any instance
    // runs it on SimpleTaskExecutor and clears it.
    private static Runnable mRunnableStatistic;

    public static void startMyBankCardActivity(Activity context) {
        HiidoUtil.statEvent(ReportAction.ACTION_set_my_bankcard);
        startActivity(context, MY_BANK_CARD_URL);
        mRunnableStatistic = new Runnable() {
            @Override
            public void run() {
                HiidoUtil.statEvent(ReportAction.ACTION_my_bankcard_page);
            }
        };
    }

    public static void startPersonPolicyActivity(Activity context) {
        startActivity(context, PERSON_POLICY_URL);
    }

    public static void startPrivateActivity(Activity context) {
        startActivity(context, PRIVATE_URL);
    }

    public static void startQueryAppealResultActivity(Activity context) {
        startActivity(context, QUERY_APPEAL_RESULT_URL);
    }

    public static void startRechargeState(Activity context) {
        startActivity(context, RECHARGESTATE_URL);
    }

    public static void startRegisterActivity(Activity context) {
        startActivity(context, REGISTER_URL);
    }

    // Without an active account it logs and returns. Otherwise, for example, uid 12345 and token
    // "abc" give "...&yyuid=12345&mbtoken=abc&nationidflag=1".
    public static void startRelativeAccountActivity(Activity context) {
        AccountData data = GalneDexApplication.sDB.getActivedAccount();
        if (data == null) {
            YLog.error("WebActivity", "startRelativeAccountActivity account null");
            return;
        }
        String token = TokenHelper.getToken(data.mPassport, data.mYYUid, data.mToken);
        startActivity(context, String.format(RELATIVE_ACCOUNT_URL, data.mYYUid, token));
    }

    public static void startThirdPolicyActivity(Activity context) {
        startActivity(context, THIRD_POLICY_URL);
    }

    // Opens the URL in an external app rather than in this screen; when offline it shows a toast
    // and does nothing.
    public static void startUrlByBrowser(Context context, String url) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastEx.show(R.string.tip_net_err);
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startUserCenterActivity(Context context) {
        HiidoUtil.statEvent(ReportAction.ACTION_WEB_USER_CENTER);
        startActivity(context, UC_URL);
    }

    // Used by both download paths; it only logs each status change.
    private DownloadHelper.DownloadStatusListener mDownloadListener = new DownloadHelper.DownloadStatusListener() {


        @Override
        public void onDownloadStatus(String url, int status, String msg, String fileUri) {
            KLog.d(TAG, "onDownloadStatus url=%s,status=%d,msg=%s,fileUri=%s", url, status, msg, fileUri);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // The identity app's result arrives here. The three values are URL-encoded and appended with
    // "&", so mResultUrl is expected to already carry a query. Example: "r?x=1" with resultCode
    // "0" and resultDesc "ok" becomes "r?x=1&resultCode=0&resultDesc=ok&idCardAuthData=". Nothing
    // happens while mResultUrl is empty.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent-intent:" + intent);
        Bundle bundle = intent.getExtras();
        String resultCode = getBundleValue(bundle, "resultCode");
        String resultDesc = getBundleValue(bundle, "resultDesc");
        String idCardAuthData = getBundleValue(bundle, "idCardAuthData");
        if (TextUtils.isEmpty(mResultUrl)) return;
        startActivity(this, new StringBuffer(mResultUrl).append("&resultCode=")
                .append(Uri.encode(resultCode)).append("&resultDesc=").append(Uri.encode(resultDesc))
                .append("&idCardAuthData=").append(Uri.encode(idCardAuthData)).toString());
    }

    // Tracks the shown URL for the origin checks, redirects the install-guide page to the store,
    // and turns load errors into the error view.
    private class AQYYWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // mShownUrl is volatile because bridge threads read it; updating it here makes
            // isPageOrigin follow each navigation.
            mShownUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            KLog.d(TAG, "onPageFinished: url %s", url);

            // The guide page counts as done once a URL containing about:blank finishes loading;
            // the screen then opens the identity app's store entry and closes, at most once.
            if (mBaseUrl.equals(mNationalCertificationUrl) && url.contains("about:blank") && !mIsJumpPlay) {
                mIsJumpPlay = true;
                launchAppDetail("cn.cyberIdentity.certification", "");
                finish();
            }

            if (mRunnableStatistic != null) {
                SimpleTaskExecutor.executeTask(mRunnableStatistic);
                mRunnableStatistic = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            KLog.d(TAG, "shouldOverrideUrlLoading url: %s", url);

            if (url.startsWith("market://details?id=cn.cyberIdentity.certification")) {
                launchAppDetail("cn.cyberIdentity.certification", "");
                return true;
            }

            // Returning true while offline cancels the navigation; false lets the WebView load the
            // URL itself.
            if (!NetworkUtils.isNetworkAvailable(WebInnerActivity.this)) {
                ToastEx.show(R.string.tip_net_err);
                return true;
            } else {

                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            KLog.e(TAG, "onReceivedError errorCode=%d,description=%s,failingUrl=%s", errorCode, description, failingUrl);

            // 设置app bar的标题
            if (null != mAppBar) {
                mAppBar.setTitle(R.string.tool_wet_load_title_show);
            }

            mWebView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            KLog.e(TAG, "onReceivedHttpError :" + errorResponse.getStatusCode() + ", "
                    + errorResponse.getReasonPhrase() + ",url: " + request.getUrl());

            // A 403 on the install-guide page triggers the same one-time store redirect as in
            // onPageFinished.
            if (mBaseUrl.equals(mNationalCertificationUrl) && errorResponse.getStatusCode() == 403 && !mIsJumpPlay) {
                mIsJumpPlay = true;
                launchAppDetail("cn.cyberIdentity.certification", "");
                finish();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            KLog.e(TAG, "onReceivedSslError: %s", error.toString());
            ToastEx.show("访问不可信任的网站");
            // Cancelling means a page with a certificate error is never shown; the user only sees
            // the toast.
            handler.cancel();
        }

    }

    private WebViewClient mWebClient = new AQYYWebClient();

    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            KLog.d(TAG, "onReceivedTitle title=%s", title);
            // Titles are skipped when they equal that error text, so the title set in
            // onReceivedError stays in place.
            if (null != mAppBar && title.compareTo("找不到网页") != 0) {
                mAppBar.setTitle(title);
            }

            super.onReceivedTitle(view, title);

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // The bar is hidden at 100 and otherwise updated and kept visible.
            if (newProgress == 100) {
                mLoadwebProgress.setVisibility(View.GONE);
            } else {
                mLoadwebProgress.setProgress(newProgress);
                mLoadwebProgress.setVisibility(View.VISIBLE);

            }
        }
    };

    DownloadListener myDownLoadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent;
            // URLs outside the allowed download prefix go to an external viewer. Allowed ones go
            // to DownloadHelper when it is enabled, and otherwise also to an external viewer.
            if (!url.startsWith("https://acmedl.acme.example/")) {
                System.out.println("系统浏览器下载URL not https---->" + url);
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                if (DownloadHelper.isEnabled()) {
                    System.out.println("自动下载URL---->" + url);
                    DownloadHelper.DownloadRequest req = new DownloadHelper.DownloadRequest();
                    req.title = "Acme安全中心下载";
                    req.url = url;
                    req.text = "下载中..";
                    req.showNotification = true;
                    req.listener = mDownloadListener;
                    DownloadHelper.Manager.start(req);
                    return;
                }
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            startActivity(intent);
        }
    };

}
