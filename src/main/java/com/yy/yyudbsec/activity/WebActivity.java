/*
 * Hosts one WebView screen that other screens open through the static openX helpers, each of which
 * may report a usage action and then calls openUrl, which passes the address as the OPEN_URL
 * extra. onCreate inflates the layout, and initViews configures the WebView, wires the footer
 * buttons, the download listener, the page and chrome clients and the JavaScript bridge, then
 * loads the requested address or a default home page. The page client records each starting page
 * in shownUrl. Bridge methods that return device or account data compare it with pageUrl through
 * isPageOrigin before answering. Bridge calls arrive on a WebView thread, so the ones that touch
 * views post their work with runOnUiThread.
 */
package com.yy.yyudbsec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.faceverify.FaceVerifyCallback;
import com.yy.yyudbsec.biz.faceverify.FaceVerifyManager;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.SecLogStore;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.thread.ThreadPool;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.BindInvalidDialog;

import toolkit.AppToolkit;
import toolkit.DownloadManager;
import toolkit.DownloadManager.DownloadStatusCallback;
import toolkit.DownloadManager.DownloadTask;

@SuppressLint({"SetJavaScriptEnabled","JavascriptInterface"})
public class WebActivity extends BaseActivity {
	
	public static final String TAG = "WebActivity"; 
	// Static, so it is shared by every instance of this screen. After a page finishes loading, the
	// page client hands it to ThreadPool and clears it, so each assignment runs after one finished
	// page only.
	private static Runnable pendingTask = null;
	private LinearLayout webContainer;
	private AppBar appBar;
	private WebView webView = null;
	private LinearLayout errorView;
	private ProgressBar progressBar;// 进度条
	// The address this screen was opened with, or the default home page when the extra is missing.
	// It is assigned only in initViews. It is the reference origin for isPageOrigin and the
	// address tested by the user-center check in verification.
	private String pageUrl;
	// The page the WebView is showing, set on the UI thread as each page starts loading, so that
	// the bridge, which runs on its own thread, can tell whether it is still the opened site.
	private volatile String shownUrl;
	
	public static void openAccountLock(Activity act) {
		ActionReporter.reportAction(UserAction.ACTION_WEB);
		openUrl(act, "https://safety.example/app/sec/acctlock.html");
	}
	
	public static void openFaq(Activity act, int questionId) {
		ActionReporter.reportActionWithNumber(UserAction.ACTION_WEB_FAQ, questionId);
		// The question id becomes the fragment, so id 12 gives the FAQ page with #Qu12; the same
		// id is sent with the usage report.
		openUrl(act, "http://safety.example/p/sec/faq/index.do#Qu"+questionId);
	}
	
	// All the openX helpers go through here. When there is no network, the user sees a toast,
	// nothing starts, and the caller gets no other signal.
	public static void openUrl(Activity act, String url) {
		if (! NetworkUtils.isNetworkAvailable(act)) {
			ToastUtils.showShort(R.string.tip_net_err);
			return;
		}		
		Intent intent=new Intent();
		intent.setClass(act, WebActivity.class);
		// This key must match the one initViews reads back with getStringExtra.
		intent.putExtra("OPEN_URL", url);
		act.startActivity(intent);		
	}

	public static void openChangePassword(Activity act) {
		ActionReporter.reportAction(UserAction.ACTION_WEB);
		openUrl(act, "https://safety.example/app/sec/changepassword.html");
	}
		
	public static void openAccountLockMark(Activity act, int id) {
		ActionReporter.reportAction(UserAction.ACTION_WEB);
		// The id is appended as a fragment, so id 3 opens the account lock page at #mark3.
		openUrl(act, "https://safety.example/app/sec/acctlock.html#mark"+id);;
	}
	
    // Runs script text in the current page; its only caller is the face verification callback. A
    // null script is logged and dropped, and the WebView call is always posted to the UI thread,
    // whatever thread called this.
    private void invokeJavascript(String jscode) {
        LogUtils2.info(TAG, "invokeJavascript: " + jscode);

        if (jscode == null) {
            LogUtils2.error(TAG, "Cannot invoke js with null source");
            return;
        }

        Runnable task;
        // evaluateJavascript exists from API 19 on; older releases only run script passed to
        // loadUrl when it is written as a javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            task = new Runnable() {
                @Override
                public void run() {
                    // The null result callback means any value the script returns is discarded.
                    webView.evaluateJavascript(jscode, null);
                }
            };
        } else {
            task = new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jscode);
                }
            };
        }

        runOnUiThread(task);
    }
	
	public static void openSafeCoefficient(Activity act) {
		ActionReporter.reportAction(UserAction.ACTION_WEB);
		openUrl(act, "https://safety.example/app/sec/safecoefficient.html");
	}
	
	public static void openUserCenter(Activity act) {
		ActionReporter.reportAction(UserAction.ACTION_WEB_USER_CENTER);
		openUrl(act, "http://safety.example/p/sec/user/index.do");
	}
	
	// Must run after setContentView, since every view here is looked up by id in the inflated
	// layout.
	private void initViews() {
		appBar = (AppBar)findViewById(R.id.app_bar);
		webContainer = (LinearLayout) findViewById(R.id.web_main);
		progressBar = (ProgressBar) findViewById(R.id.loadweb_progress);// 进度条
		Button buttonRetry =(Button)findViewById(R.id.error_retry);
		ImageView footerBack = (ImageView) findViewById(R.id.footer_go_back);
		ImageView footerRelond = (ImageView) findViewById(R.id.footer_go_reload);
		ImageView footerForward = (ImageView) findViewById(R.id.footer_go_forward);
		// init download manager
		DownloadManager.init(this.getApplicationContext());
		
		Intent intent=getIntent();
		
		pageUrl=intent.getStringExtra("OPEN_URL");
		
		// TextUtils.isEmpty also covers a missing extra, so pageUrl is never null after this.
		if(TextUtils.isEmpty(pageUrl)){
			pageUrl="https://safety.example/index.do";
		}
		
		errorView = (LinearLayout) this.findViewById(R.id.error_view);
		webView = (WebView) findViewById(R.id.web_view);
		
		WebSettings webSettings = webView.getSettings();
		
		// With no cache mode plus the cache, form data and history clears below, each screen
		// starts with no stored pages, saved form entries or back history.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		buttonRetry.setOnClickListener(reloadListener);
		footerBack.setOnClickListener(goBackListener);
		footerRelond.setOnClickListener(reloadListener);
		footerForward.setOnClickListener(goForwardListener);
		webView.setDownloadListener(downloadListener);
		webView.setWebViewClient(webViewClient);		
		webView.setWebChromeClient(chromeClient);
		// Page script reaches the bridge under the name in JScriptObject. The bridge, like the
		// listeners and clients above, is a field set up when the activity is constructed, so it
		// exists before onCreate runs.
		webView.addJavascriptInterface(javaScriptInterface, WebJavaScriptInterface.JScriptObject);

		// shownUrl is primed with pageUrl before the real load, so origin checks have a value
		// before the first onPageStarted call updates it.
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		shownUrl = pageUrl;
		webView.loadUrl(pageUrl);
	}

	// Whether the shown page has the scheme, host and port of the page this screen was opened on.
	private boolean isPageOrigin() {
		// When a link or openWin moves the WebView to another scheme, host or port, this is false.
		// The device and account bridge calls then return their empty defaults, and gotoSysBrowser
		// and openApp do nothing until a page from the opening origin is shown again.
		return NetworkUtils.isSameOrigin(shownUrl, pageUrl);
	}
	
	//充值状态
	public static void openRechargeState(Activity act) {
		openUrl(act, "https://safety.example/app/sec/rechargestate.html");
	}
	
	//首页
	public static void openHome(Activity act) {
		openUrl(act, "https://safety.example");
	}
	
	public static void openFaceUnban(Activity act) {
		openUrl(act, "https://safety.example/p/face/unban/index.do?appid=APP_ID");
	}
	
	//投诉交易提交
	public static void openComplaintSubmit(Activity act) {
		openUrl(act, "https://feedback.example/wapaq/submit/start.action?appid=APP_ID");
	}
	
	//投诉记录查询
	public static void openComplaintQuery(Activity act) {
		openUrl(act, "https://feedback.example/wap/query/init.action");
	}

	//打开安全中心
	public static void openSafeCenter(Activity act){
		openUrl(act, "https://safety.example/app/safeCenter.html");
	}
	
	//隐私说明
	public static void openPolicy(Activity act){
		openUrl(act, "https://safety.example/policy-android.html");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initViews();
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Forward navigation is refused with a toast when offline; going back has no such check.
	private View.OnClickListener goForwardListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if( ! NetworkUtils.isNetworkAvailable(WebActivity.this)){
				ToastUtils.showShort(R.string.tip_net_err);
				return;
			}			
			webView.goForward();
		}
	};
	
	// Shared by the retry button on the error view and the footer reload button. It clears the
	// cache, reloads, and puts the WebView back in place of the error view that onReceivedError
	// showed.
	private View.OnClickListener reloadListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {			
			if(! NetworkUtils.isNetworkAvailable(WebActivity.this)){
				ToastUtils.showShort(R.string.tip_net_err);
				return;
			}			
			// If the reload fails again, onReceivedError swaps the error view back in.
			webView.clearCache(true);
			webView.reload();
			webView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
	};
	
	private View.OnClickListener goBackListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			LogUtils2.debug(TAG, "goBack", new Object[] {});
			// With no back history, nothing happens, and an error view that was showing stays
			// visible.
			if(webView.canGoBack()){
				webView.goBack();
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
		}
	};
	
	DownloadListener downloadListener = new DownloadListener() {
		
		// Only the address is used. Addresses without the download-host prefix go to another app
		// through ACTION_VIEW. Addresses with it go to DownloadManager with a notification, or to
		// ACTION_VIEW as well when DownloadManager is disabled.
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Intent intent;
			if (!url.startsWith("https://downloads.example/")) {
				System.out.println("系统浏览器下载URL not https---->"+url );
				Uri uri = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				WebActivity.this.startActivity(intent);
			} else {
				if (!DownloadManager.isEnabled()) {
					// disabled
					Uri uri = Uri.parse(url);
					intent = new Intent(Intent.ACTION_VIEW, uri);
					WebActivity.this.startActivity(intent);
					return;
				}
				System.out.println("自动下载URL---->"+url );
				DownloadTask task = new DownloadTask();
				task.title = "Acme安全中心下载";
				task.url = url;
				task.description = "下载中..";
				task.showNotification = true;
				task.callback = downloadCallback;
				// Progress and results only reach downloadCallback, which logs them; the page is
				// not told.
				DownloadManager.manager.startDownload(task);				
				return;
			}   				 
		}
	};	
	
	// Each method called from page script runs on a WebView thread rather than the UI thread, so
	// methods that touch the WebView post to runOnUiThread. There is one instance per screen, so
	// the login flag lasts as long as the screen does.
	private class WebJavaScriptInterface {
		public static final String JScriptObject = "mbjscript";
		
		/**
		 * In the shown code, only verification assigns this.
		 */
		private boolean isLoginSuccess = false;

		@JavascriptInterface
		private boolean checkLoginSuccess() {
			if (!isLoginSuccess) {
				ToastUtils.showShort("没授权登录");
			}
			return isLoginSuccess;
		}

		@JavascriptInterface
		private boolean isLoginSuccess() {
			return isLoginSuccess;
		}
				
		@JavascriptInterface
		public void showToast(String toast) {
			LogUtils2.debug(TAG, "showToast", new Object[] {});
			ToastUtils.showShort(toast);
		}
			
		@JavascriptInterface
		public void closeWin() {
			LogUtils2.debug(TAG, "closeWin", new Object[] {});
			finish();
		}
		
		@JavascriptInterface
		public void openDownloadPath() {
			LogUtils2.debug(TAG, "openDownloadPath", new Object[] {});
			// When DownloadManager is disabled, this does nothing and gives the page no feedback.
			if (DownloadManager.isEnabled()) {
				DownloadManager.manager.openDownloadList(WebActivity.this);
			}
		}

		/**
		 * Loads the address in this same WebView, not in a new screen. Once the load starts,
		 * onPageStarted updates shownUrl, so later device and account calls depend on the new
		 * page's origin.
		 */
		@JavascriptInterface
		public void openWin(String newUrl) {
			LogUtils2.debug(TAG, "openWin newUrl=%s", newUrl);
			if(! NetworkUtils.isNetworkAvailable(WebActivity.this)){
				ToastUtils.showShort(R.string.tip_net_err);
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(newUrl);
				}
			});
		}
				
		/**
		 * Returns false when offline or when the address lacks the file-host prefix. Returns true
		 * after handing the address to another app because DownloadManager is disabled. Otherwise
		 * it returns what startDownload returns.
		 */
		@JavascriptInterface
		public boolean downloadFile(String url, String appName) {
			// This toast appears before any check, so it shows even when the call then returns
			// false.
			ToastUtils.showShort("后台下载中");
			LogUtils2.debug(TAG, "download url=%s, appName=%s", url, appName);			
			if( ! NetworkUtils.isNetworkAvailable(WebActivity.this)){
				ToastUtils.showShort(R.string.tip_net_err);
				return false;
			}			
			if (!url.startsWith("https://files.example/")) {
				return false;
			} 
			if (! DownloadManager.isEnabled()) {
				// disabled
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				WebActivity.this.startActivity(intent);
	            return true;
			}
			DownloadTask task = new DownloadTask();
			task.title = "Acme安全中心";
			task.url = url;
			task.description = appName;
			task.showNotification = true;
			task.callback = downloadCallback;
			return DownloadManager.manager.startDownload(task);
		}
		
		/**
		 * The login can only be marked invalid when the screen was opened on the user-center
		 * address, because the test uses pageUrl and not the page now shown, and only when extra
		 * is null or exactly "invalid". Then the flag becomes false and a BindInvalidDialog is
		 * shown whose click listener finishes the screen. Every other case sets the flag true, so
		 * on any other opening page, any extra yields true.
		 */
		@JavascriptInterface
		public boolean verification(String extra) {
			LogUtils2.debug(TAG, "verification---->" + extra, new Object[] {});
			if(pageUrl.startsWith("http://safety.example/p/sec/user/index.do")
					&& (extra == null || extra.equals("invalid"))){
				isLoginSuccess = false;
				new BindInvalidDialog(WebActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						WebActivity.this.finish();
					}
				}).show();
			}else{
				isLoginSuccess = true;
			}
			return isLoginSuccess;
		}
		
		/**
		 * Unlike the footer reload, this leaves the error view's visibility unchanged.
		 */
		@JavascriptInterface
		public void reload() {
			LogUtils2.debug(TAG, "reload", new Object[] {});
			if(! NetworkUtils.isNetworkAvailable(WebActivity.this)){
				ToastUtils.showShort(R.string.tip_net_err);
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.clearCache(true);
					webView.reload();
				}
			});
		}
		
		/**
		 * Hands the address to another app through ACTION_VIEW, but only while the shown page has
		 * the opening origin; otherwise it returns silently. openApp's fallbacks go through this,
		 * so they are subject to the same check.
		 */
		@JavascriptInterface
		public void gotoSysBrowser(String url) {			
			if (!isPageOrigin()) {
				return;
			}
			Intent geturl = new Intent("android.intent.action.VIEW");
			geturl.setData(Uri.parse(url));
			WebActivity.this.startActivity(geturl);		
		}		
	
		@JavascriptInterface
		public void cancelDownload(String url) {
			LogUtils2.debug(TAG, "cancelDownload url=%s", url);
			if (DownloadManager.isEnabled()) {
				DownloadManager.manager.cancelDownload(url);
			}
		}
		
		/**
		 * Works only for pages with the opening origin. If the package is missing, it opens the
		 * store page for it. If the package is installed, it starts its launch activity. In both
		 * cases appdownLoadUrl is the fallback when no activity can be started.
		 */
		@JavascriptInterface
		public void openApp(String appPackege, String appdownLoadUrl){
			String str = "appPackege["+appPackege +"] appdownLoadUrl["+appdownLoadUrl+"]";
			if (!isPageOrigin()) {
				return;
			}
			
			if(! AppToolkit.tool.isInstalled(WebActivity.this.getApplicationContext(), appPackege)){
				Intent fancyPackage = new Intent(Intent.ACTION_VIEW); 
				Uri fancyUri = Uri.parse("market://details?id="+appPackege); 
				fancyPackage.setData(fancyUri); 
				// startActivity throws when no installed app handles market: links; the catch
				// turns that into the download-page fallback, toasting the address first.
				try {
					WebActivity.this.startActivity(fancyPackage);
				} catch (Exception e) {
					System.out.println(">>>>>>>.....找不到........"+appdownLoadUrl);
					if(appdownLoadUrl != null){
						ToastUtils.showShort(appdownLoadUrl);
						gotoSysBrowser(appdownLoadUrl);
					}
				}				
			}else{
				LogUtils2.debug(TAG, "startApp pageName=%s", appPackege);
				PackageManager packageManager = WebActivity.this.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(appPackege);
				// getLaunchIntentForPackage gives null for a package with no launcher activity,
				// even when the package is installed.
				if (intent != null) {
					WebActivity.this.startActivity(intent);
		        } else {
		        	LogUtils2.errorFormat(TAG, "startApp failed pageName=%s", appPackege);
		        	if(appdownLoadUrl != null){
		        		gotoSysBrowser(appdownLoadUrl);
		        	}		        	
				}
			}
		}
		
		/**
		 * Does the same as the footer back button, posted to the UI thread because WebView calls
		 * must run there.
		 */
		@JavascriptInterface
		public void goBack() {
			LogUtils2.debug(TAG, "goBack", new Object[] {});
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(webView.canGoBack()){
						webView.goBack();
						webView.setVisibility(View.VISIBLE);
						errorView.setVisibility(View.GONE);
					}
				}
			});
		}

		@JavascriptInterface
		public void goForward() {
			LogUtils2.debug(TAG, "goForward", new Object[] {});
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.goForward();
				}
			});
		}

		@JavascriptInterface
		public void goHome() {
			LogUtils2.debug(TAG, "goHome", new Object[] {});
			Intent intent = new Intent();
			intent.setClass(WebActivity.this, MainActivity.class);
			// When MainActivity is already in the task, the screens above it, this one included,
			// are closed; otherwise a new MainActivity is started on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			WebActivity.this.startActivity(intent);
		}

		/*
		 * js获取手机序列号
		 * */
		@JavascriptInterface
		public String getImei(){
			// Another origin gets an empty string instead of the device id.
			if (!isPageOrigin()) {
				return "";
			}
			String imei =NetworkUtils.getDeviceId(WebActivity.this.getApplicationContext());			
			return imei;		
		}
		
		/*
		 * js获取应用实例ID
		 * */
		@JavascriptInterface
		public String getInstid(){
			if (!isPageOrigin()) {
				return "";
			}
			String instid =GalneDexApplication.getAppInstId();			
			return instid;		
		}
		
		/*
		 * 得到最后登录信息
		 */
		@JavascriptInterface
		public String getLastLog(){
			String res = "";
			LogUtils2.debug(TAG, "getLastLog", new Object[] {});
			// The active account is looked up only when the origin check passes. Another origin or
			// no active account gives the empty string; otherwise the result is the JSON that
			// SecLogStore builds for that passport.
			AccountData account = isPageOrigin() ? GalneDexApplication.accountHelper.getActivedAccount() : null;
			
			if (account != null) {
				res= SecLogStore.getInstance().buildLogJson(account.mPassport);
			}			
			return res;
		}
		
		/*
		 * 得到当前用户账号
		 */
		@JavascriptInterface
		public String getPasspord(){
			String res = "";
			LogUtils2.debug(TAG, "getPasspord", new Object[] {});
			AccountData account = isPageOrigin() ? GalneDexApplication.accountHelper.getActivedAccount() : null;
			
			if (account != null) {
				res = account.mPassport;
			}			
			return res;
		}
		
		/*
		 * 得到当前用户6位验证码
		 */
		@JavascriptInterface
		public String getSeqToken(){
			// The six-zero default is returned for another origin or no active account. Otherwise
			// a fresh token is computed at call time from the account's passport, uid and stored
			// token.
			String res = "000000";
			AccountData account = isPageOrigin() ? GalneDexApplication.accountHelper.getActivedAccount() : null;
			
			if (account != null) {
				res = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
			}			
			return res;
		}	
		
		/*
		 * 得到当前用户YYUID
		 */
		@JavascriptInterface
		public String getYYUID(){
			// "0" stands for no account or another origin; otherwise the uid is turned into text
			// by string concatenation.
			String res = "0";
			LogUtils2.debug(TAG, "getYYUID", new Object[] {});
			AccountData account = isPageOrigin() ? GalneDexApplication.accountHelper.getActivedAccount() : null;
			
			if (account != null) {
				res = account.mYYUid + "";
			}			
			return res;
		}	
		
		/**
		 * Builds a share sheet from the page's title, text and url and adds a copy-link button. It
		 * hides the QQ and QZone entries when the QQ client is unavailable, then shows the sheet
		 * with the share library's context. Failures while filling params, adding the copy button
		 * or looking up the platform are caught and ignored, so the sheet still opens.
		 */
		@JavascriptInterface
		public void goShare(final String strTitle,final String strText,final String strUrl)
		{
			LogUtils2.debug(TAG, "goShare", new Object[] {});
			OnekeyShare oks = new OnekeyShare();
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams params) {					
					try
					{
						params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new));
						params.setTitle(strTitle);
						params.setText(strText);				
	
						if ("SinaWeibo".equals(platform.getName())) {
	
							params.setUrl(strUrl);
							params.setShareType(Platform.SHARE_WEBPAGE);
						}
						if ("QQ".equals(platform.getName())) {
	
							params.setTitleUrl(strUrl);
							params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new));
	
						}
	
						if ("QZone".equals(platform.getName())) {
	
							params.setTitleUrl(strUrl);
							params.setSite(strTitle);
							params.setSiteUrl(strUrl);
							params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_new));						
						}	
					}
					catch(Throwable th)
					{
						
					}										
				}
			});			
	
	
			try
			{
				Bitmap bmBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.copy_link);
				// 自定义按钮的点击事件
				View.OnClickListener cl = new View.OnClickListener() {
					// Copies strUrl as plain text under the label "Label" and confirms with a
					// toast; any failure is ignored without a message.
					public void onClick(View v) {	
						try{
							ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	
							ClipData cd = ClipData.newPlainText("Label",strUrl);	
	
							cbm.setPrimaryClip(cd);
	
							Toast.makeText(v.getContext(), "已复制到粘贴板",Toast.LENGTH_SHORT).show();
						}
						catch(Throwable th)
						{
							
						}
						
					}
				};
				oks.setCustomerLogo(bmBitmap, "复制链接", cl);
			}
			catch(Throwable th)
			{
				
			}					
			
			Platform plt=null;
			
			try
			{
				plt=ShareSDK.getPlatform(QQ.NAME);
			}
			catch(Throwable th)
			{
				
			}
			
							
			// A failed lookup leaves plt null, which is handled like a client that is not
			// installed or not usable.
			if(null==plt || (!plt.isClientValid()))
			{
				oks.addHiddenPlatform(QQ.NAME);		
				oks.addHiddenPlatform(QZone.NAME);	
			}
				
			// 启动分享GUI
			oks.show(MobSDK.getContext());
		}	
		
		@JavascriptInterface
		public boolean isNetworkAvailable(){
			LogUtils2.debug(TAG, "isNetworkAvailable call", new Object[] {});
			return  NetworkUtils.isNetworkAvailable(WebActivity.this.getApplicationContext());
		}
		/**
		 * 表示该应用是否安装了。
		 * @param pageName 要判断的应用包名
		 * */
		@JavascriptInterface
		public boolean isAppInstalled(String pageName) {
			LogUtils2.debug(TAG, "isAppInstalled pageName=%s", pageName);

			PackageInfo packageInfo;
			try {
				packageInfo = WebActivity.this.getPackageManager().getPackageInfo(pageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			if (packageInfo == null) {
				return false;
			} else {
				LogUtils2.debug(TAG, "isAppInstalled %s is installed", pageName);
				return true;
			}
		}

		/** 跳转到市场 */
		@JavascriptInterface
		public void gotoAppstore(String packageName) {
			LogUtils2.debug(TAG, "togoAppstore:=" + packageName, new Object[] {});
			
			Intent UPGRADA = new Intent(Intent.ACTION_VIEW);
			UPGRADA.setData(Uri.parse("market://details?id=" + packageName));
			try {
				WebActivity.this.startActivity(UPGRADA);
			} catch (Exception e) {
				// 避免无市场情况发生
				ToastUtils.showShort(R.string.tips_open_market_err);
	        }


		}
		
		/**
		 * 
		 *跳转到申诉
		 */
		@JavascriptInterface
		public void goAppeal() {
			LogUtils2.debug(TAG, "goAppeal", new Object[] {});
			try {
				AccountToolsDTO accountToolsDTO = new AccountToolsDTO();
				accountToolsDTO.context = WebActivity.this;
				accountToolsDTO.toolsType =4; // 跳转申诉
				PassportSDK passportSDK = PassportSDK.getInstance();
				passportSDK.loadAccountTools(accountToolsDTO, new AccountToolsCallback() {
					@Override
					public void onFinish(SapiResult result) {
						Log.i(TAG, "resultCode"+result.getResultCode());
					}
				});
			} catch (Throwable e) {
				Log.e("pass", "goAppeal:"+e.toString());
			}
		}
	
		
		/**
		 * 人脸认证
		 * */
		@JavascriptInterface
		public void faceAuthCerticate(String data,String callback)
		{
            LogUtils2.info(TAG, "invoke faceAuthCerticate param= "+data);

			FaceVerifyManager faceVerifyManager = new FaceVerifyManager(WebActivity.this);
			faceVerifyManager.handleVerifyResult(new FaceVerifyCallback() {
                @Override
                public void onCallbackWebWithScript(String script) {
                    LogUtils2.info(TAG, "onCallbackWebWithScript with: " + script);
                    invokeJavascript(script);
                }

                @Override
                public void onReloadUrl(final String url) {
                    LogUtils2.info(TAG, "onReloadUrl:" + url);
                    if (url != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    } else {
                        LogUtils2.error(TAG, "Cannot load url with null");
                    }
                }
            });
            faceVerifyManager.startVerify(data);
		}
		
	}

	// Shows the progress bar with the current percentage while a page loads and hides it when the
	// page reaches 100.
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			LogUtils2.debug(TAG, "onReceivedTitle title=%s", title);		
			if(appBar != null) {
				// A title equal to this fixed text is not shown, so the bar keeps its previous
				// title, such as the one onReceivedError sets.
				if(title.compareTo("找不到网页")!=0)
				appBar.setTitle(title);
			}			
			super.onReceivedTitle(view, title);
		}
	};

	// initViews registers this single instance, so every bridge call on this screen shares its
	// login flag.
	public WebJavaScriptInterface javaScriptInterface = new WebJavaScriptInterface();
	
	private DownloadStatusCallback downloadCallback = new DownloadStatusCallback() {
		
		@Override
		public void onDownloadStatus(String url, int status, String msg,
				String fileUri) {
			LogUtils2.debug(TAG, "onDownloadStatus url=%s,status=%d,msg=%s,fileUri=%s", url, status, msg, fileUri);		
		}
	};
	
	private WebViewClient webViewClient = new WebViewClient() {
		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Runs on the UI thread at each page start; the bridge reads the value from its own
			// thread, which is why the field is volatile.
			shownUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);			
			// run pending task
			if (pendingTask != null) {
				// The task runs on ThreadPool, not the UI thread, and the static field is cleared
				// so the next finished page does not run it again.
				ThreadPool.execute(pendingTask);
				pendingTask = null;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtils2.errorFormat(TAG, "onReceivedError errorCode=%d,description=%s,failingUrl=%s", errorCode, description, failingUrl);
			if(appBar != null) {
				appBar.setTitle(R.string.tool_wet_load_title_show);
			}
	
			// The WebView stays hidden behind the error view until a retry, footer reload or
			// successful back click swaps them back.
			webView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			ToastUtils.showShort("访问不可信任的网站");
		    handler.cancel();
		  }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils2.debug(TAG, "shouldOverrideUrlLoading url: %s", url);			
			if( ! NetworkUtils.isNetworkAvailable(WebActivity.this)){
				ToastUtils.showShort(R.string.tip_net_err);
				return true;
			}
			return false;	
		}	
		
	};

}
