/*
 * Gson-serialized report row for one domain, filled in by ScanRunner. It carries the resolved
 * address or "UnknownHost", the source type, the active account's uid or "-1", and "wifi",
 * "mobile" or "unknown" as the network type.
 */
package com.yy.yyudbsec.biz.scandns;

import com.google.gson.annotations.SerializedName;

public class ScanInfoResult {

    @SerializedName("dnsResult")
    private String dnsResult;

    @SerializedName("domain")
    private String domain;

    @SerializedName("networkType")
    private String networkType;

    /**
     * 1 when the domain resolved to an address, 0 when it did not.
     */
    @SerializedName("status")
    private int    status;

    @SerializedName("type")
    private int    type;

    @SerializedName("uid")
    private String uid;

    public String getDnsResult() {
        return dnsResult;
    }

    public String getDomain() {
        return domain;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setDnsResult(String dnsResult) {
        this.dnsResult = dnsResult;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
