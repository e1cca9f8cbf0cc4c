package com.yy.pushsvc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import com.yy.pushsvc.msg.PushMsgStateInfo;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;
import java.util.Vector;

// Keeps push data (ticket, accounts, notification states, repeated messages) in a local SQLite database.
public class PushDBHelper extends SQLiteOpenHelper {
    /**
     * Used only to get the app key when building state reports.
     */
    Context mcontext = null;

    public TicketInfo getTicket() {
        PushLog.inst().log("PushDBHelper.getTicket, get the account from db");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                PushLog.inst().log("PushDBHelper.getTicket, db is null.");
                return null;
            }

            cursor = db.query("push_account_bind_token", null, null, null, null, null, null);
            // Null means no stored account, no database, or a database error.
            if (cursor.moveToFirst()) {
                // Columns are read by position, so the ticket depends on the table's column order:
                // columns 0 and 1 are read as strings and column 2 as an int. Only the first row
                // is used, even if several accounts are stored.
                TicketInfo ticket_info = new TicketInfo(cursor.getString(0), cursor.getInt(2), cursor.getString(1));;
                PushLog.inst().log("PushDBHelper.getTicket, when the thirdparty token come, call appBind again, ticketInfo = " + ticket_info);
                return ticket_info;

            } else {
                PushLog.inst().log("PushDBHelper.getTicket, db has no account.");
                return null;
            }

        } catch (SQLException e) {
            // SQLException also covers SQLiteException, so any database error here gives null and
            // reports a db error.
            PushLog.inst().log("PushDBHelper.can not open db for readable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean removeAccountFromDB(String account) {
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.removeAccountFromDB, db is null.");
                return false;
            }

            // Returns true even when no row had this account. Only an unopenable database or a
            // SQLite error gives false.
            writableDB.delete("push_account_bind_token", "account = ?", new String[]{account});
            PushLog.inst().log("PushDBHelper.removeAccountFromDB, remove the account, account = " + account);
            return true;

        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.removeAccountFromDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }

    public boolean isContainAccountInDB(String account) {
        PushLog.inst().log("PushDBHelper.isContainAccountInDB, check account = " + account);
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDB = getReadableDatabase();
            if (readableDB == null) {
                PushLog.inst().log("PushDBHelper.isContainAccountInDB, db is null account.");
                return false;
            }
            // The account is passed as a bound argument and must match exactly. Any matching row
            // gives true.
            cursor = readableDB.query("push_account_bind_token", null, "account=?", new String[]{account}, null, null, null);
            if (cursor.moveToFirst()) {
                PushLog.inst().log("PushDBHelper.isContainAccountInDB, db contain account = " + account);
                return true;
            } else {
                PushLog.inst().log("PushDBHelper.isContainAccountInDB, db has no account = " + account);
                return false;
            }
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.isContainAccountInDB " + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns false for an unknown channel, a failed insert or a SQLite error, and true otherwise.
     */
    public boolean recordNotification(String pushChannel, long msgStatus, long pushid, long msgid) {
        PushLog.inst().log("PushDBHelper.recordNotification, pushchannel "+pushChannel+", state:"+msgStatus);
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.recordNotification, db is null");
            }
            // A null pushChannel throws NullPointerException in the equals calls, and the catch
            // below does not handle it.
            short channel = getShortValueFromStr(pushChannel);
            // The boxed Short is unboxed for this comparison. An unknown channel returns false
            // before any row is written.
            if(channel == (short)-1)return false;
            ContentValues values = new ContentValues();
            values.put("pushchannel", channel);
            values.put("state", msgStatus);
            values.put("pushid", pushid);
            values.put("msgid", msgid);
            // insert returns -1 on failure, and only a successful insert reaches the trim below.
            // With 503 rows, the trim keeps the 500 highest ids and deletes the 3 lowest, so older
            // msgids drop out of the duplicate check.
            long index = writableDB.insert("push_notification_state_statistics", null, values); // Return the number of the row if succeed
            if(index < 0) {
                PushLog.inst().log("PushDBHelper.recordNotification, failed insert notification to db");
                return false;
            }else PushLog.inst().log("PushDBHelper.recordNotification, succeed insert notification to db");
            // keep only the newest 500 rows
            writableDB.execSQL("delete from push_notification_state_statistics" +
                    " where (select count(id) from push_notification_state_statistics) > 500" +
                    " and id in (select id from push_notification_state_statistics order by id desc limit(select count(id) from push_notification_state_statistics) offset 500)");
            savePushMsgToHistory(msgid);
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.recordNotification, exception:"+e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * 检查这条消息是否处理过
     *
     * @param msgId
     * @return true：已经处理过
     * false：未处理过
     */
    public synchronized boolean isDuplicateMsg(long msgId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDB = getReadableDatabase();
            if (readableDB == null) {
                return false;
            }
            // True only while a state row for this msgId is still stored. Rows trimmed past the
            // newest 500, or removed by clearMsgStateInfos, make the same msgId look new again. A
            // SQLite error also answers false.
            cursor = readableDB.query("push_notification_state_statistics", null, "msgid=" + msgId, null, null, null, null);
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.isDuplicateMsg " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 检查这条消息是否已获取到内容
     *
     * @param msgId
     * @return true：已获取到了消息内容
     * false：未获取到消息内容
     */
    public synchronized boolean isRepetitiveMsg(long msgId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDB = getReadableDatabase();
            if (readableDB == null) {
                return false;
            }
            // This reads the table filled by addMsgToRepetitive, which keeps only its newest 500
            // msgids. Older ones look unfetched again.
            cursor = readableDB.query("push_repetitive_msg", null, "msgid=" + msgId, null, null, null, null);
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.isRepetitiveMsg " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 将已经获取到内容的消息msgid记录到表push_repetitive_msg中，
     *
     * @param msgId
     * @return true：记录成功
     * false：记录失败
     */
    public boolean addMsgToRepetitive(long msgId) {
        PushLog.inst().log("PushDBHelper.addMsgToRepetitive, msgid " + msgId);
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.addMsgToRepetitive, db is null");
            }

            ContentValues values = new ContentValues();
            values.put("msgid", msgId);
            // Every call inserts a new row, even for a msgid already present, and each row counts
            // toward the 500-row cap.
            long index = writableDB.insert("push_repetitive_msg", null, values); // Return the number of the row if succeed
            if(index < 0) {
                PushLog.inst().log("PushDBHelper.addMsgToRepetitive, failed insert notification to db");
                return false;
            }else PushLog.inst().log("PushDBHelper.addMsgToRepetitive, succeed insert notification to db");
            // keep only the newest 500 rows
            writableDB.execSQL("delete from push_repetitive_msg" +
                    " where (select count(id) from push_repetitive_msg) > 500" +
                    " and id in (select id from push_repetitive_msg order by id desc limit(select count(id) from push_repetitive_msg) offset 500)");
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.addMsgToRepetitive, exception:"+e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Matching is exact and case-sensitive. Any other name, such as "xiaomi" or "Huawei", maps to
     * -1.
     */
    private Short getShortValueFromStr(String pushChannel)
    {
        if(pushChannel.equals("Xiaomi")) return (short)1;
        if(pushChannel.equals("HUAWEI")) return (short)2;
        if(pushChannel.equals("Umeng")) return (short)4;
        if(pushChannel.equals("OPPO")) return (short)32;
        if(pushChannel.equals("Meizu")) return (short)16;
        if(pushChannel.equals("yypush")) return (short)0;
        if(pushChannel.equals("vivo")) return (short)64;
        if(pushChannel.equals("GeTui")) return (short)8;
        if(pushChannel.equals("JiGuang")) return (short)67;
        if(pushChannel.equals("quic")) return (short)256;
        return (short)-1;
    }

    //如果没有需要上报的消息stateInfo就返回size0的vec
    public Vector<PushMsgStateInfo> getUnreportedMsgStaInfos() {
        // The result is never null. An empty table or a SQLite error both give an empty vector.
        PushLog.inst().log("PushDBHelper.getUnreportedMsgStaInfos");
        final int MAX_NOTIFICATION_NUMBER = 100;
        int notificationNumber = 0;
        Vector<PushMsgStateInfo> msgStateInfos = new Vector<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.getUnreportedMsgStaInfos, db is null");
            }
            // Rows with state 0 are never returned. Returned rows stay in the table until
            // clearMsgStateInfos deletes them, so a later call can return them again.
            cursor = writableDB.query("push_notification_state_statistics", null, "state<>0", null, null, null, null);
            while (cursor.moveToNext()) {
                // The limit is checked before the increment, so up to 101 rows (counts 0 through
                // 100) are read per call.
                if (notificationNumber > MAX_NOTIFICATION_NUMBER) {
                    break;
                }
                notificationNumber++;
                short channel = cursor.getShort((cursor.getColumnIndex("pushchannel")));
                int msgState = cursor.getInt((cursor.getColumnIndex("state")));
                long msgid = cursor.getLong((cursor.getColumnIndex("msgid")));
                long pushid = cursor.getLong((cursor.getColumnIndex("pushid")));
                PushMsgStateInfo info = new PushMsgStateInfo();
                info.uChannel = channel;
                // The app key comes from mcontext for every row, so mcontext must be set before
                // this is called.
                info.uAppId = AppPackageUtil.getAppKey(mcontext);
                info.uMsgid = msgid;
                info.uPushid = pushid;
                info.uStat = msgState;
                info.strExt = "";
                msgStateInfos.add(info);
            }
            PushLog.inst().log("PushDBHelper.getUnreportedMsgStaInfos, size:"+msgStateInfos.size());
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.getUnreportedMsgStaInfos, exception:"+e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgStateInfos;
    }

    public void clearMsgStateInfos(long msgid, long msgState) {
        PushLog.inst().log("PushDBHelper.clearMsgStateInfos, msgid : " + msgid);
        Cursor cursor = null;
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.clearMsgStateInfos, db is null");
                return;
            }
            // If no row matches, nothing is deleted. Rows with the same msgid but another state
            // are left in place.
            cursor = writableDB.query("push_notification_state_statistics", null, "msgid = " + msgid + " and state = " + msgState, null, null, null, null);
            if (cursor.moveToNext()) {
                // This deletes every row with this msgid and state pair, not just the first row
                // the query found.
                writableDB.execSQL("delete from push_notification_state_statistics where msgid = " + msgid + " and state = " + msgState);
                PushLog.inst().log("PushDBHelper.clearMsgStateInfos, delete msg from db");
            } else {
                PushLog.inst().log("PushDBHelper.clearMsgStateInfos, db has no msg");
            }
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.clearMsgStateInfos, exception:"+e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This class is not static, so creating one needs an enclosing PushDBHelper instance.
     */
    public class PushAccountInfo {
        public String mAccount;
        public int mAppID;
        public String mAppver;
        public boolean mMulti;
        public byte[] mThirdpartyToken;
        public byte[] mTicket;
        public byte[] mUmengToken;
    }

    public static class PushAppRunningState {
        public int mType;
        public long mStart;
        public long mEnd;

        public PushAppRunningState() {}

        public PushAppRunningState(int type, long start, long end) {
            mType = type;
            mStart = start;
            mEnd = end;
        }
    }

    public static class PushNetTime {
        public int mType;
        public long mStart;
        public long mEnd;

        public PushNetTime() {}

        public PushNetTime(int type, long start, long end) {
            mType = type;
            mStart = start;
            mEnd = end;
        }
    }

    public static class PushTcpTime {
        public boolean mIsConnected;
        public long mStart;
        public long mEnd;

        public PushTcpTime() {}

        public PushTcpTime(boolean isConnected, long start, long end) {
            mIsConnected = isConnected;
            mStart = start;
            mEnd = end;
        }
    }

    public static class PushRunningTime {
        public long mStart;
        public long mEnd;

        public PushRunningTime() {}

        public PushRunningTime(long start, long end) {
            mStart = start;
            mEnd = end;
        }
    }

    public static class PushAppNetAccess {
        public int mStatus;
        public long mTime;

        public PushAppNetAccess() {}

        public PushAppNetAccess(int status, long time) {
            mStatus = status;
            mTime = time;
        }
    }

    public static class PushCtlMsgFromServer {
        public int mVersion;
        public boolean mStopService = false;
        public boolean mNotRestart = false;
        public boolean mNoCrashreport = false;

        public PushCtlMsgFromServer() {}

        public PushCtlMsgFromServer(int version, boolean stopservice, boolean notRestart, boolean noCrashreport) {
            mVersion = version;
            mStopService = stopservice;
            mNotRestart = notRestart;
            mNoCrashreport = noCrashreport;
        }
    }

    public static class PushLocalPush {
        /**
         * These are the values used for the unread field.
         */
        public static final int UNREAD = 0;
        public static final int READED = 1;

        public final String pushId;
        public final String payload;
        public final long createTime;
        public final int ttl;   // hour
        public final int unread;

        public PushLocalPush(String pushId, String payload, long createTime, int ttl, int unread) {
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

        public boolean isMatchTime(long time) {
            // ttl is in hours. The 1000L makes the product a long, so large ttl values do not
            // overflow int. Both ends are inclusive, so ttl 2 accepts createTime through
            // createTime + 7,200,000 ms.
            return time >= createTime && time <= createTime + ttl * 1000L * 60 * 60;
        }
    }

    public static class PushDeviceInfo {
        public String mToken = null;
        public byte[] mDeviceID = null;
        public byte[] mMac = null;

        public PushDeviceInfo () {}

        public PushDeviceInfo(String token, byte[] deviceID, byte[] mac) {
            mToken = token;
            mDeviceID = deviceID;
            mMac = mac;
        }

        /**
         * The token must be non-empty. deviceID and mac only need to be non-null; empty arrays
         * still pass.
         */
        public boolean isValid() {
            return (!StringUtil.isNullOrEmpty(mToken)
                    && mDeviceID != null
                    && mMac != null);
        }
    }

    public static class PushCmdTime {
        public String mCmd;
        public long mCmdKey;
        public long mTime;

        public PushCmdTime() {}

        public PushCmdTime(String cmd, long cmdKey, long time) {
            mCmd = cmd;
            mCmdKey = cmdKey;
            mTime = time;
        }
    }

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

        public PushDelayMsg(long pushid, long msgid, String payload, long time, int channel, int transType) {
            this.pushid = pushid;
            this.msgid = msgid;
            this.payload = payload;
            this.time = time;
            this.channel = channel;
            this.transType = transType;
        }
    }

}
