/*
 * Fills the common header fields of an outgoing request: the current time in milliseconds as a
 * string, a fixed device text, the device-ID helpers' values for the global application instance,
 * the app version and the OS version.
 */
package com.yy.yyudbsec.utils;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.protocol.pack.v2.YYReq;

public class ReqHeaders {

    public static void populateHeaders(YYReq req) {
        req.context = String.valueOf(System.currentTimeMillis());
        req.deviceId = "yyudbsec";
        req.clientToken = DeviceIdUtils.getDeviceId(GalneDexApplication.instance);
        req.sessionId = DeviceIdUtils.getDeviceInfo3(GalneDexApplication.instance);
        req.appVer = GalneDexApplication.getVersionName();
        req.opsVer = DeviceUtils.getOsVersion();
    }

}
