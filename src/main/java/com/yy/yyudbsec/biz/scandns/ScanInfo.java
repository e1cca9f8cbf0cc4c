/*
 * Gson-mapped entry of the scan list: a domain to resolve and an integer type that is copied
 * unchanged into its report row.
 */
package com.yy.yyudbsec.biz.scandns;

import com.google.gson.annotations.SerializedName;

public class ScanInfo {
    @SerializedName("domain")
    private String domain;

    @SerializedName("type")
    private int    type;

    public String getDomain() {
        return domain;
    }

    public int getType() {
        return type;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setType(int type) {
        this.type = type;
    }

}
