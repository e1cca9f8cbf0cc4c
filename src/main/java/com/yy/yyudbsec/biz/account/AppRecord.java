/*
 * Gson model for one app record, mapping the JSON keys type, appinfo and deviceid onto public
 * fields, with a getter only for type.
 */
package com.yy.yyudbsec.biz.account;

import com.google.gson.annotations.SerializedName;

public class AppRecord {
    /**
     * 所属机型
     */
    @SerializedName("type")
    public String type;
    /**
     * 应用信息
     */
    @SerializedName("appinfo")
    public String appInfo;
    /**
     * 设备ID
     */
    @SerializedName("deviceid")
    public String deviceId;

    public String getType() {
        return type;
    }
}
