/*
 * Hosts the privacy web page in a full-screen activity. onCreate builds a WebView inside the
 * layout's frame, enables JavaScript and DOM storage, exposes a bridge object to the page, and
 * loads a URL formatted from the page format, the app id and two intent extras. The page calls the
 * bridge's invoke method with a module and a name. "ui/gotoSubPage" is forwarded to PrvHandleProxy
 * on the UI thread, and "data/webToken" is answered with the current verify token through a
 * JavaScript callback. Each call back into the page, and each forward, first checks that the
 * WebView is still on the loaded URL's scheme, host and port.
 */
package com.yy.sec.yyprivacysdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.ResourceIds;
import com.yy.sec.yyprivacysdk.account.TokenProvider;
import com.yy.sec.yyprivacysdk.util.UrlFormatter;
import com.yy.sec.yyprivacysdk.callback.IPrvCallback;
import com.yy.sec.yyprivacysdk.callback.PrvHandleProxy;

import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class DoubleListActivity extends Activity {
    protected WebView webView;
    private ImageView ivBack;
    private TextView tvTitle;
    private FrameLayout frameWebview;
    /**
     * Replaced in onCreate by the formatted page URL. isPageOrigin compares against whatever this
     * field holds at the time of the call.
     */
    private String url = "https://test-pages.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s";
    private String account = "https://test-pages.example/pit/fe/index.html#/account";
    private String device = "https://test-pages.example/pit/fe/index.html#/device";
    private String user = "https://test-pages.example/pit/fe/index.html#/user";

    private String TAG = "DoubleListActivity";
    private static final String JScriptObject = "AndroidJSInterfaceV2";

    private WebJavaScriptInterface mJScriptInter = new WebJavaScriptInterface();
    /**
     * The first %s is the page's handler id, placed inside quotes, and the second is the JSON
     * payload. The try/catch keeps a missing YYApiCore from raising a page error. Example: handler
     * h1 with payload {"data":"t"} gives invokeWebMethod('h1',{"data":"t"}).
     */
    private static final String RESULT_TO_WEB_STRING = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s);}catch(e){if(console)console.log(e)}";

    /**
     * Bridge methods are called off the UI thread, so the script is posted to it. From KITKAT on
     * it runs through evaluateJavascript; before that it is loaded as a javascript: URL.
     */
    private void invokeJavascript(String js) {
        if (js == null) {
            return;
        }

        final String javascript = js;

        this.runOnUiThread(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new Runnable() {
            @Override
            public void run() {
                // The origin is checked when the task runs, not when it is queued, so a page that
                // navigated elsewhere in between receives nothing.
                if (webView == null || !isPageOrigin(webView.getUrl())) {
                    return;
                }

                webView.evaluateJavascript(javascript, null);
            }
        } : new Runnable() {
            @Override
            public void run() {
                if (webView == null || !isPageOrigin(webView.getUrl())) {
                    return;
                }

                webView.loadUrl(javascript);
            }
        });
    }

    private boolean isPageOrigin(String currentUrl) {
        if (currentUrl == null || url == null) {
            return false;
        }
        Uri current = Uri.parse(currentUrl);
        Uri page = Uri.parse(url);
        return TextUtils.equals(current.getScheme(), page.getScheme())
                && TextUtils.equals(current.getHost(), page.getHost())
                && current.getPort() == page.getPort();
    }

    private class WebJavaScriptInterface {

        @JavascriptInterface
        public void invoke(String module, String name, String datasString, String handlerId) {
            KLog.d(TAG,"module: " + module + ",name: " + name + ",callback: " + handlerId);
            KLog.d(TAG,"parameters: " + datasString);
            if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(name)) {
                //跳转到子页面
                if (TextUtils.equals("ui", module) && TextUtils.equals("gotoSubPage", name)) {
                    // The forward waits for the UI thread and the origin check, then passes the
                    // raw datasString and this activity.
                    runOnUiThread(() -> {
                        if (webView != null && isPageOrigin(webView.getUrl())) {
                            PrvHandleProxy.Instance.onAuthRes(IPrvCallback.AuthType.onH5GotoSubPageEvent, datasString, DoubleListActivity.this);
                        }
                    });
                }

                if (TextUtils.equals("data", module) && TextUtils.equals("webToken", name)) {
                    JSONObject ret = null;
                    try {
                        ret = new JSONObject();
                        // The handlerId from the page is echoed into the reply script, so the page
                        // matches the answer to its request by that id.
                        ret.put("data", TokenProvider.INSTANCE.getVerifyToken());
                        KLog.d(TAG,"webToken: <hidden>");
                        invokeJavascript(String.format(RESULT_TO_WEB_STRING, handlerId, ret.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only onReceivedTitle adds behaviour here: each page title is shown in the header TextView.
     */
    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            KLog.d(TAG, "onReceivedTitle: " + title);
            tvTitle.setText(title);
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any context, not only an activity. onCreate
     * reads the extras back under the keys uid and verifyToken.
     */
    public static void loadPage(final Context context, final String app, final String uid) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context, DoubleListActivity.class));
        intent.putExtra("uid", app);
        intent.putExtra("verifyToken", uid);
        context.startActivity(intent);
    }

    /**
     * Back first steps through the WebView history. The activity closes only when there is no
     * history or the view is gone.
     */
    @Override
    public void onBackPressed() {
        if (webView == null) {
            super.onBackPressed();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_privacy);

        ivBack = findViewById(ResourceIds.ViewIds.iv_back);
        tvTitle = findViewById(ResourceIds.ViewIds.tv_title);
        frameWebview = findViewById(ResourceIds.ViewIds.frame_webview);

        // Created in code and added to the frame so that onDestroy can detach and destroy it.
        webView = new WebView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        frameWebview.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(mChromeClient);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Registered before the first loadUrl, since an injected object only appears to pages
        // loaded after it is added.
        webView.addJavascriptInterface(mJScriptInter, JScriptObject);

        String uid = getIntent().getStringExtra("uid");
        String verifyToken = getIntent().getStringExtra("verifyToken");
        // The format is filled with app id, uid and verify token, in that order.
        url = String.format(UrlFormatter.getPageUrlFormat(), PrvControlManager.getInstance().getAppId(), uid, verifyToken);
        KLog.d(TAG,"load url");
        webView.loadUrl(url);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before being destroyed. Both fields are nulled so
        // queued UI-thread tasks see null and return.
        super.onDestroy();
        if (frameWebview != null) {
            frameWebview.removeAllViews();
            frameWebview = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
