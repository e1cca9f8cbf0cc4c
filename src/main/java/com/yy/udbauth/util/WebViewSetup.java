package com.yy.udbauth.util;

import android.webkit.WebView;

/**
 * Shared set-up of the SDK's verification WebView: removes the JavaScript interfaces that old
 * system WebViews inject on their own, so a page can reach only the bridges the SDK adds.
 */
public class WebViewSetup {

    public static void setup(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
