/*
 * Query parameters for a log request, held as public string fields that Gson writes under the
 * short keys given in each annotation.
 */
package com.yy.yyudbsec.biz.account;

import com.google.gson.annotations.SerializedName;

public class LogQuery {
    @SerializedName("mc")
    public String moduleCode;
    @SerializedName("sort")
    public String sort;
    @SerializedName("st")
    public String startTime;
    @SerializedName("et")
    public String endTime;
    @SerializedName("lt")
    public String lowerBound;
    @SerializedName("version")
    public String version;
}
