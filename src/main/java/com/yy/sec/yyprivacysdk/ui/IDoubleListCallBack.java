package com.yy.sec.yyprivacysdk.ui;

/**
 * The result of PrvControlManager.gotoDoubleListUserPage: 0 opened, -1 not set up, -2 not signed
 * in.
 */
public interface IDoubleListCallBack {
    void onStatus(int code, String msg);
}
