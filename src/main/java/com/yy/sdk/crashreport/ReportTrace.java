/*
 * Records, per crash id, which reporting stages were reached and when, as an ordered deque of
 * (CrashTrace, millisecond timestamp) pairs. It mirrors the deque into a private SharedPreferences
 * file named "crash_trace_" plus the app id, keyed by crash id, with values such as
 * "INIT:1000,REPORT_START:1500". An instance built with a Context stamps INIT at once and rewrites
 * its key after every accepted put. getTracesFromSharedPref rebuilds one instance per stored key
 * through deserialize, commit prunes the file to the newest 30 keys, and format turns a trace into
 * a compact string of stage ids and elapsed milliseconds. The static helpers forward to an
 * instance and do nothing when it is null.
 */
package com.yy.sdk.crashreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ReportTrace implements Serializable {
    private static final String TAG = "ReportTrace";
    /**
     * Insertion order is stage order: a repeated stage is moved to the end, and the first pair is
     * the one format and commit treat as the start time.
     */
    private final ConcurrentLinkedDeque<Pair<CrashTrace, String>> mTraces;
    private final SharedPreferences mSharedPref;
    private final String mCrashId;

    /**
     * Used only by deserialize: with no preferences and no INIT stamp, rebuilding a stored trace
     * neither writes back to disk nor adds a fresh stage.
     */
    private ReportTrace(String crashId) {
        this(null, null, crashId);
    }

    public ReportTrace(Context context, String appId, String crashId) {
        Log.w(TAG, "SharedPref appId: " + appId + " crashId: " + crashId);
        mCrashId = crashId;
        mTraces = new ConcurrentLinkedDeque<>();
        // Without a Context the trace lives only in memory and INIT is not stamped.
        if (context != null) {
            mSharedPref = context.getSharedPreferences("crash_trace_" + appId, Context.MODE_PRIVATE);
            put(mCrashId, CrashTrace.INIT);
        } else {
            mSharedPref = null;
        }
    }

    public static void commit(ReportTrace reportTrace) {
        if (reportTrace != null) {
            reportTrace.commit();
        }
    }

    public static void delete(ReportTrace reportTrace, String crashId) {
        if (reportTrace != null) {
            reportTrace.delete(crashId);
        }
    }

    /**
     * Returns an empty list for a null instance, so callers can iterate without a check.
     */
    public static List<ReportTrace> getTracesFromSharedPref(ReportTrace reportTrace) {
        if (reportTrace != null) {
            return reportTrace.getTracesFromSharedPref();
        }
        return new ArrayList<>();
    }

    public static void put(ReportTrace reportTrace, CrashTrace trace) {
        if (reportTrace != null) {
            reportTrace.put(trace);
        }
    }

    public static void put(ReportTrace reportTrace, String traceName) {
        if (reportTrace != null) {
            reportTrace.put(traceName);
        }
    }

    /**
     * Linear search; returns the first trace whose crash id matches, or null when none does or the
     * list is empty. traceList must not be null.
     */
    public static ReportTrace getTrace(List<ReportTrace> traceList, String crashId) {
        Log.w(TAG, "getTrace crashId: " + crashId);
        if (traceList.isEmpty()) {
            return null;
        }
        for (ReportTrace trace : traceList) {
            if (trace.crashId().equals(crashId)) {
                return trace;
            }
        }
        return null;
    }

    /**
     * Example: crash "abc" with INIT at 1000 and REPORT_START at 1500 gives "crashId: abc, traces:
     * 0_1000|211_500".
     */
    public static String format(ReportTrace reportTrace) {
        if (reportTrace == null) {
            return "null";
        }
        return "crashId: " + reportTrace.mCrashId + ", traces: " + reportTrace.format();
    }

    public int count() {
        return mTraces.size();
    }

    public void put(CrashTrace trace) {
        put(mCrashId, trace);
    }

    public void put(String traceName) {
        put(mCrashId, traceName);
    }

    public String crashId() {
        return mCrashId;
    }

    public void put(String crashId, CrashTrace trace) {
        put(crashId, trace, Long.toString(System.currentTimeMillis()));
    }

    /**
     * Accepts a stage by its enum constant name; an unknown or null name makes valueOf throw,
     * which is logged, and the stage is dropped.
     */
    public void put(String crashId, String traceName) {
        try {
            CrashTrace trace = CrashTrace.valueOf(traceName);
            put(crashId, trace, Long.toString(System.currentTimeMillis()));
        } catch (Exception e) {
            Log.e(TAG, String.format("put trace[%s] exception: %s", traceName, ReportUtils.getStackTrace(e)));
        }
    }

    /**
     * Central insert: stages for another crash id are ignored, a stage already present is removed
     * and re-appended with the new time, and the whole deque is re-serialized into the preferences
     * with apply, which writes asynchronously.
     */
    private void put(String crashId, CrashTrace trace, String time) {
        Log.d(TAG, "put crashId: " + crashId + " trace: " + trace);
        if (!crashId.equals(mCrashId)) {
            return;
        }
        Log.d(TAG, "putout crashId: " + crashId + " trace: " + trace);
        try {
            // Caps the deque at the number of CrashTrace constants. Since duplicates are removed,
            // the cap is reached only when every stage is present, and because this check runs
            // before the removal, a full trace does not refresh a repeated stage either.
            if (mTraces.size() >= CrashTrace.values().length) {
                Log.w(TAG, "putout mTraces.size more then CrashTrace.values().length: " + CrashTrace.values().length);
                return;
            }
            removeTraceIfContains(trace);
            mTraces.add(new Pair<CrashTrace, String>(trace, time));
            if (mSharedPref != null) {
                mSharedPref.edit().putString(mCrashId, serialize()).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("put trace[%s] exception: %s", mCrashId, ReportUtils.getStackTrace(e)));
        }
    }

    /**
     * Used by deserialize; valueOf throws for an unknown name, which aborts the rest of that
     * parse.
     */
    private void put(String crashId, String traceName, String time) {
        put(crashId, CrashTrace.valueOf(traceName), time);
    }

    private void removeTraceIfContains(CrashTrace trace) {
        Iterator<Pair<CrashTrace, String>> iterator = mTraces.iterator();
        while (iterator.hasNext()) {
            Pair<CrashTrace, String> pair = iterator.next();
            // Stage ids are distinct per constant, so this matches the same stage; the loop still
            // scans the whole deque.
            if (pair.first.mTraceId == trace.mTraceId) {
                iterator.remove();
                Log.w(TAG, "repetition put trace: " + trace);
            }
        }
    }

    /**
     * Joins pairs as NAME:time separated by commas and drops the trailing comma. It is only called
     * right after an add, so the deque is never empty here and deleteCharAt has a character to
     * remove.
     */
    private String serialize() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Pair<CrashTrace, String> pair : mTraces) {
            sb.append(pair.first);
            sb.append(':');
            sb.append(pair.second);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        Log.d(TAG, "serialize traces: " + sb);
        return sb.toString();
    }

    /**
     * Splits "INIT:1000,REPORT_START:1500" on commas, then each part on ':' into name and time. A
     * bad part, such as an unknown name or one with no colon, stops parsing at that part; the
     * pairs read before it are kept and the partial trace is returned, never null.
     */
    private ReportTrace deserialize(String crashId, String value) {
        ReportTrace trace = new ReportTrace(crashId);
        try {
            String[] list = value.split(",");
            for (String trace_value : list) {
                String[] time = trace_value.split(":");
                trace.put(crashId, time[0], time[1]);
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("deserialize trace[%s] exception: %s", crashId, ReportUtils.getStackTrace(e)));
        }
        return trace;
    }

    //sample key: crashId value: INIT:time,REPORT_START:time
    public void clear() {
        // Removes every key in this app's trace file, committing synchronously; failures are only
        // logged.
        Log.w(TAG, "clear");
        try {
            mSharedPref.edit().clear().commit();
        } catch (Exception e) {
            Log.e(TAG, ReportUtils.getStackTrace(e), e);
        }
    }

    /**
     * Prunes stored crash ids to the newest 30, by the time of each one's first stage. With 35
     * entries it deletes the oldest 5. A null mSharedPref throws inside the try and is only logged.
     */
    public void commit() {
        Log.w(TAG, "commit");
        try {
            Map<String, ?> mapSet = mSharedPref.getAll();
            if (mapSet != null && !mapSet.isEmpty()) {
                List<ReportTrace> traceList = getTracesFromSharedPref();
                int listSize = traceList.size();
                Log.w(TAG, "commit traceList.ize: " + listSize);
                int maxCount = 30;
                Collections.sort(traceList, (a, b) -> Long.compare(Long.parseLong(a.mTraces.getFirst().second), Long.parseLong(b.mTraces.getFirst().second)));
                for (int i = 0; i < listSize - maxCount; i++) {
                    delete(traceList.get(i).crashId());
                }
            }
            mSharedPref.edit().commit();
        } catch (Exception e) {
            Log.e(TAG, ReportUtils.getStackTrace(e), e);
        }
    }

    /**
     * Removes one crash id's key with a synchronous commit; an absent key is left alone and errors
     * are only logged.
     */
    public void delete(String crashId) {
        try {
            if (mSharedPref.contains(crashId)) {
                mSharedPref.edit().remove(crashId).commit();
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("delete trace[%s] exception: %s", crashId, ReportUtils.getStackTrace(e)));
        }
    }

    /**
     * Removes the key of every listed trace except excludeCrashId, each with its own synchronous
     * commit; excludeCrashId must not be null.
     */
    public void delete(List<ReportTrace> traceList, String excludeCrashId) {
        try {
            for (ReportTrace trace : traceList) {
                if (!excludeCrashId.equals(trace.crashId()) && mSharedPref.contains(trace.crashId())) {
                    mSharedPref.edit().remove(trace.crashId()).commit();
                }
                mSharedPref.edit().commit();
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("delete excludeCrashId[%s] exception: %s", excludeCrashId, ReportUtils.getStackTrace(e)));
        }
    }

    /**
     * Times are relative to the first pair, which must be INIT, otherwise "assert_no_init" is
     * returned. The INIT entry keeps its absolute timestamp and each later one shows milliseconds
     * since INIT, joined as id_value with '|'. A timestamp that does not parse yields
     * "format_exception".
     */
    public String format() {
        Pair<CrashTrace, String> first = mTraces.getFirst();
        if (first.first != CrashTrace.INIT) {
            return "assert_no_init";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (Pair<CrashTrace, String> trace : mTraces) {
                String spent = trace.first == CrashTrace.INIT ? trace.second : Long.toString(Long.parseLong(trace.second) - Long.parseLong(first.second));
                sb.append(trace.first.mTraceId);
                sb.append('_');
                sb.append(spent);
                sb.append('|');
            }
            sb.deleteCharAt(sb.length() - 1);
            Log.d(TAG, "format traces: " + sb);
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, String.format("format trace[%s] exception: %s", mCrashId, ReportUtils.getStackTrace(e)));
        }
        return "format_exception";
    }

    /**
     * Rebuilds one ReportTrace per stored key. Traces holding more than one stage are returned. A
     * trace holding only INIT is deleted from the file unless it belongs to the crash id
     * ReportUtils currently reports, in which case it is kept but not returned. A key whose value
     * fails to load, for example one that is not a String, is deleted.
     */
    public List<ReportTrace> getTracesFromSharedPref() {
        List<ReportTrace> list = new ArrayList<>();
        Map<String, ?> mapSet = mSharedPref.getAll();
        if (mapSet == null || mapSet.isEmpty()) {
            return list;
        }
        for (Map.Entry<String, ?> entry : mapSet.entrySet()) {
            try {
                ReportTrace trace = deserialize(entry.getKey(), (String) entry.getValue());
                if (trace != null && trace.count() > 1) {
                    list.add(trace);
                } else if (!trace.crashId().equals(ReportUtils.getCrashId())) {
                    delete(entry.getKey());
                }
                Log.d(TAG, "getTracesFromSharedPref trace: " + entry.getKey());
            } catch (Exception e) {
                delete(entry.getKey());
                Log.e(TAG, String.format("getTracesFromSharedPref trace[%s] exception: %s", entry.getKey(), ReportUtils.getStackTrace(e)));
            }
        }
        return list;
    }

    /**
     * Reporting stages with numeric ids; the id is what format writes and what
     * removeTraceIfContains compares, while serialize stores the constant's name.
     */
    public enum CrashTrace {
        UNKNOWN(-1),
        INIT(0),
        NATIVE_SIGNAL_CATCH(1),
        NATIVE_EXCEPTION_HANDLER(2),
        NATIVE_SIGNAL_HANDLER(3),
        NATIVE_MINIDUMP_CALLBACK(4),
        NATIVE_MINIDUMP_CALLBACK_THREAD(5),
        NATIVE_GEN_SYMBOL_FINISH_CALLBACK(6),
        NATIVE_FILTER_CALLBACK(7),
        NATIVE_FILTER_CALLBACK_THREAD(8),
        NATIVE_MINIDUMP_CALLBACK_DUMP_SYMBOL(9),
        JAVA_EXCEPTION_CATCH(100),
        GEN_CRASH_LOG_CANCEL(101),
        GEN_CRASH_LOG_EXCEPTION(102),
        GENERATE_CRASH_LOG(200),
        EXCEPTION_FILTER(201),
        REPORT_START(211),
        REPORT_SAVE_CRASH_DB(212),
        REPORT_CRASH_INFO(213),
        REPORT_STAGE_2(214),
        REPORT_STAGE_2_FINISH(215),
        REPORT_STAGE_3(216),
        REPORT_STAGE_3_FINISH(217),
        REPORT_STAGE_4(218),
        REPORT_STAGE_4_FINISH(219),
        REPORT_END(220),
        GENERATE_CRASH_LOG_FINISH(221),
        DUMP_MEM_INFO_FINISH(222),
        SAVA_MAPS_INFO_FINISH(223),
        REPORT_CRASH_INFO_FINISH(224),
        UPLOAD_ALL_DUMPS(225),
        TRACE_END(1000);

        int mTraceId;

        CrashTrace(int id) {
            mTraceId = id;
        }
    }
}
