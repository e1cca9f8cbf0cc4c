/*
 * Maintains an in-memory list of LogReport entries, one per day, built from server JSON.
 * loadFromJson rebuilds the list from a summary array, reusing any report whose date already
 * exists, then feeds the detail array through mergeDetails and reports once through LogCallback.
 * mergeDetails converts one batch of records into LogDetail objects, attaches them to the report
 * whose date matches the first record's day, and resorts details newest first. save writes the
 * whole list as JSON for an account through SecLogStore. Callers pass the same origin list through
 * these calls, which change it in place.
 */
package com.yy.yyudbsec.biz.account;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.utils.DateTextUtils;
import com.yy.yyudbsec.utils.DateUtils;
import com.yy.yyudbsec.utils.SecLogStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogStore {
    /**
     * Orders reports by summary date in descending string order, which is chronological for the
     * yyyy-MM-dd form that mergeDetails matches against. A report with no summary or no date on
     * the left side sorts first.
     */
    private static final Comparator<LogReport> summaryComparator = new Comparator<LogReport>() {
        @Override
        public int compare(LogReport o1, LogReport o2) {
            if (o1 == null || o1.summary == null || o1.summary.date == null) {
                return -1;
            }
            if (o2 == null || o2.summary == null || o2.summary.date == null) {
                return 1;
            }
            return o2.summary.date.compareTo(o1.summary.date);
        }
    };

    // Newest details first.
    private static final Comparator<LogDetail> detailComparator = new Comparator<LogDetail>() {
        @Override
        public int compare(LogDetail o1, LogDetail o2) {
            // The arguments are reversed to give descending order, so timestamps 100 and 200 sort
            // as 200, 100.
            return o2.timestamp.compareTo(o1.timestamp);
        }
    };

    /**
     * Returns the first report whose summary date equals the new summary's date. Returns null for
     * a null or empty list or when nothing matches. Only the date is compared.
     */
    private static LogReport findSummary(final ArrayList<LogReport> report,
                                         final LogSummary newSummary) {
        if (report == null || report.size() <= 0) {
            return null;
        }

        for (LogReport r : report) {
            if (r.summary.date.equals(newSummary.date)) {
                return r;
            }
        }

        return null;
    }

    public static void loadFromJson(final String summaryString,
                                    final String detailString,
                                    final int hasMore,
                                    final ArrayList<LogReport> origin,
                                    final LogCallback callback) {
        // With no summary JSON, nothing changes and the callback is not invoked.
        if (summaryString == null) {
            return;
        }

        try {
            final Gson gson = new Gson();
            // Parses the summary array. Any failure here or later is caught below, and the
            // callback is then skipped.
            List<LogSummary> logs = gson.fromJson(summaryString,
                    new TypeToken<List<LogSummary>>() {
                    }.getType());

            ArrayList<LogReport> report = new ArrayList<LogReport>(0);
            boolean dataChanged = false;
            for (int i = 0; i < logs.size(); ++i) {
                LogSummary summary = logs.get(i);
                // Only the first summary can carry hasMore, and only when the flag is exactly 1.
                summary.hasMore = (i == 0 && hasMore == 1);
                LogReport source = findSummary(origin, summary);
                // A matching report is reused as it is, keeping its earlier summary object and its
                // details, so the freshly parsed summary for that date is discarded.
                if (source != null) {
                    // Use the old summary.
                    report.add(source);
                } else {
                    // This is a new summary.
                    report.add(new LogReport(summary, new ArrayList<LogDetail>()));
                    dataChanged = true;
                }
            }

            // Replacing origin's contents keeps the caller's list instance while dropping any day
            // that is absent from the new summary array. Origin must therefore be non-null.
            origin.clear();
            origin.addAll(report);

            Collections.sort(origin, summaryComparator);

            // Details are merged in silent mode with addMissingData set, so the single callback
            // below covers both the summary changes and the detail changes.
            final boolean hasNewDetail = mergeDetails(
                    detailString,
                    hasMore,
                    true,
                    origin,
                    callback,
                    true);

            dataChanged |= hasNewDetail;

            callback.onResult(origin, dataChanged);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    public static void save(final ArrayList<LogReport> logs, AccountData account) {
        // A null account falls back to the active one; with neither, nothing is saved.
        if (account == null) {
            account = GalneDexApplication.accountHelper.getActivedAccount();
        }

        if (account == null) {
            return;
        }

        try {
            final Gson gson = new Gson();
            // The whole list is serialized into one JSON string keyed by the account's passport.
            SecLogStore.getInstance().saveLog(account.mPassport, gson.toJson(logs));
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    public static boolean mergeDetails(final String detailString,
                                       final int hasMore,
                                       final boolean addMissingData,
                                       final ArrayList<LogReport> origin,
                                       final LogCallback callback,
                                       boolean silent) {
        boolean hasNewDetail = false;

        // Returns false without touching origin when there is no detail JSON or when the parsed
        // array is empty.
        if (detailString == null) {
            return hasNewDetail;
        }

        try {
            final Gson gson = new Gson();
            final List<LogRecord> detailRecords = gson.fromJson(detailString,
                    new TypeToken<List<LogRecord>>() {
                    }.getType());

            if (detailRecords == null || detailRecords.size() <= 0) {
                return hasNewDetail;
            }

            // The whole batch is assigned to the day of its first record. Time is in seconds, so
            // it is scaled to milliseconds: 86400 becomes 86400000.
            final String day = DateUtils.formatDate(
                    "yyyy-MM-dd", detailRecords.get(0).time * 1000);

            for (LogReport entry : origin) {
                // Only the first report for that day is updated; the break below stops the scan.
                if (entry.summary.date.equals(day)) {
                    if (entry.details == null) {
                        entry.details = new ArrayList<LogDetail>();
                    }

                    final ArrayList<LogDetail> newData = new ArrayList<LogDetail>();
                    final ArrayList<LogDetail> kept = new ArrayList<LogDetail>();
                    // Captures the day's hasMore before new records can overwrite it, so it can be
                    // restored on overlap.
                    final boolean dataUntouched = entry.summary.hasMore;
                    boolean unchanged = false;
                    final int recordCount = detailRecords.size();

                    for (int i = 0; i < recordCount; ++i) {
                        final LogRecord e = detailRecords.get(i);
                        final LogDetail d = new LogDetail();
                        d.type = DateTextUtils.trimOrEmpty(e.type);
                        d.logType = DateTextUtils.trimOrEmpty(e.logType);
                        d.level = DateTextUtils.trimOrEmpty(e.logLevel);
                        d.place = DateTextUtils.trimOrEmpty(e.place);
                        d.event = DateTextUtils.trimOrEmpty(e.title);
                        // Converts the long seconds value to Integer by way of a string. A value
                        // beyond the int range throws NumberFormatException, which the outer catch
                        // turns into a false return.
                        d.timestamp = Integer.parseInt(String.valueOf(e.time));
                        d.time = DateUtils.formatDate("HH:mm", e.time * 1000);
                        d.date = DateUtils.formatDate("yyyy-MM-dd", e.time * 1000);
                        d.device = DateTextUtils.trimOrEmpty(e.device);
                        d.detailType = DateTextUtils.trimOrEmpty(e.detailType);

                        // contains relies on LogDetail.equals. Content stays empty here because
                        // records carry none.
                        if (!entry.details.contains(d)) {
                            newData.add(d);

                            // Each new record sets hasMore from the argument, so the flag reflects
                            // this batch.
                            entry.summary.hasMore = (1 == hasMore);
                            hasNewDetail = true;
                        } else {
                            kept.add(d);
                        }

                        // If the batch's last record was already stored, the batch has reached
                        // known data and is treated as overlapping.
                        if (i == recordCount - 1 && entry.details.contains(d)) {
                            unchanged = true;
                        }
                    }

                    // On overlap hasMore reverts to its earlier value. Otherwise, with
                    // addMissingData, old details are cleared so only this batch's records
                    // remain.
                    if (unchanged) {
                        entry.summary.hasMore = dataUntouched;
                    } else if (addMissingData) {
                        entry.details.clear();
                        // Suppose details A, B and C are stored and the batch is B, D with D last.
                        // Then kept is B and newData is D, so the day ends as B, D before sorting.
                        entry.details.addAll(kept);
                    }

                    entry.details.addAll(newData);
                    break;
                }
            }

            for (LogReport entry : origin) {
                // Every report is resorted, not only the one just updated, so each details list
                // must be non-null.
                Collections.sort(entry.details, detailComparator);
            }

            // loadFromJson calls with silent set to true and does its own reporting.
            if (!silent) {
                callback.onResult(origin, hasNewDetail);
            }

            return hasNewDetail;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return false;
        }
    }

    /**
     * Receives the same origin list that was changed in place, plus whether new details or new
     * days appeared.
     */
    public static interface LogCallback {
        void onResult(final ArrayList<LogReport> report, final boolean newData);
    }
}
