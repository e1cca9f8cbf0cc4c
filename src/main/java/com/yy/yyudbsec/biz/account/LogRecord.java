/*
 * Raw log record parsed from the detail JSON. LogStore.mergeDetails turns each one into a
 * LogDetail, treating time as seconds since the epoch and multiplying it by 1000 before
 * formatting.
 */
package com.yy.yyudbsec.biz.account;

import com.google.gson.annotations.SerializedName;

public class LogRecord {
    @SerializedName("title")
    public String title;
    @SerializedName("place")
    public String place;
    @SerializedName("time")
    public long time;
    @SerializedName("type")
    public String type;
    @SerializedName("log_type")
    public String logType;
    @SerializedName("log_level")
    public String logLevel;
    @SerializedName("device")
    public String device;
    @SerializedName("detail_type")
    public String detailType;
}
