/*
 * Serializable Gson model of a logged-in app with its device type, app info, app id, terminal name
 * and login status. Status constants map to identical JSON strings. When the JSON omits them,
 * defaults give an empty terminal and ONLINE status. Equality compares all five fields, treating
 * two null strings as equal.
 */
package com.yy.yyudbsec.biz.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineApp implements Serializable {
    public static enum Status {
        @SerializedName("ONLINE")
        ONLINE,
        @SerializedName("WAITING")
        WAITING,
        @SerializedName("OFFLINE")
        OFFLINE;

        private Status() {
        }
    }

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
     * 应用ID
     */
    @SerializedName("appid")
    public String appId;
    /**
     * 终端名称
     */
    @SerializedName("terminal")
    public String terminal = "";
    /**
     * 登录状态
     */
    @SerializedName("status")
    public Status status = Status.ONLINE;

    /**
     * Two nulls match and a single null does not; otherwise String.equals decides.
     */
    private boolean equalsNullSafe(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a != null && b != null) {
            return a.equals(b);
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object another) {
        if (!(another instanceof OnlineApp)) {
            return false;
        }

        OnlineApp _another = (OnlineApp) another;
        return equalsNullSafe(type, _another.type)
                && equalsNullSafe(appInfo, _another.appInfo)
                && equalsNullSafe(appId, _another.appId)
                && equalsNullSafe(terminal, _another.terminal)
                && status == _another.status;
    }
}
