package com.yy.pushsvc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

import java.util.ArrayList;
import java.util.Collections;

public class PushDBHelper extends SQLiteOpenHelper {

    /**
     * 添加一条网络状态到时间表
     */
    public void addNetworkStatusToTimeTable(int type, long start, long end){
        // Start and end must stay within 0..2147483647, the positive int range.
        // dirtyDataInNetStatusTimeTable applies the same bounds to stored rows.
        if(start > 2147483647L
                || end > 2147483647L
                || start < 0
                || end < 0){
            PushLog.inst().log("PushDBHelper.addNetworkStatusToTimeTable invalid args, type="+type+", start="+start+", end="+end);
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if(null == db){
                return;
            }
            PushLog.inst().log("PushDBHelper.addNetworkStatusToTimeTable type="+type+", start="+start+", end="+end);

            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("start", start);
            values.put("end", end);
            // insert returns -1 when the row could not be written.
            long nRet = db.insert("push_svc_net_time_table", null, values);
            if (0 > nRet) {
                PushLog.inst().log("PushDBHelper.addNetworkStatusToTimeTable failed on saving to db");
                return;
            }
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.addNetworkStatusToTimeTable can not open db for writeable: "+ e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    public int isNetworkStatusTableEmpty(){
        return isTableEmpty("push_svc_net_time_table");
    }

    /**
     * 更新时间表中最新一条（id的最大值）的记录的end字段
     */
    public void updateNetworkStatusToTimeTable(long end){
        if(end > 2147483647L
                || end < 0){
            PushLog.inst().log("PushDBHelper.updateNetworkStatusToTimeTable invalid args, end="+end);
            return;
        }

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getWritableDatabase();
            if(null == db){
                return;
            }
            c = db.rawQuery("SELECT * FROM push_svc_net_time_table order by id desc limit 1", null);
            int id = -1;
            if(null != c && c.moveToNext()){
                int index = c.getColumnIndex("id");
                if(index != -1){
                    id = c.getInt(index);
                } else {
                    PushLog.inst().log("PushDBHelper.updateNetworkStatusToTimeTable invalid index="+index);
                }
            } else {
                PushLog.inst().log("PushDBHelper.updateNetworkStatusToTimeTable failed to get max id");
            }
            // id stays -1 when no row or id column was found, so no update runs.
            if(id > 0){
                String sqlStatement = "update push_svc_net_time_table"
                        +" set end="+end
                        +" where id="+id
                        +";";
                db.execSQL(sqlStatement);
            }
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.updateNetworkStatusToTimeTable can not open db for writeable: "+ e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if(c != null)
                c.close();
        }
    }

    /**
     * 网络状态时间记录
     */
    public static class PushNetTime{
        public int  mType;
        public long mStart;
        public long mEnd;
        public PushNetTime(){}
        public PushNetTime(int type, long start, long end){
            // Plain holder for one row, with type, start and end copied from the table.
            mType = type;mStart = start;mEnd = end;
        }
    }

    /**
     * 获取网络状态时间表
     */
    public ArrayList<PushNetTime> getNetStatusTimeTable(){
        SQLiteDatabase db = null;
        Cursor c = null;
        ArrayList<PushNetTime> retData = new ArrayList<>();
        try {
            db = getWritableDatabase();
            if(null == db){
                // Callers must handle null here as well as an empty list.
                return null;
            }
            c = db.rawQuery("select * from push_svc_net_time_table;", null);
            while(c.moveToNext()){
                PushNetTime time = new PushNetTime();
                time.mType = c.getInt(c.getColumnIndex("type"));
                time.mStart = c.getLong(c.getColumnIndex("start"));
                time.mEnd = c.getLong(c.getColumnIndex("end"));
                retData.add(time);
            }
            return retData;
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.getNetStatusTimeTable can not open db for writeable: "+e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if(c != null)
                c.close();
        }
        return null;
    }

    /**
     * 判断数据表中，是否有错误数据
     */
    private boolean dirtyDataInNetStatusTimeTable(){
        boolean ret = false;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getWritableDatabase();
            if(null == db){
                return false;
            }
            c = db.rawQuery("select * from push_svc_net_time_table;", null);
            while(c.moveToNext()){
                long start = c.getLong(c.getColumnIndex("start"));
                long end = c.getLong(c.getColumnIndex("end"));
                if(start > 2147483647L
                || end > 2147483647L
                || start < 0
                || end < 0){
                    PushLog.inst().log("PushDBHelper.dirtyDataInNetStatusTimeTable, find dirty data, start="+start+", end="+end);
                    ret = true;
                    break;
                }
            }
            return ret;
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.dirtyDataInNetStatusTimeTable can not open db for writeable: "+e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if(c != null)
                c.close();
        }
        return false;
    }

    /**
     * 删除该表中start小于给定时间与最新一条记录start中较小者的数据
     */
    public void clearNetStatusTimeTableBeforeStart(long start){
        PushLog.inst().log("PushDBHelper.clearNetStatusTimeTableBeforeStart start="+start);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getWritableDatabase();
            if(null == db){
                return;
            }
            c = db.rawQuery("SELECT start FROM push_svc_net_time_table order by id desc limit 1", null);
            // On an empty table the cutoff stays 0, unless start is negative, in which case start
            // is used. Only rows with a start below the cutoff are removed.
            long durationStart = 0;
            if(null != c && c.moveToNext()){
                int index = c.getColumnIndex("start");
                if(index != -1){
                    durationStart = c.getLong(index);
                } else {
                    PushLog.inst().log("PushDBHelper.clearNetStatusTimeTableBeforeStart invalid index="+index);
                }
            } else {
                PushLog.inst().log("PushDBHelper.clearNetStatusTimeTableBeforeStart failed");
            }
            // Example: the newest start is 1000 and start is 1500. The cutoff is 1000, so only
            // rows starting before 1000 are removed.
            if(start < durationStart)
                durationStart = start;
            String sqlStatement = "delete from push_svc_net_time_table where "+"start<"+durationStart;
            db.execSQL(sqlStatement);
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.clearNetStatusTimeTableBeforeStart can not open db for writeable: "+ e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if(c != null)
                c.close();
        }
    }

    /**
     * 将从服务启动时间对应的记录开始的各项时间，加上时间差进行调整
     */
    public void reviseNetStatusTimeTable(long svcStart, long timeDifference){
        // Only an upper bound is checked here, so a negative timeDifference passes and moves the
        // times earlier.
        if(svcStart > 2147483647L
                || timeDifference > 2147483647L){
            return;
        }
        PushLog.inst().log("PushDBHelper.reviseNetStatusTimeTable svcStart="+svcStart+", timeDifference="+timeDifference);
        if(svcStart <= 0){
            return;
        }
        if(timeDifference == 0){
            return;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        Cursor c2 = null;
        try {
            db = getWritableDatabase();
            if(null == db){
                return;
            }
            // 查找start等于svcStart的记录的id
            c = db.rawQuery("select * from push_svc_net_time_table"
                            +" where start="+svcStart+";", null);
            int count = c.getCount();
            ArrayList<Integer> ids = new ArrayList<>();
            PushLog.inst().log("PushDBHelper.reviseNetStatusTimeTable rowCount="+count);
            while(c.moveToNext()){
                ids.add(c.getInt(c.getColumnIndex("id")));
            }
            int id = -1;
            if(ids != null && ids.size() > 0){
                Collections.sort(ids);
                // 从最大的id往前倒数，遇到不连续的id就停，取连续段中最小的id
                id = ids.get(ids.size()-1);
                // The loop stops at index 1, so with a single matching id that id is used
                // unchanged.
                for(int i=ids.size()-1;i>0;i--){
                    if(ids.get(i-1) != ids.get(i)-1){
                        break;
                    }
                    id = ids.get(i-1);
                }
                PushLog.inst().log("PushDBHelper.reviseNetStatusTimeTable has "+ids.size()+" ids: "+ids.toString());
                PushLog.inst().log("PushDBHelper.reviseNetStatusTimeTable use id="+id);
                if(id == -1){
                    return;
                }
                // Every row at or after the chosen id is shifted, including later rows whose start
                // differs from svcStart.
                c2 = db.rawQuery("select * from push_svc_net_time_table"
                        +" where id>="+id+";", null);
                while(c2.moveToNext()){
                    // The column indexes come from c. Both queries select every column of the same
                    // table, so the positions match c2.
                    long oldStart = c2.getLong(c.getColumnIndex("start"));
                    long oldEnd = c2.getLong(c.getColumnIndex("end"));
                    long newStart = oldStart+timeDifference;
                    long newEnd = oldEnd+timeDifference;
                    int thisId = c2.getInt(c.getColumnIndex("id"));
                    PushLog.inst().log("PushDBHelper.reviseNetStatusTimeTable id="+thisId
                            +", start from ("+ PushTimeCalculator.secondToDate(oldStart)
                            +") to ("+ PushTimeCalculator.secondToDate(newStart)+")"
                            +", end from ("+ PushTimeCalculator.secondToDate(oldEnd)+")"
                            +" to ("+ PushTimeCalculator.secondToDate(newEnd)+")");
                    String sqlStatement = "update push_svc_net_time_table"
                            +" set start="+newStart
                            +",end="+newEnd
                            +" where id="+thisId
                            +";";
                    db.execSQL(sqlStatement);
                }
            } else {
                PushLog.inst().log("PushDBHelper.reviseNetStatusTimeTable no ids");
                return;
            }
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.reviseNetStatusTimeTable can not open db for writeable: "+ e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if(c != null)
                c.close();
            if(c2 != null)
                c2.close();
        }
    }

    /**
     * Returns the type of the newest row, or -1 when the table is empty, the column is missing or
     * the database fails.
     */
    public int getLastNetStatus(){
        int retData = -1;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = getWritableDatabase();
            if(null == db){
                return -1;
            }
            c = db.rawQuery("SELECT type FROM push_svc_net_time_table order by id desc limit 1", null);
            if(null != c && c.moveToNext()){
                int index = c.getColumnIndex("type");
                if(index != -1){
                    retData = c.getInt(index);
                    PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime got type=" + retData);
                } else {
                    PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime invalid index="+index);
                }
            } else {
                PushLog.inst().log("PushDBHelper.getLastNetStatus failed");
            }
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.getLastNetStatus can not open db for writeable: "+ e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if(c != null)
                c.close();
        }
        return retData;
    }

    /**
     * Same 0..2147483647 bounds as the network table. Rows outside them are dropped after logging.
     */
    public void addTcpStatusToTimetable(boolean tcp_connected, long start, long end){
        if(start > 2147483647L
                || end > 2147483647L
                || start < 0
                || end < 0){
            PushLog.inst().log("PushDBHelper.addTcpStatusToTimetable invalid args, tcp_connected="+tcp_connected+", start="+start+", end="+end);
            return;
        }

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if(null == db){
                return;
            }
            PushLog.inst().log("PushDBHelper.addTcpStatusToTimetable tcp_connected="+tcp_connected+", start="+start+", end="+end);

            ContentValues values = new ContentValues();
            // The flag is stored as 1 or 0.
            values.put("tcp_connected", tcp_connected?1:0);
            values.put("start", start);
            values.put("end", end);
            long nRet = db.insert("push_svc_tcp_time_table", null, values);
            if (0 > nRet) {
                PushLog.inst().log("PushDBHelper.addTcpStatusToTimetable failed on saving to db");
                return;
            }
        } catch(SQLException e){
            PushLog.inst().log("PushDBHelper.addTcpStatusToTimetable can not open db for writeable: "+ e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    public int isTcpStatusTableEmpty(){
        return isTableEmpty("push_svc_tcp_time_table");
    }

}
