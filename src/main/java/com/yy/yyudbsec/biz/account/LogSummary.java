/*
 * One day's log summary, holding its date, level and hasMore flag. Equality compares all three,
 * with a null date or level equal only to null. LogStore matches summaries by date alone and sets
 * hasMore itself.
 */
package com.yy.yyudbsec.biz.account;

import com.google.gson.annotations.SerializedName;

public class LogSummary {
    @SerializedName("date")
    public String date;
    @SerializedName("level")
    public String level;
    @SerializedName("hasMore")
    public boolean hasMore = false;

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
        if (!(another instanceof LogSummary)) {
            return false;
        }

        LogSummary _another = (LogSummary) another;
        return equalsNullSafe(date, _another.date)
                && equalsNullSafe(level, _another.level)
                && hasMore == _another.hasMore;
    }
}
