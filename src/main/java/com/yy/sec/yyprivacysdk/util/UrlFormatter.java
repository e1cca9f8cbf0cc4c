package com.yy.sec.yyprivacysdk.util;

import com.yy.sec.yyprivacysdk.PrvControlManager;

/**
 * The address of the privacy "double list" page, with three %s for app id, uid and verify token.
 * The test page when the SDK was set up with isTest, the live page otherwise (the same page on
 * the host without "test-").
 */
public class UrlFormatter {
    private static final String PAGE_URL_TEST = "https://test-pages.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s";
    private static final String PAGE_URL = "https://pages.example/pit/fe/index.html#/?appid=%s&uid=%s&verifyToken=%s";

    public static String getPageUrlFormat() {
        return PrvControlManager.getInstance().isTest() ? PAGE_URL_TEST : PAGE_URL;
    }
}
