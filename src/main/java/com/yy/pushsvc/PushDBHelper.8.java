package com.yy.pushsvc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each method opens the database per call, closes its cursors in finally, and reports SQL errors
 * through PushInfoCollector.dbErrorHappened instead of throwing. rebuildStateCollectionData, and
 * so clearDirtyData, are the exception.
 */
public class PushDBHelper extends SQLiteOpenHelper {
    
    // Represents rows in push_cmd_time_table
    public static class PushCmdTime {

        public String mCmd;
        public long mCmdKey;
        public long mTime;
        
        public PushCmdTime() {}
        
        /**
         * cmdType is stored in mCmdKey, matching the cmd_key column.
         */
        public PushCmdTime(String cmd, long cmdType, long time) {
            mCmd = cmd;
            mCmdKey = cmdType;
            mTime = time;
        }
    }

    /**
     * Shifts the stored times of app_net_access_table rows that follow the given service start by
     * timeDif.
     */
    public void reviseAppNetAccess(long svcStart, long timeDif) {
        PushLog.inst().log("PushDBHelper.reviseAppNetAccess svcStart=" + svcStart + ", timeDifference=" + timeDif);
        // A non-positive start or a zero difference leaves the table untouched. Only rows whose
        // time exactly equals svcStart anchor the revision.
        if(svcStart <= 0 || timeDif == 0) {
            return;
        }
        
        SQLiteDatabase db = null;
        
        Cursor cursor = null;
        Cursor result = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return;
            }
            String strQuery = "select * from app_net_access_table where time=" + svcStart + ";";
            result = db.rawQuery(strQuery, null);
            int rowCount = result.getCount();
            List<Integer> ids = new ArrayList<Integer>();
            PushLog.inst().log("PushDBHelper.reviseAppNetAccess rowCount=" + rowCount);
            while (result.moveToNext()) {
                int ind = result.getColumnIndex("id");
                ids.add(result.getInt(ind));
            }
            
            // Example: rows with time=svcStart have ids [3, 7, 8, 9]. The walk back stops at the
            // gap between 3 and 7, so useId is 7. With a single id, that id is used. With no rows,
            // nothing is revised.
            int useId = -1;
            if(ids != null && ids.size() > 0) {
                Collections.sort(ids);
                // walk back from the highest id while the ids stay consecutive
                useId = ids.get(ids.size() - 1);
                for(int i = ids.size() - 1; i > 0; --i) {
                    if(ids.get(i - 1) != ids.get(i) - 1) {
                        break;
                    }
                    useId = ids.get(i - 1);
                }
                PushLog.inst().log("PushDBHelper.reviseAppNetAccess has " + ids.size() + " ids: " + ids.toString());
                PushLog.inst().log("PushDBHelper.reviseAppNetAccess use id=" + useId);
            } else {
                PushLog.inst().log("PushDBHelper.reviseAppNetAccess no ids");
            }
            
            if(useId != -1) {
                // Every row from useId upward is shifted by timeDif, including rows written after
                // the svcStart rows whatever their own time. With timeDif=-3600, a row at 10000
                // becomes 6400.
                strQuery = "select * from app_net_access_table where id>=" + useId + ";";
                cursor = db.rawQuery(strQuery, null);
                while (cursor.moveToNext()) {
                    long oldTime = cursor.getLong(result.getColumnIndex("time"));
                    long time = oldTime + timeDif;
                    int id = cursor.getInt(result.getColumnIndex("id"));
                    PushLog.inst().log("PushDBHelper.reviseAppRunningStatus id=" + id +
                            ", time from (" + PushTimeCalculator.secondToDate(oldTime) + ") to (" + PushTimeCalculator.secondToDate(time) + ")");
                    strQuery = "update app_net_access_table set time=" + time + " where id=" + id + ";";
                    db.execSQL(strQuery);
                }
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.reviseAppNetAccess can not open db for writeable: " + e.toString()); 
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (result != null) {
                result.close();
            }
            
            if(cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * There is no try block here, so an SQLException from opening, dropping or creating reaches
     * the caller of clearDirtyData. Rows in these five tables are lost. Other tables are not
     * touched.
     */
    private void rebuildStateCollectionData() {
        SQLiteDatabase db = this.getWritableDatabase();
        if(db == null) {
            PushLog.inst().log("PushDBHelper.rebuildStateCollectionData, open db failed");
            return;
        }

        String[] tables = {
                "push_svc_alive_time_table",
                "push_svc_net_time_table",
                "push_svc_tcp_time_table",
                "app_running_status_table",
                "app_net_access_table"
        };
        
        for(String table: tables) {
            // Only tables that are present are dropped. Creation follows the drops so every table
            // comes back empty.
            if(isTableExist(db, table)) {
                db.execSQL(DROP_SQL.get(table));
            }
        }
        
        db.execSQL(CREATE_SQL.get("push_svc_alive_time_table"));
        db.execSQL(CREATE_SQL.get("push_svc_net_time_table"));
        db.execSQL(CREATE_SQL.get("push_svc_tcp_time_table"));
        db.execSQL(CREATE_SQL.get("app_running_status_table"));
        db.execSQL(CREATE_SQL.get("app_net_access_table"));
    }
    
    public void clearDirtyData() {
        // || short-circuits, so the checks after the first dirty table are skipped. One dirty
        // table is enough to drop and recreate all five.
        if(dirtyDataInAppNetworkAccess() || dirtyDataInAppRunningStatusTimeTable() || dirtyDataInNetStatusTimeTable() ||
           dirtyDataInPushSvcRunningTime() || dirtyDataInTcpStatusTimeTable()) {
            rebuildStateCollectionData();
        }
    }
    
    /**
     * Keeps one entry per cmd. An existing cmd gets new cmd_key and time values; otherwise a row
     * is inserted. The numbers are concatenated into the SQL while cmd is bound as a parameter.
     */
    public void updateCmdTimeTable(String cmd, long cmdType, long time) {
        PushLog.inst().log("PushDBHelper.updateCmdTimeTable cmd=" + cmd + ", cmdKey=" + cmdType + ", time=" + time);
        
        SQLiteDatabase db = null;
        Cursor result = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return;
            }
            
            String strQuery = "SELECT * FROM push_cmd_time_table where cmd=?";
            result = db.rawQuery(strQuery, new String[] {String.valueOf(cmd)});
            if (result != null && result.moveToNext()) {
                int index = result.getColumnIndex("cmd");
                // getColumnIndex returns -1 when the column is absent, so the update only runs
                // when the cmd column is present.
                if (index != -1) {
                    PushLog.inst().log("PushDBHelper.updateCmdTimeTable update");
                    String strUpdateKey = "update push_cmd_time_table set cmd_key=" +
                            cmdType + ", time=" + time + " where cmd=?;";
                    db.execSQL(strUpdateKey, new Object[] {String.valueOf(cmd)}); 
                } else {
                    PushLog.inst().log("PushDBHelper.updateCmdTimeTable invalid index=" + index); 
                }
            } else {
                PushLog.inst().log("PushDBHelper.updateCmdTimeTable add new line"); 
                ContentValues newValues = new ContentValues();
                newValues.put("cmd", cmd);
                newValues.put("cmd_key", cmdType);
                newValues.put("time", time);
                long rowid = db.insert("push_cmd_time_table", null, newValues);
                // SQLiteDatabase.insert returns -1 on failure instead of throwing.
                if (rowid < 0) {
                    PushLog.inst().log("PushDBHelper.updateCmdTimeTable failed on saving to db"); 
                }
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.updateCmdTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }
    
    /**
     * Returns null for a null cmd, when no row matches, when either column is absent, or after a
     * database error. Only the first matching row is read.
     */
    public PushCmdTime getCmdTime(String cmd) {
        if(cmd == null) {
            return null;
        }
        
        SQLiteDatabase db = null;
        Cursor result = null;
        PushCmdTime time = null;
        
        try {
            // Opens the database for writing even though this method only reads.
            db = this.getWritableDatabase();
            if (db == null) {
                return null;
            }
            
            String strQuery = "SELECT * FROM push_cmd_time_table where cmd=?"; 
            result = db.rawQuery(strQuery, new String[] {cmd});
            if (result != null && result.moveToNext()) {
                int indexCmdKey = result.getColumnIndex("cmd_key");
                int indexTime = result.getColumnIndex("time");
                PushLog.inst().log("PushDBHelper.getCmdTime indexCmdKey=" + indexCmdKey + ", indexTime=" + indexTime);
                if (indexCmdKey != -1 && indexTime != -1) {
                    time = new PushCmdTime();
                    time.mCmd = cmd;
                    time.mCmdKey = result.getLong(indexCmdKey);
                    time.mTime = result.getLong(indexTime);
                    PushLog.inst().log("PushDBHelper.getCmdTime got cmd_key=" + time.mCmdKey + ", time=" + time.mTime);
                } else {
                    PushLog.inst().log("PushDBHelper.getCmdTime invalid indexCmdKey=" + indexCmdKey + ", indexTime=" + indexTime);
                }
            } else {
                PushLog.inst().log("PushDBHelper.getCmdTime failed");
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.getCmdTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (result != null) {
                result.close();
            }
        }
        
        return time;
    }
    
    /**
     * True when at least one row has this key. Only SQLiteException is caught and reported.
     */
    public boolean hasStrKey(String strKey) {
        Cursor cur = null;
        boolean result = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db == null) {
                return false;
            }
            
            cur = db.query("str_2_str_table", null, "key_str=?", new String[] {String.valueOf(strKey)}, null, null, null);
            result = cur.moveToFirst();
        } catch (SQLiteException ex) {
            PushLog.inst().log("PushDBHelper.hasStrKey " + ex.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        return result;
    }
    
    public void addStrKey2StrVal(String strKey, String val) {
        if (null == strKey || null == val) {
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal invalid args, key=" + strKey + ", value=" + val);
            return;
        }
        
        // An existing key is only logged. The insert below still runs.
        if (hasStrKey(strKey)) {
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal already have key=" + strKey);
        }
        
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                return;
            }
            
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal key=" + strKey + ", value="+val);
            ContentValues newValues = new ContentValues();
            newValues.put("key_str", strKey);
            newValues.put("val_str", val);
            long rowid = db.insert("str_2_str_table", null, newValues);
            if (rowid < 0) {
                PushLog.inst().log("PushDBHelper.addStrKey2StrVal failed on saving to db"); 
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal can not open db for writeable: " + e.toString()); 
            PushInfoCollector.instance().dbErrorHappened();
        }
    }
    
    public void updateStrKey2StrVal(String strKey, String val) {
        if (null == strKey || null == val) {
            PushLog.inst().log("PushDBHelper.updateStrKey2StrVal invalid args, key=" + strKey + ", value=" + val);
            return;
        }
        
        // A missing key is only logged. The update below needs a matching row, so a missing key
        // ends as a no-op with no insert.
        if (!hasStrKey(strKey)) {
            PushLog.inst().log("PushDBHelper.updateStrKey2StrVal don't have key=" + strKey);
        }
        
        Cursor cur = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                return;
            }
            
            cur = db.query("str_2_str_table", null, "key_str=?", new String[] {strKey}, null, null, null);
            if (cur.moveToNext()) {
                ContentValues newValues = new ContentValues();
                newValues.put("key_str", strKey);
                newValues.put("val_str", val);
                String strUpdateVal = "key_str=?";
                PushLog.inst().log("PushDBHelper.updateStrKey2StrVal, key=" + strKey + ", value="+val);
                // Rewrites every row with this key, not just the first one found.
                db.update("str_2_str_table", newValues, strUpdateVal, new String[] {strKey});
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.updateStrKey2StrVal can not open db for writeable: " + e.toString()); 
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    
    /**
     * Returns the value of the first matching row, or null when the key is null, absent, or the
     * read fails.
     */
    public String getStrVal(String strKey) {
        if (null == strKey) {
            return null;
        }
        
        Cursor result = null;
        String str = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db == null) {
                return null;
            }

            String sql = "select * from str_2_str_table where key_str=?;";
            result = db.rawQuery(sql, new String[] {strKey});
            if (result.moveToNext()) {
                int index = result.getColumnIndex("val_str");
                str = result.getString(index);
            }
        } catch (SQLiteException ex) {
            PushLog.inst().log("PushDBHelper.getStrVal " + ex.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (result != null) {
                result.close();
            }
        }

        return str;
    }
    
    // inserts the key, or updates its value when the key is already stored
    public void addOrUpdateStrKey2StrVal(String key, String value) {
        if(key == null || value == null) {
            return;
        }
        
        // The existence check and the write are separate queries with no transaction between them.
        // Any exception from either path is logged and not rethrown.
        try {
            if(hasStrKey(key)) {
                updateStrKey2StrVal(key, value);
            } else {
                addStrKey2StrVal(key, value);
            }
        } catch (Exception e) {
            PushLog.inst().log("PushDBHelper.addOrUpdateStrKey2StrVal Exception:" + e);
        }
    }

    public boolean savePushAccountToPersistence(TicketInfo account) {
        
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                PushLog.inst().log("PushDBHelper.savePushAccountToPersistence, db is null.");
                return false;
            }
            // The delete runs before the null check so that a null account clears the table and
            // still counts as success. The table holds at most one row after this method. Delete
            // and insert run without a transaction, so a failed insert leaves the table empty and
            // returns false.
            db.delete("push_account_bind_token", null, null);
            // if account is null, clear push account in db
            if (account == null) {
                PushLog.inst().log("PushDBHelper.savePushAccountToPersistence, account is null.");
                return true;
            }

            ContentValues newValues = new ContentValues();
            newValues.put("account", account.uid);
            newValues.put("app_ticket", account.appTicket);
            newValues.put("app_ticke_type", account.tickType);

            long rowid = db.insert("push_account_bind_token", null, newValues);
            if (rowid < 0) {
                PushLog.inst().log("PushDBHelper.savePushAccountToPersistence failed on saving to db");
                return false;
            }

            PushLog.inst().log("PushDBHelper.savePushAccountToPersistence successfully save to db, when thirdparty token come or network is enable,call appBind again, account = " + account);
            return true;

        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.savePushAccountToPersistence can not open db for writeable: " + e.toString()); 
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }
    
    /**
     * Returns the account of the first row, or null when the table is empty or the read fails.
     */
    public String getAccountFromPersistence() {
        PushLog.inst().log("PushDBHelper.getAccountFromPersistence, get the account from db");
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String account = null;
        try {

            db = this.getReadableDatabase();
            if (db == null) {
                PushLog.inst().log("PushDBHelper.getAccountFromPersistence, db is null.");
                return null;
            }

            cursor = db.query("push_account_bind_token", null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                PushLog.inst().log("PushDBHelper.getAccountFromPersistence, when the thirdparty token come, call appBind again, account = " + cursor.getString(cursor.getColumnIndex("account")));
                account = cursor.getString(cursor.getColumnIndex("account"));
            } else {
                PushLog.inst().log("PushDBHelper.getAccountFromPersistence, db has no account.");
            }
        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.can not open db for readable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }

}
