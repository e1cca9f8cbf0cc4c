/*
 * Fills the fields shared by every YYReq: a millisecond timestamp as context, the app id, device
 * id and info, the app version and the OS version string.
 */
package com.yy.yyudbsec.utils;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.protocol.pack.v2.YYReq;

/**
 * Yysec请求公共请求参数初始化
 * YYReq
 *
 * */
public class YYReqInitUtil {
    /**
     * 初始化各请求的公共部分
     * */
    public static void initCommon(YYReq yyReq) {
        yyReq.context = String.valueOf(System.currentTimeMillis());
        yyReq.appId = "YOUR_APP_ID";
        yyReq.deviceId = DeviceHelper.getDeviceID(GalneDexApplication.sContext);
        yyReq.deviceInfo = DeviceHelper.getDeviceInfo(GalneDexApplication.sContext);
        yyReq.appVer = GalneDexApplication.getVersionName();
        yyReq.opsVer = Utils.getOSVer();
    }
}
