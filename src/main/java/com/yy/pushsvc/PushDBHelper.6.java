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

public class PushDBHelper extends SQLiteOpenHelper
{
	/**
	 * Sets the end time of the newest row only, chosen by highest id. Earlier rows keep their end.
	 */
	public void updateTcpStatusToTimetable(long end) {
		// Times are kept within 0..Integer.MAX_VALUE seconds. dirtyDataInTcpStatusTimeTable flags
		// any row outside this same range.
		if(end > Integer.MAX_VALUE || end < 0) {
			PushLog.inst().log("PushDBHelper.updateTcpStatusToTimetable invalid args, end=" + end);
			return;
		}
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return;
			}
			
			cursor = db.rawQuery("SELECT * FROM push_svc_tcp_time_table order by id desc limit 1", null);
			int maxId = -1;
			if(cursor != null && cursor.moveToNext()) {
				int index = cursor.getColumnIndex("id");
				if(index != -1) {
					maxId = cursor.getInt(index);
					
					// Ids from an autoincrement key start at 1, so a non-positive value is not
					// treated as a row.
					if(maxId > 0) {
						String sql = "update push_svc_tcp_time_table set end=" + end + " where id=" + maxId + ";";
						db.execSQL(sql);
					}
				}
				else {
					PushLog.inst().log("PushDBHelper.updateTcpStatusToTimetable invalid index=" + index);
				}
			}
			else {
				PushLog.inst().log("PushDBHelper.updateTcpStatusToTimetable failed to get max id");
			}
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.updateTcpStatusToTimetable can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
		finally {
			if(cursor != null) cursor.close();
		}
	}
	
	/**
	 * One row of push_svc_tcp_time_table. mStart and mEnd are in seconds.
	 */
	public static class PushTcpTime
	{
		public boolean mIsConnected;
		public long mStart;
		public long mEnd;
		
		public PushTcpTime() {
		}
		
		public PushTcpTime(boolean isConnected, long start, long end) {
			mIsConnected = isConnected;
			mStart = start;
			mEnd = end;
		}
	}
	
	/**
	 * Returns null when the database cannot be used, and an empty list when the table has no rows.
	 */
	public ArrayList<PushTcpTime> getTcpStatusTimeTable() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return null;
			}
			
			ArrayList<PushTcpTime> timeTable = new ArrayList<PushTcpTime>();
			
			cursor = db.rawQuery("select * from push_svc_tcp_time_table;", null);
			while (cursor.moveToNext()) {
				PushTcpTime pushTcpTime = new PushTcpTime();
				// Any stored value other than 1 reads as disconnected.
				pushTcpTime.mIsConnected = (cursor.getInt(cursor.getColumnIndex("tcp_connected")) == 1);
				pushTcpTime.mStart = cursor.getLong(cursor.getColumnIndex("start"));
				pushTcpTime.mEnd = cursor.getLong(cursor.getColumnIndex("end"));
				timeTable.add(pushTcpTime);
			}
			return timeTable;
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.getTcpStatusTimeTable can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return null;
		}
		finally {
			if(cursor != null) cursor.close();
		}
	}
	
	/**
	 * Stops at the first out-of-range row. Returns false if the database cannot be read.
	 */
	private boolean dirtyDataInTcpStatusTimeTable() {
		boolean dirty = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return false;
			}
			
			cursor = db.rawQuery("select * from push_svc_tcp_time_table;", null);
			while (cursor.moveToNext()) {
				long start = cursor.getLong(cursor.getColumnIndex("start"));
				long end = cursor.getLong(cursor.getColumnIndex("end"));
				if(start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
					PushLog.inst().log("PushDBHelper.dirtyDataInTcpStatusTimeTable, find dirty data, start=" + start + ", end=" + end);
					dirty = true;
					break;
				}
			}
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.dirtyDataInTcpStatusTimeTable can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
		finally {
			if(cursor != null) cursor.close();
		}
		return dirty;
	}
	
	/**
	 * Deletes rows older than the smaller of the given start and the start of the newest row.
	 * Because of that limit, the newest row is never deleted. With start=500 and a newest start of
	 * 300, only rows with start < 300 go. On an empty table, maxStart stays 0 and nothing is
	 * deleted.
	 */
	public void clearTcpStatusTimeTableBeforeStart(long start) {
		PushLog.inst().log("PushDBHelper.clearTcpStatusTimeTableBeforeStart start=" + start);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return;
			}

			cursor = db.rawQuery("SELECT start FROM push_svc_tcp_time_table order by id desc limit 1", null);
			long maxStart = 0;
			if(cursor != null && cursor.moveToNext()) {
				int index = cursor.getColumnIndex("start");
				if(index != -1) {
					maxStart = cursor.getLong(index);
				}
				else {
					PushLog.inst().log("PushDBHelper.clearTcpStatusTimeTableBeforeStart invalid index=" + index);
				}
			}
			else {
				PushLog.inst().log("PushDBHelper.clearTcpStatusTimeTableBeforeStart failed");
			}
			
			long maxTime = start >= maxStart ? maxStart : start;
			String sql = "delete from push_svc_tcp_time_table where start<" + maxTime;
			db.execSQL(sql);
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.clearTcpStatusTimeTableBeforeStart can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
		finally {
			if(cursor != null) cursor.close();
		}
	}
	
	/**
	 * Shifts a run of rows by timeDifference seconds. The anchor is the row whose start equals
	 * svcStart. The anchor is the lowest id in the last unbroken run of matching ids. Every row
	 * with that id or a higher one gets the same shift on both start and end. For example,
	 * matching ids {3, 7, 8, 9} anchor at 7, so rows 7 and up move while row 3 stays.
	 */
	public void reviseTcpStatusTimeTable(long svcStart, long timeDifference) {
		// Only the upper side of timeDifference is capped, so a negative difference is accepted
		// and moves rows back in time.
		if(svcStart > Integer.MAX_VALUE || timeDifference > Integer.MAX_VALUE || svcStart < 0) {
			return;
		}
		PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable svcStart=" + svcStart + ", timeDifference=" + timeDifference);
		// A zero svcStart cannot match a real service start, and a zero difference would rewrite
		// rows to the same values.
		if(svcStart <= 0 || timeDifference == 0) {
			return;
		}
		
		Cursor cursor = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return;
			}

			cursor = db.rawQuery("select * from push_svc_tcp_time_table where start=" + svcStart + ";", null);
			int rowCount = cursor.getCount();
			PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable rowCount=" + rowCount);
			ArrayList<Integer> ids = new ArrayList<Integer>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				ids.add(id);
			}
			
			if(ids != null && ids.size() > 0) {
				// Sorting is needed because the run walk below compares neighbours by id.
				Collections.sort(ids);
				int ok = ids.get(ids.size() - 1);
				
				// walk back to the first id of the trailing run of consecutive ids
				for(int i = ids.size() - 1; i > 0; --i) {
					if(ids.get(i - 1) == ids.get(i) - 1) {
						ok = ids.get(i - 1);
					}
					else {
						break;
					}
				}
				
				PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable has " + ids.size() + " ids: " + ids.toString());
				PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable use id=" + ok);
				if(ok != -1) {
					// This selects by id rather than by start, so rows added after the anchor run
					// are shifted too, even when their start differs.
					c = db.rawQuery("select * from push_svc_tcp_time_table where id>=" + ok + ";", null);
					while (c.moveToNext()) {
						long start = c.getLong(cursor.getColumnIndex("start"));
						long end = c.getLong(cursor.getColumnIndex("end"));
						
						long newStart = start + timeDifference;
						long newEnd = end + timeDifference;
						
						int id = c.getInt(cursor.getColumnIndex("id"));
						
						PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable id=" + id 
								+ ", start from (" + PushTimeCalculator.secondToDate(start) + ") to (" + PushTimeCalculator.secondToDate(newStart) 
								+ "), end from ("+ PushTimeCalculator.secondToDate(end) + ") to (" + PushTimeCalculator.secondToDate(newEnd) + ")");
						String sql = "update push_svc_tcp_time_table" 
								+ " set start=" + newStart + ",end=" + newEnd 
								+ " where id=" + id + ";";
						db.execSQL(sql);
					}
					
				}
			}
			else {
				PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable no ids");
				return;
			}
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
		finally {
			if(cursor != null) cursor.close();
			if(c != null) c.close();
		}
	}
	
	/**
	 * Returns the tcp_connected value of the newest row. Returns -1 when the table is empty, the
	 * column is missing or the database fails.
	 */
	public int getLastTcpStatus() {
		int tcpConnected = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return -1;
			}

			cursor = db.rawQuery("SELECT tcp_connected FROM push_svc_tcp_time_table order by id desc limit 1", null);
			if(cursor != null && cursor.moveToNext()) {
				int index = cursor.getColumnIndex("tcp_connected");
				if(index != -1) {
					tcpConnected = cursor.getInt(index);
					PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime got tcpConnected=" + tcpConnected);
				}
				else {
					PushLog.inst().log("PushDBHelper.updatePushSvcRunningTime invalid index=" + index);
				}
			}
			else {
				PushLog.inst().log("PushDBHelper.getLastTcpStatus failed");
			}
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.getLastTcpStatus can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
		finally {
			if(cursor != null) cursor.close();
		}
		
		return tcpConnected;
	}
	
	/*
	 * Insert one record of app running status to db
	 */
	public void addAppRunningStatusToTimeTable(int status, long start, long end) {
		// Same seconds range as the tcp table, so rejected values never reach the database.
		if(start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
			PushLog.inst().log("PushDBHelper.addAppRunningStatusToTimeTable invalid args, status=" + status + ", start=" + start + ", end=" + end);
			return;
		}
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return;
			}
			
			PushLog.inst().log("PushDBHelper.addAppRunningStatusToTimeTable status=" + status + ", start=" + start + ", end=" + end);
			
			ContentValues values = new ContentValues();
			values.put("status", status);
			values.put("start", start);
			values.put("end", end);
			
			long rowId = db.insert("app_running_status_table", null, values);
			// insert reports failure with -1 instead of throwing.
			if(rowId < 0) {
				PushLog.inst().log("PushDBHelper.addAppRunningStatusToTimeTable failed on saving to db");
			}
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.addAppRunningStatusToTimeTable can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
	}
	
	public int isAppRunningStatusTableEmpty() {
		return isTableEmpty("app_running_status_table");
	}
	
	/**
	 * Same rule as updateTcpStatusToTimetable, applied to the newest app running status row.
	 */
	public void updateAppRunningStatusToTimeTable(long end) {
		if(end > Integer.MAX_VALUE || end < 0) {
			PushLog.inst().log("PushDBHelper.updateAppRunningStatusToTimeTable invalid args, end=" + end);
			return;
		}
		
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if(db == null) {
				return;
			}
			
			cursor = db.rawQuery("SELECT * FROM app_running_status_table order by id desc limit 1", null);
			int maxId = -1;
			if(cursor != null && cursor.moveToNext()) {
				int index = cursor.getColumnIndex("id");
				if(index != -1) {
					maxId = cursor.getInt(index);
					
					if(maxId > 0) {
						String sql = "update app_running_status_table set end=" + end + " where id=" + maxId + ";";
						db.execSQL(sql);
					}
				}
				else {
					PushLog.inst().log("PushDBHelper.updateAppRunningStatusToTimeTable invalid index=" + index);
				}
			}
			else {
				PushLog.inst().log("PushDBHelper.updateAppRunningStatusToTimeTable failed to get max id");
			}
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.updateAppRunningStatusToTimeTable can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
		finally {
			if(cursor != null) cursor.close();
		}
	}
	
}
