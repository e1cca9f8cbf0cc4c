/*
 * Checks how LogStore folds freshly loaded data into a list of days it already holds. One test
 * feeds loadFromJson a day summary array and reads the merged list through the callback. The other
 * feeds mergeDetails the same record twice and checks that it is stored once, with the newest
 * detail first.
 */
package com.yy.yyudbsec.biz.account;

import static org.junit.Assert.assertEquals;

import com.yy.yyudbsec.utils.DateUtils;

import java.util.ArrayList;

import org.junit.Test;

/** The merged day list the login records show comes out newest day first, whatever order it came in. */
public class LogStoreTest {

    @Test
    public void loadedDaysAreNewestFirst() {
        // One day is already held and the JSON lists it again among three days, so a count of
        // three shows the repeat was merged rather than appended.
        ArrayList<LogReport> days = new ArrayList<LogReport>();
        days.add(new LogReport(summary("2024-05-03"), new ArrayList<LogDetail>()));
        final ArrayList<LogReport> shown = new ArrayList<LogReport>();
        LogStore.loadFromJson("[{\"date\":\"2024-05-01\",\"level\":\"1\"},{\"date\":\"2024-05-03\",\"level\":\"1\"},"
                        + "{\"date\":\"2024-05-02\",\"level\":\"2\"}]", null, 0, days,
                new LogStore.LogCallback() {
                    @Override
                    public void onResult(ArrayList<LogReport> report, boolean newData) {
                        shown.addAll(report);
                    }
                });

        assertEquals(3, shown.size());
        assertEquals("2024-05-03", shown.get(0).summary.date);
        assertEquals("2024-05-02", shown.get(1).summary.date);
        assertEquals("2024-05-01", shown.get(2).summary.date);
    }

    @Test
    public void aWholeDayFetchedAgainKeepsItsStoredRecordBesideTheNewOne() {
        // Both records fall on the same day whatever the zone (2024-05-03 12:00 and 12:05 UTC).
        String b = "{\"title\":\"B\",\"time\":1714737600,\"type\":\"1\",\"log_type\":\"3\"}";
        String c = "{\"title\":\"C\",\"time\":1714737900,\"type\":\"1\",\"log_type\":\"3\"}";
        ArrayList<LogReport> days = new ArrayList<LogReport>();
        days.add(new LogReport(summary(DateUtils.formatDate("yyyy-MM-dd", 1714737600 * 1000L)),
                new ArrayList<LogDetail>()));
        LogStore.mergeDetails("[" + b + "]", 0, true, days, null, true);

        // The second fetch repeats B beside the new C. Two details, with C before B, means B was
        // matched with its stored copy and C, five minutes later, went in ahead of it.
        LogStore.mergeDetails("[" + b + "," + c + "]", 0, true, days, null, true);
        ArrayList<LogDetail> details = days.get(0).details;
        assertEquals(2, details.size());
        assertEquals("C", details.get(0).event);
        assertEquals("B", details.get(1).event);
    }

    private static LogSummary summary(String date) {
        LogSummary s = new LogSummary();
        s.date = date;
        return s;
    }
}
