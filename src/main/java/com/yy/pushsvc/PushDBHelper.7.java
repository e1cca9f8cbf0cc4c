package com.yy.pushsvc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

import java.util.ArrayList;
import java.util.Collections;

public class PushDBHelper extends SQLiteOpenHelper {
    /**
     * One row of app_running_status_table; mType holds its status column, mStart and mEnd its
     * start and end columns.
     */
    public static class PushAppRunningState {
        public PushAppRunningState() {

        }

        public PushAppRunningState(int type, long start, long end) {
            this.mType = type;
            this.mStart = start;
            this.mEnd = end;
        }

        public int mType;
        public long mStart;
        public long mEnd;
    }

    /**
     * One row of app_net_access_table, holding its status and time columns.
     */
    public static class PushAppNetAccess {
        public PushAppNetAccess() {

        }

        public PushAppNetAccess(int status, long time) {
            this.mStatus = status;
            this.mTime = time;
        }

        public int mStatus;
        public long mTime;
    }

    /**
     * Returns null when no database is available or a SQL error occurs, and an empty list for an
     * empty table. Rows come in whatever order the query yields, since it has no ORDER BY.
     */
    public ArrayList<PushAppRunningState> getAppRunningStatusTimeTable() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return null;
            }

            ArrayList<PushAppRunningState> result = new ArrayList<PushAppRunningState>();
            cursor = db.rawQuery("select * from app_running_status_table;", null);
            while (cursor.moveToNext()) {
                PushAppRunningState state = new PushAppRunningState();
                // The status column is stored in mType.
                state.mType = cursor.getInt(cursor.getColumnIndex("status"));
                state.mStart = cursor.getLong(cursor.getColumnIndex("start"));
                state.mEnd = cursor.getLong(cursor.getColumnIndex("end"));
                result.add(state);
            }
            if (cursor != null) {
                cursor.close();
                // Set to null so the finally block does not close the cursor a second time.
                cursor = null;
            }
            return result;

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.getAppRunningStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns false when no database is available or a SQL error occurs, which reads the same as
     * finding no dirty row.
     */
    private boolean dirtyDataInAppRunningStatusTimeTable() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.rawQuery("select * from app_running_status_table;", null);
            long t1 = 0;
            long t2 = 0;
            while (cursor.moveToNext()) {
                t1 = cursor.getLong(cursor.getColumnIndex("start"));
                t2 = cursor.getLong(cursor.getColumnIndex("end"));
                // Valid times lie in 0..0x7fffffff, the same range addAppNetworkAccess enforces
                // for its time. The scan stops at the first row outside it.
                if (t1 > 0x7fffffff || t2 > 0x7fffffff || t1 < 0 || t2 < 0) {
                    PushLog.inst().log("PushDBHelper.dirtyDataInAppRunningStatusTimeTable, find dirty data, start=" + t1 + ", end=" + t2);
                    return true;
                }
            }

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.getAppRunningStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    // Deletes the rows whose start is earlier than both the given start and the latest recorded start
    public void clearAppRunningStatusBeforeStart(long start) {
        PushLog.inst().log("PushDBHelper.clearAppRunningStatusBeforeStart start=" + start);
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return;
            }

            long last = 0;
            cursor = db.rawQuery("SELECT start FROM app_running_status_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("start");
                if (index != -1) {
                    last = cursor.getLong(index);
                } else {
                    PushLog.inst().log("PushDBHelper.clearAppRunningStatusBeforeStart invalid index=" + index);
                }

            } else {
                PushLog.inst().log("PushDBHelper.clearAppRunningStatusBeforeStart failed");
            }
            // The threshold is the smaller of start and the latest row's start, so the newest row
            // by id is never deleted. Example: last 1000 with start 1500 deletes rows before 1000,
            // while start 800 deletes rows before 800. With an empty table last stays 0.
            db.execSQL("delete from app_running_status_table where start<" + ((start >= last) ? last : start));

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.clearAppRunningStatusBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Shifts start and end by timeDifference for all rows from the first id of the last
    // consecutive run of ids whose start equals svcStart
    public void reviseAppRunningStatus(long svcStart, long timeDifference) {
        PushLog.inst().log("PushDBHelper.reviseAppRunningStatus svcStart=" + svcStart + ", timeDifference=" + timeDifference);
        // A zero difference would leave every row unchanged, and only a positive svcStart is ever
        // matched.
        if (svcStart <= 0 || timeDifference == 0) {
            // 参数不正确
            return;
        }

        Cursor cursor1 = null;
        Cursor cursor2 = null;
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor1 = db.rawQuery("select * from app_running_status_table where start=" + svcStart + ";", null);
            int rowCount = cursor1.getCount();
            ArrayList<Integer> ids = new ArrayList<Integer>();
            PushLog.inst().log("PushDBHelper.reviseAppRunningStatus rowCount=" + rowCount);
            int id = -1;
            while (cursor1.moveToNext()) {
                int idTmp = cursor1.getInt(cursor1.getColumnIndex("id"));
                ids.add(idTmp);
            }
            if (ids == null || ids.size() <= 0) {
                PushLog.inst().log("PushDBHelper.reviseAppRunningStatus no ids");
                return;
            }
            Collections.sort(ids);
            // Picks the first id of the last run of consecutive ids whose start equals svcStart.
            // Example: matching ids 3, 7, 8, 9 give id 7, because 3 is not adjacent to 7.
            id = ids.get(ids.size() - 1);
            // Walks down from the largest id for as long as each previous id is exactly one less.
            for (int i = ids.size() - 1; i > 0; --i) {
                if (ids.get(i - 1) != ids.get(i) - 1) {
                    break;
                }
                id = ids.get(i - 1);
            }
            PushLog.inst().log("PushDBHelper.reviseAppRunningStatus has " + ids.size() + " ids: " + ids.toString());
            PushLog.inst().log("PushDBHelper.reviseAppRunningStatus use id=" + id);

            if (id != -1) {
                // Every row from that id onward is shifted, including later rows whose start
                // differs from svcStart.
                cursor2 = db.rawQuery("select * from app_running_status_table where id>=" + id + ";", null);
            } else {
                return;
            }

            while (cursor2.moveToNext()) {
                // Column indexes are taken from cursor1; both cursors select all columns of the
                // same table, so the indexes line up.
                long start = cursor2.getLong(cursor1.getColumnIndex("start"));
                long end = cursor2.getLong(cursor1.getColumnIndex("end"));
                long start2 = start + timeDifference;
                long end2 = end + timeDifference;
                id = cursor2.getInt(cursor1.getColumnIndex("id"));
                PushLog.inst().log("PushDBHelper.reviseAppRunningStatus id=" + id + ", start from (" + PushTimeCalculator.secondToDate(start) + ") to (" + PushTimeCalculator.secondToDate(start2)
                        + "), end from (" + PushTimeCalculator.secondToDate(end) + ") to (" + PushTimeCalculator.secondToDate(end2) + ")");
                db.execSQL("update app_running_status_table set start=" + start2 + ",end=" + end2 + " where id=" + id
                        + ";");
            }

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.reviseAppRunningStatus can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();

        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }

            if (cursor2 != null) {
                cursor2.close();
            }
        }
    }

    // return -1 indicates error happened
    public int getLastAppRunningStatus() {
        Cursor cursor = null;
        SQLiteDatabase db;
        // -100 is returned when the table is empty, the status column is missing or a SQL error
        // occurs; -1 only when no database is returned.
        int result = -100;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return -1;
            }

            cursor = db.rawQuery("SELECT status FROM app_running_status_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("status");
                if (index != -1) {
                    result = cursor.getInt(index);
                    PushLog.inst().log("PushDBHelper.getLastAppRunningStatus got status=" + result);
                } else {
                    PushLog.inst().log("PushDBHelper.getLastAppRunningStatus invalid index=" + index);
                }

            } else {
                PushLog.inst().log("PushDBHelper.getLastAppRunningStatus failed");
            }

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.getLastAppRunningStatus can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public void addAppNetworkAccess(int status, long time) {
        // Same range that dirtyDataInAppNetworkAccess tests, so rows written here never count as
        // dirty.
        if (time > 0x7fffffff || time < 0) {
            PushLog.inst().log("PushDBHelper.addAppNetworkAccess invalid args, status=" + status + ", time=" + time);
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.inst().log("PushDBHelper.addAppNetworkAccess status=" + status + ", time=" + time);
            ContentValues val = new ContentValues();
            val.put("status", status);
            val.put("time", time);

            // insert returns a negative row id on failure instead of throwing, so that case is
            // logged and skipped here.
            if (db.insert("app_net_access_table", null, val) < 0) {
                PushLog.inst().log("PushDBHelper.addAppNetworkAccess failed on saving to db");
                return;
            }

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.addAppNetworkAccess can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Returns null when no database is available or a SQL error occurs, and an empty list for an
     * empty table.
     */
    public ArrayList<PushAppNetAccess> getAppNetworkAccess() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return null;
            }

            ArrayList<PushAppNetAccess> result = new ArrayList<PushAppNetAccess>();
            cursor = db.rawQuery("select * from app_net_access_table;", null);
            while (cursor.moveToNext()) {
                PushAppNetAccess state = new PushAppNetAccess();
                state.mStatus = cursor.getInt(cursor.getColumnIndex("status"));
                state.mTime = cursor.getLong(cursor.getColumnIndex("time"));
                result.add(state);
            }
            if (cursor != null) {
                // Set to null so the finally block does not close the cursor a second time.
                cursor.close();
                cursor = null;
            }
            return result;

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.getAppNetworkAccess can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns false when no database is available or a SQL error occurs, which reads the same as
     * finding no dirty row.
     */
    private boolean dirtyDataInAppNetworkAccess() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.rawQuery("select * from app_net_access_table;", null);
            long t = 0;
            while (cursor.moveToNext()) {
                t = cursor.getLong(cursor.getColumnIndex("time"));
                if (t > 0x7fffffff || t < 0) {
                    PushLog.inst().log("PushDBHelper.getAppNetworkAccess, find dirty data, time=" + t);
                    return true;
                }
            }

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.getAppNetworkAccess can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    public void clearAppNetAccessBeforeStart(long time) {
        PushLog.inst().log("PushDBHelper.clearAppNetAccessBeforeStart time=" + time);
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return;
            }

            // Rows whose time equals the given value are kept; only strictly earlier rows are
            // removed.
            db.execSQL("delete from app_net_access_table where time<" + time);

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.clearAppNetAccessBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }
}
