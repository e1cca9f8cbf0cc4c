package com.yy.yyudbsec.biz.faceverify;

/**
 * How FaceVerifyManager answers the page that asked for face verification.
 */
public interface FaceVerifyCallback {

    /** Run this script in the page (it hands the page the result). */
    void onCallbackWebWithScript(String script);

    /** Load this URL in place of the page (the page's result page). */
    void onReloadUrl(String url);
}
