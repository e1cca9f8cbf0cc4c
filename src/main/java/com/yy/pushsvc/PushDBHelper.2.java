package com.yy.pushsvc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Push storage. push_delaymsg_table, push_ctl_info and push_info each hold at most one row and are
 * replaced by delete-then-insert. Read failures come back as null, false or an empty list, never
 * as an exception.
 */
public class PushDBHelper extends SQLiteOpenHelper {

    /**
     * Immutable copy of the single row in push_delaymsg_table; payload maps to msg_body.
     */
    public static class PushDelayMsg {
        public final long pushid;
        public final long msgid;
        public final String payload;
        public final long time;
        public final int channel;
        public final int transType;

        @Override
        public String toString() {
            return "PushDelayMsg{" +
                    "pushid=" + pushid +
                    ", msgid=" + msgid +
                    ", payload='" + payload + '\'' +
                    ", time=" + time +
                    ", channel='" + channel + '\'' +
                    ", transType='" + transType + '\'' +
                    '}';
        }

        public PushDelayMsg(long pushid, long msgid, String payload,
                            long time, int channel, int transType) {
            this.pushid = pushid;
            this.msgid = msgid;
            this.payload = payload;
            this.time = time;
            this.channel = channel;
            this.transType = transType;
        }
    }

    public static class PushLocalPush {
        /**
         * Stored in the unread column.
         */
        public static final int READED = 1;
        public static final int UNREAD = 0;

        public final String pushId;
        public final String payload;
        public final long createTime;
        public final int ttl;
        public final int unread;

        public PushLocalPush(String pushId, String payload,
                             long createTime, int ttl, int unread) {
            this.pushId = pushId;
            this.payload = payload;
            this.createTime = createTime;
            this.ttl = ttl;
            this.unread = unread;
        }

        @Override
        public String toString() {
            return "PushLocalPush{" +
                            "pushId='" + pushId + '\'' +
                            ", payload='" + payload + '\'' +
                            ", createTime=" + createTime +
                            ", ttl=" + ttl +
                            ", unread=" + unread +
                            '}';
        }

        // ttl is given in hours
        public boolean isMatchTime(long time) {
            // Both ends of the window are inclusive. The 1000L makes the product a long, so a
            // large ttl cannot overflow int. For example, ttl 2 gives a window of createTime to
            // createTime + 7,200,000 ms.
            if (time >= createTime && time <= createTime + ttl * 1000L * 60 * 60)
                return true;
            else
                return false;
        }
    }

    //object to save push info
    public static class PushDeviceInfo {
        public String mToken = null;
        public byte[] mDeviceID = null;
        public byte[] mMac = null;

        public PushDeviceInfo() {
        }

        public PushDeviceInfo(String token, byte[] deviceid, byte[] mac) {
            this.mToken = token;
            this.mDeviceID = deviceid;
            this.mMac = mac;
        }

        /**
         * The token must be non-empty. The byte arrays only need to be non-null and may be zero
         * length.
         */
        public boolean isValid() {
            if (!StringUtil.isNullOrEmpty(mToken)
                    && mDeviceID != null
                    && mMac != null) {
                return true;
            }

            return false;
        }

    }

    /**
     * This returns true whether or not any rows existed.
     */
    public boolean delPushDelayMsgFromDB() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;

            db.delete("push_delaymsg_table", null, null);

            return true;
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.push_delaymsg_table can not open db for writeable: " + Log.getStackTraceString(e));
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }

    /**
     * Only the first row is read; savePushDelayMsgToDB keeps the table at one row at most.
     */
    public synchronized PushDelayMsg getPushDelayMsg() {
        SQLiteDatabase db = null;
        Cursor result = null;
        try {
            db = getReadableDatabase();
            if (db == null) return null;

            result = db.query(
                    "push_delaymsg_table",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            // An empty table gives null, which is the same result as a database failure.
            if (!result.moveToFirst()) return null;
            PushDelayMsg msg = new PushDelayMsg(result.getLong(result.getColumnIndex("pushid")),
                                                result.getLong(result.getColumnIndex("msgid")),
                                                result.getString(result.getColumnIndex("msg_body")),
                                                result.getLong(result.getColumnIndex("msg_time")),
                                                result.getInt(result.getColumnIndex("msg_channel")),
                                                result.getInt(result.getColumnIndex("trans_type")));
            return msg;
        } catch (SQLException se) {
            PushLog.inst().log("PushDBHelper.getPushDelayMsg can not open db for readable: " + se.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return null;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    public boolean savePushDelayMsgToDB(PushDelayMsg msg) {
        try {
            PushLog.inst().log("savePushDelayMsggToDB, start=" + msg);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;
            // The table holds at most one delayed message, so every save clears it first. If msg
            // or its payload is null, the table is left empty and the call still returns true. If
            // the insert fails, the earlier row is already gone.
            db.delete("push_delaymsg_table", null, null);
            if (msg != null && msg.payload != null) {
                ContentValues value = new ContentValues();
                value.put("pushid", msg.pushid);
                value.put("msgid", msg.msgid);

                value.put("msg_body", msg.payload);
                value.put("msg_time", msg.time);
                value.put("msg_channel", msg.channel);
                value.put("trans_type", msg.transType);
                value.put("time_stamp", System.currentTimeMillis());
                long returned = db.insert("push_delaymsg_table", null, value);
                // SQLiteDatabase.insert returns -1 on error instead of throwing.
                if(returned < 0){//fail
                    PushLog.inst().log("PushDBHelper.savePushDelayMsggToDB failed on saving to db");
                    return false;
                }

                PushLog.inst().log("savePushDelayMsggToDB, finish!!" + msg);
                return true;
            } else {
                return true;
            }

        } catch (Throwable e) {
            PushLog.inst().log("savePushDelayMsggToDB, error=" + Log.getStackTraceString(e));
            return false;
        }

    }

    /**
     * Records a received msgid with the current time for later lookup by time range.
     */
    public boolean savePushMsgToHistory(long msgid) {
        try {
            PushLog.inst().log("savePushMsgToHistory, start=" + msgid);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;
            ContentValues value = new ContentValues();
            value.put("msgid", msgid);
            value.put("time_stamp", System.currentTimeMillis());
            // A row is added for every call, so the same msgid can appear more than once; the
            // reader collapses these with distinct.
            long returned = db.insert("push_recv_history", null, value);
            // The trim below only runs after a successful insert. Once the table has over 500
            // rows, every row older than 24*3600*1000 = 86,400,000 ms is removed, even if that
            // leaves fewer than 500.
            if(returned < 0){//fail
                PushLog.inst().log("PushDBHelper.savePushMsgToHistory failed on saving to db");
                return false;
            }
            // once over 500 rows, drop entries older than one day
            db.execSQL("delete from push_recv_history where " +
                    "(select count(id) from push_recv_history) > 500 and " +
                    "time_stamp < " + (System.currentTimeMillis() - 24 * 3600 * 1000));

            PushLog.inst().log("savePushMsgToHistory, finish!!" + msgid);
            return true;
        } catch (Throwable e) {
            PushLog.inst().log("savePushMsgToHistory, error=" + Log.getStackTraceString(e));
            return false;
        }

    }

    public List<Long> getHistroyRevMsgFromDb(long time_stamp_start, long time_stamp_end) {
        List<Long> result = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return result;
            // Both time bounds are inclusive, and each msgid is returned once however many times
            // it was saved.
            String script = "select distinct msgid " +
                    " from push_recv_history" +
                    " where time_stamp" +
                    ">=" + time_stamp_start +
                    " and time_stamp" +
                    "<=" + time_stamp_end +
                    ";";
            cursor = db.rawQuery(script, null);
            while (cursor.moveToNext()) {
                long msgid = cursor.getLong(cursor.getColumnIndex("msgid"));
                result.add(msgid);
            }

            return result;

        } catch (Throwable e) {
            // Errors here are only logged and are not reported through dbErrorHappened. The caller
            // gets whatever ids were read before the failure.
            Log.e("PushDBHelper", "getHistroyRevMsgFromDb: " , e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public void removePushLocalFromDb() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return;

            db.delete("push_localpush_table", null, null);
        } catch(SQLiteException e) {
            PushLog.inst().log("PushDBHelper.removePushLocal can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    public List<PushLocalPush> getLocalPushFromDb(String condition) {
        List<PushLocalPush> result = new ArrayList<PushLocalPush>();
        Cursor cursor = null;
        try {
            // The condition is inserted as raw SQL after "where", so callers must pass a complete
            // expression and escape any literals themselves. A null condition returns every row.
            // Results come newest createtime first.
            String script = String.format("select pushid, msg_body, createtime, ttl, unread  from push_localpush_table %s  ORDER BY createtime DESC;",
                    condition == null ? "" : "where " + condition);
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return result;
            cursor = db.rawQuery(script, null);
            while (cursor.moveToNext()) {
                String pushId = cursor.getString(cursor.getColumnIndex("pushid"));
                String payload = cursor.getString(cursor.getColumnIndex("msg_body"));
                long createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                int ttl = cursor.getInt(cursor.getColumnIndex("ttl"));
                int unread = cursor.getInt(cursor.getColumnIndex("unread"));
                result.add(new PushLocalPush(pushId, payload, createTime, ttl, unread));
            }
        } catch (SQLException se) {
            PushLog.inst().log("PushDBHelper- getLocalPushFromDb: " + Log.getStackTraceString(se));
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean saveLocalPushToDB(PushLocalPush localPush) {
        try {
            PushLog.inst().log( "- saveLocalPushToDB, start=" + localPush);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;
            if (localPush != null && localPush.payload != null) {
                String pushId = localPush.pushId;
                // sqlEscapeString quotes the id, so the same clause can be used for both the
                // lookup and the delete.
                String where = pushId == null ? "pushid=null" : "pushid=" + DatabaseUtils.sqlEscapeString(pushId);
                // This lookup opens its own cursor and returns an empty list on SQLException. In
                // that case the insert below goes ahead without deleting anything.
                List<PushLocalPush> localPushes = getLocalPushFromDb(where);
                // Any rows with the same pushId are removed before the insert, so each save
                // replaces the earlier entry.
                if(localPushes.size() > 0) {
                    PushLog.inst().log( "PushDBHelper- saveLocalPushToDB: already on db, " + pushId);
                    db.delete("push_localpush_table", where, null);
                }
                ContentValues value = new ContentValues();
                value.put("pushid", localPush.pushId);
                value.put("msg_body", localPush.payload);
                value.put("createtime", localPush.createTime);
                value.put("ttl", localPush.ttl);
                value.put("unread", localPush.unread);
                long returned = db.insert("push_localpush_table", null, value);
                if (returned < 0) {//fail
                    PushLog.inst().log("PushDBHelper- saveLocalPushToDB failed on saving to db");
                    return false;
                }

                PushLog.inst().log("PushDBHelper- saveLocalPushToDB finish!!");
                return true;
            } else {
                return true;
            }
        } catch (Throwable e) {
            PushLog.inst().log("- saveLocalPushToDB, error=" + Log.getStackTraceString(e));
            return false;
        }
    }

    public boolean getTestFlagFromDB() {
        Cursor result = null;
        boolean testFlag = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return false;

            result = db.query(
                    "push_ctl_info",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            // With no row the flag stays -1, so only a stored value of exactly 1 counts as true.
            int flag = -1;
            if (result.moveToFirst()) {
                flag = result.getInt(result.getColumnIndex("test"));
            }

            if (flag == 1) testFlag = true;

            return testFlag;
        } catch (SQLException se) {
            PushLog.inst().log("PushDBHelper.getTestFlagFromDB can not open db for readable: " + se.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    public boolean saveTestFlagToDB(boolean testFlag) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;

            PushLog.inst().log("PushService saveTestFlagToDB save=" + testFlag);

            // push_ctl_info is kept to a single row by clearing it before every insert.
            db.delete("push_ctl_info", null, null);

            ContentValues value = new ContentValues();
            value.put("test", testFlag ? 1 : 0);
            long returned = db.insert("push_ctl_info", null, value);
            if (returned < 0) {
                PushLog.inst().log("PushDBHelper.saveTestFlagToDB failed on saving to db");
                return false;
            }

            PushLog.inst().log("PushDBHelper.saveTestFlagToDB successfully save to db");
            return true;
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.saveTestFlagToDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }

    public boolean removeTokenIDFromDB() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;

            db.delete("push_info", null, null);

            return true;
        } catch(SQLiteException e) {
            PushLog.inst().log("PushDBHelper.removeTokenIDFromDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }

    public PushDeviceInfo getPushDeviceInfo() {
        Cursor result = null;
        try {
            PushDeviceInfo pi = new PushDeviceInfo();
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return null;

            result = db.query(
                    "push_info",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            // An empty table gives null rather than an empty PushDeviceInfo.
            if (!result.moveToFirst()) return null;

            pi.mToken = result.getString(result.getColumnIndex("token"));
            // getColumnIndex returns -1 for an absent column. The field is then left null, so
            // isValid reports false.
            int deviceIdIndex = result.getColumnIndex("deviceid");
            if (deviceIdIndex != -1) {
                pi.mDeviceID = result.getBlob(deviceIdIndex);
            } else {
                pi.mDeviceID = null;
                PushLog.inst().log("PushDBHelper.getPushDeviceInfo invalid deviceid col="+deviceIdIndex);
            }
            int macIndex = result.getColumnIndex("mac");
            if (macIndex != -1) {
                pi.mMac = result.getBlob(macIndex);
            } else {
                pi.mMac = null;
                PushLog.inst().log("PushDBHelper.getPushDeviceInfo invalid mac col=" + macIndex);
            }

            return pi;
        } catch (SQLException se) {
            PushLog.inst().log("PushDBHelper.getPushDeviceInfo can not open db for readable: " + se.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return null;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    public void removePushDeviceInfo() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return;

            db.delete("push_info", null, null);
        } catch(SQLiteException e) {
            PushLog.inst().log("PushDBHelper.removePushDeviceInfo can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    public boolean savePushDeviceInfo(PushDeviceInfo pi) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;

            // push_info is cleared even when pi is incomplete. In that case the table stays empty
            // and the call returns true. Unlike isValid, an empty token is still stored here.
            db.delete("push_info", null, null);
            if (pi != null &&
                pi.mToken != null &&
                pi.mDeviceID != null &&
                pi.mMac != null) {
                ContentValues value = new ContentValues();
                value.put("token", pi.mToken);
                value.put("deviceid", pi.mDeviceID);

                value.put("mac", pi.mMac);
                long returned = db.insert("push_info", null, value);
                if(returned < 0){//fail
                    PushLog.inst().log("PushDBHelper.savePushDeviceInfo failed on saving to db");
                    return false;
                }

                PushLog.inst().log("PushDBHelper.savePushDeviceInfo successfully save to db");
                return true;
            } else {
                return true;
            }
        } catch(SQLiteException e) {
            PushLog.inst().log("PushDBHelper.savePushDeviceInfo can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }

    /**
     * Any row in push_msg with this msg_id marks the message as a duplicate. A database error
     * returns false, so the message is treated as new.
     */
    public boolean isReduplicateMsg(long msgid) {
        SQLiteDatabase db = null;
        Cursor result = null;
        try {
            db = getReadableDatabase();
            if (db == null) return false;
            result = db.query("push_msg",
                    null,
                    "msg_id=" + msgid,
                    null, null, null, null);
            if (result.moveToFirst()) {
                return true;
            }
            return false;
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.isReduplicateMsg " + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }
}
