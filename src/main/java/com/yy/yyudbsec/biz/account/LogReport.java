/*
 * Pairs one day's LogSummary with its detail list. LogStore keeps a list of these sorted newest
 * day first and saves it as JSON.
 */
package com.yy.yyudbsec.biz.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LogReport implements Serializable {
    /**
     * 日志概要
     */
    @SerializedName("summary")
    public LogSummary summary;
    /**
     * 详细日志
     */
    @SerializedName("details")
    public ArrayList<LogDetail> details;

    /**
     * Stores both references as given; loadFromJson passes a fresh empty list for each new day.
     */
    public LogReport(LogSummary summary, ArrayList<LogDetail> details) {
        this.summary = summary;
        this.details = details;
    }
}
