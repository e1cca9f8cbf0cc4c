/*
 * A plain holder that HiidoSDK.init fills and StatisAPI.report copies into each record as appkey,
 * appid, from and ver. ver stays null when the package lookup fails, and Record.put then leaves it
 * out.
 */
package com.yy.hiidostatis.api;

/**
 * What a StatisAPI reports as: its app key, app id, channel ("from") and version.
 */
public class Config {
    private String appkey;
    private String appId;
    private String from;
    private String ver;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
