/*
 * Gson model of one rule from the query response: a domain to resolve and a type copied into its
 * result, defaulting to 0 when absent.
 */
package com.yy.yyudbsec.biz.dns;

import com.google.gson.annotations.SerializedName;

public class DomainRule {
   
    @SerializedName("type")
    private int type;
    
    @SerializedName("domain")
    private String domain;

    public int getType() {
        return type;
    }
    
    public String getDomain() {
        return domain;
    }
}
