/*
 * Returns the fixed addresses of the feedback page and the forgotten-password page.
 */
package com.yy.yyudbsec.utils;

/**
 * url提供类
 * */
public class UrlProvider {

    public static String getFeedbackUrl()
    {
        return "https://feedback.example/userFeedbackSec";
    }

    public static String getForgetPwdUrl()
    {
        return "https://account.example/p/pwd/fgt/m/index.do";
    }
    
}
