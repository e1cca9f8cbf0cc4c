package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper over the push_receivers and push_svc_alive_time_table tables. Every method opens the
 * writable database itself and logs SQL failures and reports them to PushInfoCollector instead of
 * throwing.
 */
public class PushDBHelper extends SQLiteOpenHelper {

    /**
     * Stores an app receiver only if the same package and class pair is not already in
     * push_receivers, so each pair is kept once.
     */
    public void addReceiver(String pkg, String className) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return;
            }
            // bind the values so quotes in package or class names cannot alter the query
            cursor = db.query("push_receivers", null, "pkg_name=? and class_name=?",
                    new String[]{String.valueOf(pkg), String.valueOf(className)}, null, null,
                    null);
            if (cursor.moveToNext()) {
                //find saved receiver.
                PushLog.inst().log("PushDBHelper.addReceiver found receiver named " + pkg + "/"
                        + className);
            } else {
                PushLog.inst().log("PushDBHelper.addReceiver not found receiver named " + pkg + "/"
                        + className);
                ContentValues receiver = new ContentValues();
                receiver.put("pkg_name", pkg);
                receiver.put("class_name", className);
                // insert reports failure with a negative row id rather than an exception.
                long rc = db.insert("push_receivers", null, receiver);
                if (rc < 0) {
                    PushLog.inst().log("PushDBHelper.addReceiver failed on saving receiver to db");
                    return;
                }
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.addReceiver can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 清理所有的App反馈Receiver
     */
    public void clearAllReceivers() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return;
            }
            PushLog.inst().log("PushService.clearAllReceivers" );
            // Removes every stored receiver while keeping the table.
            db.delete("push_receivers", null, null);
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.clearAllReceivers can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }

    }

    public ArrayList<ComponentName> getAppReceivers() {
        ArrayList<ComponentName> receivers = new ArrayList<ComponentName>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.query("push_receivers",
                    null,
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                ComponentName cn = null;
                cn = new ComponentName(
                                cursor.getString(cursor.getColumnIndex("pkg_name")),
                                cursor.getString(cursor
                                        .getColumnIndex("class_name")));
                PushLog.inst().log("PushDBHelper.getAppReceivers receiver: " + cn.toString());
                receivers.add(cn);
            }

        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.getAppReceivers can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // No stored receivers gives null, not an empty list, so callers must check for null.
        return (receivers != null && receivers.size() > 0)
                ? receivers
                : null;
    }

    /**
     * All fields start at zero or false, matching the no-argument constructor below.
     */
    public static class PushCtlMsgFromServer {
        public PushCtlMsgFromServer () {
            mVersion = 0;
            mStopService = false;
            mNotRestart = false;
            mNoCrashreport = false;
        }

        public PushCtlMsgFromServer(int mVersion, boolean mStopService, boolean mNotRestart, boolean mNoCrashreport) {
            this.mVersion = mVersion;
            this.mStopService = mStopService;
            this.mNotRestart = mNotRestart;
            this.mNoCrashreport = mNoCrashreport;
        }

        public int     mVersion;
        public boolean mStopService = false;
        public boolean mNotRestart = false;
        public boolean mNoCrashreport = false;
    }

    /**
     * 得到已保存的 服务器的控制信息
     * @return 总是返回null
     * @deprecated
     */
    @Deprecated
    public PushCtlMsgFromServer getPushCtlInfoFromServer() {
        return null;
    }

    /**
     * 删除已保存的 服务器的控制信息
     *
     * @deprecated
     */
    @Deprecated
    public void removePushCtlInfoFromServer() {
    }

    /**
     * @deprecated
     */
    @Deprecated
    public boolean savePushCtlInfoFromServer(PushCtlMsgFromServer info) {
        // Nothing is stored, and success is reported for any argument, including null.
        return true;
    }

    /**
     * 保存一次PushSvc运行时间段
     * @param start 本次PushSvc运行的开始时间
     * @param end 本次PushSvc运行的结束时间
     */
    public void addPushSvcRunningTime(long start, long end) {
        // Values outside 0..Integer.MAX_VALUE are the ones dirtyDataInPushSvcRunningTime treats as
        // dirty, so such pairs are logged and never stored.
        if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
            PushLog.inst().log("PushDBHelper.addPushSvcRunningTime invalid args, start=" + start + ", end=" + end);
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return;
            }
            PushLog.inst().log("PushDBHelper.addPushSvcRunningTime start=" + start + ", end=" + end);

            ContentValues cv = new ContentValues();
            cv.put("start", start);
            cv.put("end", end);
            long rc = db.insert("push_svc_alive_time_table", null, cv);
            if (rc < 0) {
                PushLog.inst().log("PushDBHelper.addPushSvcRunningTime failed on saving to db");
                return;
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.addPushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * 保存的PushSvc运行时长数据表是否为空
     */
    public int isPushSvcRunningTimeTableEmpty() {
        // Passes through the int from isTableEmpty unchanged.
        return isTableEmpty("push_svc_alive_time_table");
    }

    /**
     * 把最后一条记录的end值更新掉
     * @param end PushSvc的end时间
     */
    public void updatePushSvcRunningTime(long end) {
        // Same 0..Integer.MAX_VALUE range as addPushSvcRunningTime, so an updated end never counts
        // as dirty in dirtyDataInPushSvcRunningTime.
        if (end > Integer.MAX_VALUE || end < 0) {
            PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime invalid args, end=" + end);
            return;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return;
            }
            // Only the row with the largest id gets its end replaced. An empty table is logged and
            // left unchanged.
            cursor = db.rawQuery("SELECT * FROM push_svc_alive_time_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("id");
                if (idx != -1) {
                    int id = cursor.getInt(idx);
                    if (id > 0) {
                        String sql = "update push_svc_alive_time_table set end=" + end + " where id=" + id + ";";
                        db.execSQL(sql);
                    }
                } else {
                    PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime invalid index=" + idx);
                }
            } else {
                PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime failed to get max id");
            }

        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 获取记录的PushSvc运行时长信息KV对
     * @return 运行时长信息KV对, key:start, value:end
     */
    public Map<Long, Long> getPushSvcRunningTime() {
        // -1 falls into the branch that reads all rows.
        return getPushSvcRunningTimeBefore(-1);
    }

    public Map<Long, Long> getPushSvcRunningTimeBefore(long maxStart) {
        SQLiteDatabase db;
        Cursor cursor = null;
        Map<Long, Long> runningTime = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            // The TreeMap orders periods by ascending start. Rows with the same start collapse
            // into one entry, and the last row read keeps its end.
            runningTime = new TreeMap<Long, Long>();
            // A maxStart of zero or less selects every row. Otherwise only periods starting
            // strictly before maxStart are returned.
            if (maxStart > 0) {
                cursor = db.rawQuery("select * from push_svc_alive_time_table"
                        + " where start<" + maxStart + ";", null);
            } else {
                cursor = db.rawQuery("select * from push_svc_alive_time_table"
                        + ";", null);
            }

            while (cursor.moveToNext()) {
                long start = cursor.getLong(cursor.getColumnIndex("start"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));
                runningTime.put(start, end);
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.getPushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            // A database error yields null, while an empty table yields an empty map.
            runningTime = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return runningTime;
    }

    /**
     * Returns true as soon as one stored start or end lies outside 0..Integer.MAX_VALUE. An empty
     * table or a database error gives false.
     */
    private boolean dirtyDataInPushSvcRunningTime() {
        boolean exist = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return exist;
            }
            cursor = db.rawQuery("select * from push_svc_alive_time_table"
                    + ";", null);

            while (cursor.moveToNext()) {
                long start = cursor.getLong(cursor.getColumnIndex("start"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));
                if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE
                        || start < 0 || end < 0) {
                    exist = true;
                    PushLog.inst().log("PushDBHelper.dirtyDataInPushSvcRunningTime, find dirty data, start="
                            + start + ", end=" + end);
                    break;
                }
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.dirtyDataInPushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return exist;
    }

    /**
     * Drops running-time periods that started before the given start, but never the row with the
     * largest id.
     */
    public void clearPushSvcRunningTimeBeforeStart(long start) {
        PushLog.inst().log("PushDBHelper.clearPushSvcRunningTimeBeforeStart start=" + start);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT start FROM push_svc_alive_time_table order by id desc limit 1", null);
            long max = 0;
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("start");
                if (idx != -1) {
                    max = cursor.getLong(idx);
                } else {
                    PushLog.inst().log("PushDBHelper.clearPushSvcRunningTimeBeforeStart invalid index=" + idx);
                }
            } else {
                PushLog.inst().log("PushDBHelper.clearPushSvcRunningTimeBeforeStart failed");
            }

            // Rows are deleted below min(start, start of the row with the largest id), so that row
            // always survives because its own start is never below max. Example: start=500 with
            // newest start=300 removes only rows starting before 300. If the newest start cannot
            // be read, max stays 0 and no row with a non-negative start is removed.
            long time = (start >= max ? max : start);
            String sql = "delete from push_svc_alive_time_table where start<" + time;
            db.execSQL(sql);
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.clearPushSvcRunningTimeBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 更新开关PushSvc记录到db
     * @param correctStart 需要修正的以此svc开始时间为名字的时间点
     * @param revise 在revise（可正可负）修正量的基础上，用此新的revise值去修正所有的本次或以后的开关点
     */
    public void revisePushSvcRunningTime(long correctStart, long revise) {
        // correctStart must lie within 1..Integer.MAX_VALUE. revise has no lower bound, so
        // negative corrections pass; a zero revise returns below after logging.
        if (correctStart > Integer.MAX_VALUE || revise > Integer.MAX_VALUE || correctStart < 0) {
            return;
        }

        PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime svcStart=" + correctStart + ", timeDifference=" + revise);
        if (correctStart <= 0 || revise == 0) {
            return;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return;
            }
            cursor = db.rawQuery("select * from push_svc_alive_time_table where start=" + correctStart + ";", null);
            int rows = cursor.getCount();
            ArrayList<Integer> arrayIds = new ArrayList<Integer>();
            PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime rowCount=" + rows);
            while (cursor.moveToNext()) {
                arrayIds.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
            // Ids of the rows whose start equals correctStart, e.g. [3, 7, 8, 9]. After sorting,
            // the walk below stops at the gap between 3 and 7, so minId becomes 7, the lowest id
            // of the run ending at the largest id.
            if (arrayIds != null && arrayIds.size() > 0) {
                Collections.sort(arrayIds);
                // walk back from the largest id while the ids stay consecutive
                int minId = arrayIds.get(arrayIds.size() - 1);
                for (int i = arrayIds.size() - 1; i > 0; --i) {
                    if (arrayIds.get(i - 1) != arrayIds.get(i) - 1) {
                        break;
                    }
                    minId = arrayIds.get(i - 1);
                }

                PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime has " + arrayIds.size() + " ids: " + arrayIds.toString());
                PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime use id=" + minId);
                if (minId != -1) {
                    // Every row from minId onward is shifted, not only the rows matching
                    // correctStart, so all later periods move by the same revise.
                    cursor2 = db.rawQuery("select * from push_svc_alive_time_table where id>=" + minId + ";", null);
                    while (cursor2.moveToNext()) {
                        // Start and end move by the same amount. For example, revise=-60 turns
                        // start 1000, end 1600 into 940, 1540.
                        long start = cursor2.getLong(cursor.getColumnIndex("start"))
                                + revise;
                        long end = cursor2.getLong(cursor.getColumnIndex("end"))
                                + revise;
                        int id = cursor2.getInt(cursor.getColumnIndex("id"));
                        PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime id=" + id
                                + ", start from (" + PushTimeCalculator.secondToDate(cursor2.getLong(cursor.getColumnIndex("start")))
                                + ") to (" + PushTimeCalculator.secondToDate(start)
                                + "), end from (" + PushTimeCalculator.secondToDate(cursor2.getLong(cursor.getColumnIndex("end")))
                                + ") to (" + PushTimeCalculator.secondToDate(end) + ")");
                        String sql = "update push_svc_alive_time_table"
                                + " set start=" + start + ",end=" + end
                                + " where id=" + id + ";";
                        db.execSQL(sql);
                    }
                }
            } else {
                PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime no ids");
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }

            if (null != cursor2) {
                cursor2.close();
            }

        }
    }
}
