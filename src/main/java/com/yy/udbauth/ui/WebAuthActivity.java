/*
 * Shows a WebView that either runs a JavaScript call on a bundled local page or opens a given
 * verify URL. It reports the outcome through a ResultReceiver passed in the launch intent.
 * launchFunction and launchUrl build that intent, and onCreate picks the mode from whichever extra
 * is set. Page script reaches the inner JsBridge, which sends code 0 with a bundle and closes the
 * screen. The finished flag, shared by the bridge and onDestroy, decides whether closing without a
 * result sends -1 instead.
 */
package com.yy.udbauth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yy.resources.R;
import com.yy.udbauth.UdbAuth;
import com.yy.udbauth.util.WebViewSetup;

public class WebAuthActivity extends Activity {

    private WebView webView;
    private ResultReceiver resultReceiver;
    private String defaultUrl = "file:///android_asset/udb_web_validation.html";
    /**
     * The bridge sets this before finish() so that onDestroy does not also report a cancel.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the activity's window finishes it, and onDestroy then reports a cancel
        // unless a result was already sent.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_webauth);

        Intent intent = getIntent();
        resultReceiver = intent.getParcelableExtra("result_receiver");

        webView = (WebView) findViewById(R.id.webview_verify);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);

        // disable caching
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebViewSetup.setup(webView);

        String function = intent.getStringExtra("function");
        String url = intent.getStringExtra("url");

        // The function extra is checked first, so an intent carrying both extras runs in function
        // mode and its url is replaced by defaultUrl.
        if (function != null) {

            // load default url
            webView.setBackgroundColor(0x00000000);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // An empty function still shows the local page but runs no script.
                    if (!function.isEmpty()) {
                        view.loadUrl("javascript:" + function);
                    }
                }
            });

            // This bridge has no page URL, so its results are accepted with no host check.
            webView.addJavascriptInterface(new JsBridge(), "WebBridge");
            url = defaultUrl;

        } else if (url != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Passing the launch URL turns on the host check in onPage; script reaches this bridge
            // as AndroidJSInterfaceV2 rather than WebBridge.
            webView.addJavascriptInterface(new JsBridge(url), "AndroidJSInterfaceV2");
        } else {
            // With neither extra there is nothing to show; onDestroy still sends -1 because
            // finished is false.
            finish();
            UdbAuth.logMessage("WebAuthActivity:invalid");
            return;
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exit without a result, such as back, an outside touch or the invalid-intent path,
        // sends code -1 with an empty bundle.
        if (!finished) {
            resultReceiver.send(-1, new Bundle());
            UdbAuth.logMessage("WebAuthActivity:onDestroy:cancel");
        }
    }

    public static void launchFunction(Context context, String jsFunction, ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, WebAuthActivity.class);
        intent.putExtra("result_receiver", resultReceiver);
        intent.putExtra("function", jsFunction);
        // This flag lets the activity start from a non-Activity context such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchUrl(Context context, String webUrl, ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, WebAuthActivity.class);
        intent.putExtra("result_receiver", resultReceiver);
        intent.putExtra("url", webUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    class JsBridge {
        private final static String URL_KEY_JSON = "URL_KEY_JSON";
        private final static String JS_KEY_TOKEN = "JS_KEY_TOKEN";
        // The verify page's URL, or null for the local function page, which is not checked.
        private final String pageUrl;

        JsBridge() {
            this(null);
        }

        JsBridge(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        // For a verify page the result is taken on the UI thread, and only while the WebView still
        // shows a page of the verify page's host; a page it navigated to elsewhere is ignored.
        private void onPage(final Runnable action) {
            if (pageUrl == null) {
                action.run();
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String current = webView.getUrl();
                    if (current != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(current).getHost())) {
                        action.run();
                    }
                }
            });
        }

        @JavascriptInterface
        public void invoke(String pluginName, String action, final String js, String params) {
            // Any other plugin or action is ignored, and the screen stays open.
            if (pluginName.equals("ui") && action.equals("lgnBindMobileSuccess")) {
                onPage(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UdbAuth.logMessage("WebAuthActivity:invoke:");
                            Bundle bundle = new Bundle();
                            // The js argument is passed back unchanged under URL_KEY_JSON, with
                            // result code 0.
                            bundle.putString(URL_KEY_JSON, js);
                            resultReceiver.send(0, bundle);
                            finished = true;
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            UdbAuth.logMessage("WebAuthActivity:invoke:" + e.toString());
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void verifyToken(final String token, boolean success) {
            UdbAuth.logMessage("WebAuthActivity:verifyToken:" + String.valueOf(success));
            // A failed verification only logs; the screen stays open and no result is sent.
            if (success) {
                onPage(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        // The token goes back under JS_KEY_TOKEN with code 0, and finished is set
                        // before finish() so that no cancel follows.
                        bundle.putString(JS_KEY_TOKEN, token);
                        resultReceiver.send(0, bundle);
                        finished = true;
                        finish();
                    }
                });
            }
        }
    }
}
