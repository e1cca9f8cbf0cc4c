/*
 * Holds one detail log entry for a day, built by LogStore.mergeDetails from a server record and
 * stored inside a LogReport. String fields default to empty and the timestamp to zero, so values
 * that Gson leaves unset stay non-null. Equality drives deduplication when a merged batch is
 * checked with contains.
 */
package com.yy.yyudbsec.biz.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LogDetail implements Serializable {
    /**
     * 地域信息
     */
    @SerializedName("mPlace")
    public String place = "";
    /**
     * 类别
     */
    @SerializedName("mType")
    public String type = "";
    /**
     * 日期
     */
    @SerializedName("mDate")
    public String date = "";
    /**
     * 时间
     */
    @SerializedName("mTime")
    public String time = "";
    /**
     * 事件
     */
    @SerializedName("mEvent")
    public String event = "";
    /**
     * 内容
     */
    @SerializedName("mContent")
    public String content = "";
    /**
     * 时间戳
     */
    @SerializedName("mTs")
    public Integer timestamp = 0;
    /**
     * 重要等级
     */
    @SerializedName("mLevel")
    public String level = "";
    /**
     * 日志类型
     */
    @SerializedName("mLogType")
    public String logType = "";
    /**
     * 设备信息
     */
    @SerializedName("mDevice")
    public String device = "";
    /**
     * 子类别
     */
    @SerializedName("mDetailType")
    public String detailType = "";

    /**
     * Two nulls count as equal and a single null as unequal; otherwise String.equals decides.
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

    /**
     * Compares type, date, time, event, place, content and timestamp. Level, logType, device and
     * detailType are not compared, so two records that differ only in those count as the same
     * entry during merging.
     */
    @Override
    public boolean equals(Object another) {
        if (!(another instanceof LogDetail)) {
            return false;
        }

        LogDetail _another = (LogDetail) another;
        return equalsNullSafe(type, _another.type)
                && equalsNullSafe(date, _another.date)
                && equalsNullSafe(time, _another.time)
                && equalsNullSafe(event, _another.event)
                && equalsNullSafe(place, _another.place)
                && equalsNullSafe(content, _another.content)
                && timestamp.equals(_another.timestamp);
    }

    /**
     * Folds nine values, starting at 17 and multiplying by 31 before each field is added. The
     * timestamp enters as its decimal string, so 42 contributes "42".hashCode().
     */
    @Override
    public int hashCode() {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(type);
        fields.add(date);
        fields.add(time);
        fields.add(event);
        fields.add(place);
        fields.add(content);
        fields.add(level);
        fields.add(logType);
        fields.add(String.valueOf(timestamp));

        int result = 17;
        for (String f : fields) {
            result = result * 31 + f.hashCode();
        }

        return result;
    }
}
