/*
 * Embeds the same privacy page as a reusable view. Construction inflates the shared layout into
 * itself, adds a WebView, enables JavaScript, registers the bridge, and loads a URL built from the
 * app id and the uid and verify token held by TokenProvider. The context is cast to Activity and
 * kept, because UI-thread posting and the default back action both go through it. The bridge
 * answers "ui/gotoSubPage" and "data/webToken", with every page callback gated on the WebView
 * staying on the loaded URL's scheme, host and port. The owner may set a back listener and calls
 * release to free the WebView.
 */
package com.yy.sec.yyprivacysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class PrivacyWebview extends FrameLayout {

    private ImageView ivBack;
    private TextView tvTitle;
    private FrameLayout frameWebview;
    private WebView webView;
    private Activity activity;
    private String TAG = "prv-PrivacyWebview";
    private static final String JScriptObject = "AndroidJSInterfaceV2";
    private static final String RESULT_TO_WEB_STRING = "javascript:try{window.YYApiCore.invokeWebMethod('%s',%s);}catch(e){if(console)console.log(e)}";
    private WebJavaScriptInterface mJScriptInter = new WebJavaScriptInterface();
    /**
     * Overwritten in init with the formatted URL, which then serves as the origin for every
     * isPageOrigin check.
     */
    private String url = "https://test-pages.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s";

    /**
     * Only the title is used: each page title received is shown in the header TextView.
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

    public PrivacyWebview(Context context) {
        super(context);
        // The cast throws ClassCastException for a non-activity context, so this view must be
        // built with an activity.
        activity = (Activity) context;
        init(context);
    }

    public PrivacyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        init(context);
    }

    public PrivacyWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the layout's views are attached directly under this FrameLayout.
        View view = inflater.inflate(ResourceIds.LayoutIds.activity_privacy, this);
        frameWebview = view.findViewById(ResourceIds.ViewIds.frame_webview);
        ivBack = view.findViewById(ResourceIds.ViewIds.iv_back);
        tvTitle = view.findViewById(ResourceIds.ViewIds.tv_title);

        webView = new WebView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        frameWebview.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //添加native API接口用于html层面的使用
        webView.setWebChromeClient(mChromeClient);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Added before loadUrl so the first page load already sees the bridge.
        webView.addJavascriptInterface(mJScriptInter, JScriptObject);

        // The uid and token are read once, at construction, for the URL. The webToken bridge call
        // reads the token again on each request.
        String uid = TokenProvider.INSTANCE.getUid();
        String verifyToken = TokenProvider.INSTANCE.getVerifyToken();
        url = String.format(UrlFormatter.getPageUrlFormat(), PrvControlManager.getInstance().getAppId(), uid, verifyToken);
        KLog.d(TAG,"load url");
        webView.loadUrl(url);

        ivBack.setOnClickListener(this::onBackClick);
    }

    /**
     * Lets the host decide what back means. It receives the activity this view was built with.
     */
    public interface IBackClickListener {
        void onBack(Activity activity);
    }

    private IBackClickListener backClickListener;

    //点击返回
    private void onBackClick(View v) {
        // Back goes to the listener if one is set, otherwise to the activity's onBackPressed. The
        // WebView history is not consulted here.
        if (null == activity) {
            return;
        }
        if (backClickListener != null) {
            backClickListener.onBack(activity);
        } else {
            activity.onBackPressed();
        }
    }

    private class WebJavaScriptInterface {

        /**
         * Exposed to the page as AndroidJSInterfaceV2. An empty module or name is ignored, and any
         * other pair does nothing.
         */
        @JavascriptInterface
        public void invoke(String module, String name, String datasString, String handlerId) {
            KLog.d(TAG, "module: " + module + ",name: " + name + ",callback: " + handlerId);
            KLog.d(TAG, "parameters: " + datasString);
            if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(name)) {
                //跳转到子页面
                if (TextUtils.equals("ui", module) && TextUtils.equals("gotoSubPage", name)) {
                    // Bridge calls arrive off the UI thread, so the forward is posted through the
                    // stored activity. The origin check runs when the task executes, and the
                    // forward passes datasString unchanged.
                    activity.runOnUiThread(() -> {
                        if (webView != null && isPageOrigin(webView.getUrl())) {
                            PrvHandleProxy.Instance.onAuthRes(IPrvCallback.AuthType.onH5GotoSubPageEvent, datasString, activity);
                        }
                    });
                }

                if (TextUtils.equals("data", module) && TextUtils.equals("webToken", name)) {
                    JSONObject ret = null;
                    try {
                        ret = new JSONObject();
                        // The reply is {"data": token}, delivered to the page's handler by
                        // handlerId through invokeJavascript.
                        ret.put("data", TokenProvider.INSTANCE.getVerifyToken());
                        KLog.d(TAG, "webToken: <hidden>");
                        invokeJavascript(String.format(RESULT_TO_WEB_STRING, handlerId, ret.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns early without an activity, since posting needs one. The script runs on the UI thread
     * after the origin check: through evaluateJavascript from KITKAT on, and as a javascript: URL
     * before.
     */
    private void invokeJavascript(String js) {
        if (js == null) {
            return;
        }
        if (activity == null) {
            return;
        }

        final String javascript = js;

        activity.runOnUiThread(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new Runnable() {
            @Override
            public void run() {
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

    /**
     * The view never frees its WebView by itself, so the owner must call this. Afterwards webView
     * is null, and queued callbacks return without touching it.
     */
    public void release() {
        if (frameWebview != null) {
            frameWebview.removeAllViews();
            frameWebview = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Passing null restores the default of calling the activity's onBackPressed.
     */
    public void setBackClickListener(IBackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }
}
