/*
 * Stores the push service's local state in one SQLite database, reached through a single helper
 * that is created on first use. The schema lives in the CREATE_SQL and DROP_SQL maps, keyed by
 * table name. onCreate runs every create statement, and onUpgrade steps through public
 * onUpgradeXtoY methods that it finds by reflection; a failed step drops and recreates every
 * table. The public methods fall into a few groups: single-row settings, message and notification
 * logs trimmed to their newest 500 rows, a string key/value table, and five statistics timetables.
 * The timetables share one cycle: add a row, move the newest row's end, clear old rows, shift rows
 * by a time difference. clearDirtyData recreates all five timetables when any of them holds a
 * value outside 0..Integer.MAX_VALUE.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushMsgStateInfo;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;
import com.yy.pushsvc.util.StringUtil;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 用于创建push消息管理的数据库
 *
 * Push storage. push_delaymsg_table, push_ctl_info and push_info each hold at most one row and are
 * replaced by delete-then-insert. Read failures come back as null, false or an empty list, never
 * as an exception.
 *
 * Helper over the push_receivers and push_svc_alive_time_table tables. Every method opens the
 * writable database itself and logs SQL failures and reports them to PushInfoCollector instead of
 * throwing.
 *
 * Each method opens the database per call, closes its cursors in finally, and reports SQL errors
 * through PushInfoCollector.dbErrorHappened instead of throwing. rebuildStateCollectionData, and
 * so clearDirtyData, are the exception.
 */
// Keeps push data (ticket, accounts, notification states, repeated messages) in a local SQLite database.
public class PushDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "PushDBHelper";
	/**
	 * The shared helper, created by the first getInstance call and handed to every later caller.
	 */
	private static PushDBHelper mHelper = null;
	/**
	 * The database file name given to SQLiteOpenHelper.
	 */
	private static String mDBName = "com.yy.pushsvc.db";
	/**
	 * The schema version given to SQLiteOpenHelper. When it is higher than the stored version,
	 * onUpgrade calls one onUpgradeXtoY step per version. Raising it to 15 would therefore need a
	 * public onUpgrade14to15 method, or the reflective lookup fails and the whole database is
	 * rebuilt.
	 */
	private static int mDBVer = 14;
	
	/**
	 * Drop statements keyed by table name, used by deleteAllTable and rebuildStateCollectionData.
	 * They have no "if exists", so both callers check isTableExist first; otherwise a missing
	 * table would throw.
	 */
	private static final Map<String, String> DROP_SQL = new HashMap<String, String>() {
		{
			put("push_info", "drop table push_info;");
			put("push_ctl_info", "drop table push_ctl_info;");
			put("push_jni_watcher", "drop table push_jni_watcher;");
			put("push_account_info", "drop table push_account_info;");
			put("push_msg", "drop table push_msg;");
			put("push_start_info", "drop table push_start_info;");
			put("push_receivers", "drop table push_receivers;");
			put("push_ctl_info_from_server", "drop table push_ctl_info_from_server;");
			put("push_svc_alive_time_table", "drop table push_svc_alive_time_table;");
			put("push_svc_net_time_table", "drop table push_svc_net_time_table;");
			put("push_svc_tcp_time_table", "drop table push_svc_tcp_time_table;");
			put("app_running_status_table", "drop table app_running_status_table;");
			put("app_net_access_table", "drop table app_net_access_table;");
			put("push_cmd_time_table", "drop table push_cmd_time_table;");
			put("str_2_str_table", "drop table str_2_str_table;");
			put("push_account_bind_token", "drop table push_account_bind_token;");
			put("push_notification_state_statistics", "drop table push_notification_state_statistics;");
			put("push_delaymsg_table", "drop table push_delaymsg_table;");
			put("push_repetitive_msg", "drop table push_repetitive_msg;");
			put("push_localpush_table", "drop table push_localpush_table;");
			put("push_recv_history", "drop table push_recv_history;");
		}
	};
	
	/**
	 * The current full schema keyed by table name. onCreate and rebuildDB run every entry, and the
	 * upgrade steps reuse single entries. The statements have no "if not exists", so running one
	 * against a table that already exists throws. That makes an upgrade step return false, which
	 * starts a full rebuild. HashMap order is unspecified, which is harmless because no table
	 * refers to another.
	 */
	private static final Map<String, String> CREATE_SQL = new HashMap<String, String>() {
		{
			put("push_info", "create table push_info(token varchar(256), deviceid varchar(64), mac varchar(64));");
			put("push_ctl_info", "create table push_ctl_info(test integer);");
			put("push_jni_watcher", "create table push_jni_watcher(pid integer);");
			put("push_account_info", "create table push_account_info(appid integer primary key, account varchar(64), ticket varchar(64), multi bit, appver varchar(64), thirdpartytoken varchar(256), umengtoken varchar(256));");
			put("push_msg", "create table push_msg(id integer primary key autoincrement, msg_id long, msg_body varchar(4096), state long, msgflag bit, time_stamp long);");
			put("push_start_info", "create table push_start_info(start_time long, times integer);");
			put("push_receivers", "create table push_receivers(id integer primary key autoincrement, pkg_name varchar(128), class_name varchar(128));");
			put("push_ctl_info_from_server", "create table push_ctl_info_from_server(version integer, stop integer, not_restart integer, no_crash_report integer);");
			put("push_svc_alive_time_table", "create table push_svc_alive_time_table(id integer primary key autoincrement, start long, end long);");
			put("push_svc_net_time_table", "create table push_svc_net_time_table(id integer primary key autoincrement, type integer, start long, end long);");
			put("push_svc_tcp_time_table", "create table push_svc_tcp_time_table(id integer primary key autoincrement, tcp_connected integer, start long, end long);");
			put("app_running_status_table", "create table app_running_status_table(id integer primary key autoincrement, status integer, start long, end long);");
			put("app_net_access_table", "create table app_net_access_table(id integer primary key autoincrement, status integer, time long);");
			put("push_cmd_time_table", "create table push_cmd_time_table(cmd varchar(64) primary key, cmd_key long, time long);");
			put("str_2_str_table", "create table str_2_str_table(id integer primary key autoincrement, key_str varchar(256), val_str varchar(256));");
			put("push_account_bind_token", "create table push_account_bind_token(account varchar(64) ,app_ticket varchar(256), app_ticke_type integer);");
			put("push_notification_state_statistics", "create table push_notification_state_statistics(id integer primary key autoincrement, pushchannel varchar(64), state long, pushid long, msgid long);");
			put("push_delaymsg_table", "create table push_delaymsg_table(id integer primary key autoincrement, pushid long, msgid long, msg_body varchar(4096), msg_time long, msg_channel integer, trans_type integer, time_stamp long);");
			put("push_repetitive_msg", "create table push_repetitive_msg(id integer primary key autoincrement, msgid long);");
			put("push_localpush_table", "create table push_localpush_table(id integer primary key autoincrement, pushid varchar(256), msg_body varchar(4096), createtime long, ttl integer, unread integer);");
			put("push_recv_history", "create table push_recv_history(id integer primary key autoincrement, msgid long, time_stamp long);");
		}
	};
	/**
	 * The context from the first getInstance call. recordMsg and getUnreportedMsgStaInfos pass it
	 * to AppPackageUtil.getAppKey.
	 */
	Context mcontext = null;
	
	
	/**
	 * Private, so the only way to get an instance is getInstance. Opening the file and any
	 * onCreate or onUpgrade happen later, on the first getReadableDatabase or getWritableDatabase
	 * call.
	 */
	private PushDBHelper(Context context) {
		super(context, mDBName, null, mDBVer);
		mcontext = context;
	}


	/**
	 * Lazy creation without locking. Only the first caller's context is kept; contexts passed on
	 * later calls are ignored.
	 */
	public static PushDBHelper getInstance(Context ctx) {
		if (mHelper == null) {
			mHelper = new PushDBHelper(ctx);
		}
		return mHelper;
	}

	
	/**
	 * Returns whether the table has the column. It reads the column names from an empty result set
	 * rather than from rows. It takes the database it is handed, so upgrade steps can call it. A
	 * missing table or any exception yields false and reports a database error.
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {    
	    Cursor cursor  = null;   
	    boolean result = false;
	    try {
			// A limit of "0" returns no rows, but the cursor still carries the table's column
			// names, which is all getColumnIndex needs.
			cursor = db.query(tableName, null, null, null, null, null, null, "0");   
		    if (cursor != null) {   
		    	int index = cursor.getColumnIndex(columnName);
		    	if (index != -1) {
		    		result = true;
		    	}
		    }
		} catch (Exception e) {
			PushLog.inst().log("PushDBHelper.checkColumnExists... error" + e.getMessage());
			PushInfoCollector.instance().dbErrorHappened();
		} finally {
			if (cursor != null && !cursor.isClosed()) {   
				cursor.close();
			}
		}
	    
		return result;
	}
	
	
	/**
	 * Checks sqlite_master for a table with this name, after trimming the name. It returns false
	 * for a null name and on any exception. It uses the database it is handed, so onUpgrade steps
	 * and deleteAllTable can call it while the database is still being opened.
	 */
	public boolean isTableExist(SQLiteDatabase db, String tableName) {
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		boolean result = false;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is bound as a parameter, so callers may pass any text without breaking the
			// query.
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext() && cursor.getInt(0) > 0) {
				result = true;
			}
		} catch (Exception e) {
			PushLog.inst().log("PushDBHelper.isTableExist... error" + e.getMessage());
			PushInfoCollector.instance().dbErrorHappened();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	
	/**
	 * Returns 1 when the table has no rows and 0 when it has rows. It returns -1 for a null name,
	 * a null database, a missing count column or an SQLException. The table name is joined into
	 * the SQL text, so only the fixed internal names used by the is...Empty wrappers should reach
	 * it. It opens the database through getWritableDatabase, so it must not be called from
	 * onCreate or onUpgrade.
	 */
	private int isTableEmpty(String tableName) {
		if (tableName == null) {
			return -1;
		}
		
		String sql = "SELECT count(*) FROM " + tableName;
		Cursor c = null;
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) return result;
			c = db.rawQuery(sql, null);
			
			// A cursor with no row is treated as an empty table, giving 1.
			if (c == null || !c.moveToNext()) {
				PushLog.inst().log("PushDBHelper.isTableEmpty is empty");
				result = 1;
			} else {
				// An unaliased SQLite result column is named after its expression, so the count
				// comes back under the column name "count(*)".
				int i = c.getColumnIndex("count(*)");
				if (i != -1) {
					int count = c.getInt(i);
					if (count == 0) {
						result = 1;
					} else if (count > 0) {
						result = 0;
					}
				} else {
					PushLog.inst().log("PushDBHelper.isTableEmpty invalid index=" + i);
				}
			}
		} catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.isTableEmpty can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Drops every table listed in DROP_SQL that currently exists. A Throwable from any statement
	 * ends the loop and is only logged, so the tables after it in map order stay in place.
	 */
	private void deleteAllTable(SQLiteDatabase db) {
		try {
			for(Map.Entry<String, String> entry : DROP_SQL.entrySet()) {
				String tableName = entry.getKey();
				String sql = entry.getValue();
				if(isTableExist(db, tableName)) {
					Log.d(TAG, "deleteAllTable: tableName=" + tableName);
					db.execSQL(sql);
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "deleteAllTable: ", e);
		}
	}
	
	
	/**
	 * rebuild the db
	 * @param db
	 */
	private void rebuildDB(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.rebuildDB");
		deleteAllTable(db);
		try {
			for(Map.Entry<String, String> entry : CREATE_SQL.entrySet()) {
				String tableName = entry.getKey();
				String sql = entry.getValue();
				Log.d(TAG, "rebuildDB: table=" + tableName);
				db.execSQL(sql);
			}
		} catch(Throwable e) {
			PushLog.inst().log(TAG + "- rebuildDB: " + Log.getStackTraceString(e));
		}
	}
	
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onCreate ver=" + mDBVer);
		try {
			for (Map.Entry<String, String> entry : CREATE_SQL.entrySet()) {
				String tableName = entry.getKey();
				String sql = entry.getValue();
				Log.d(TAG, "onCreate: table=" + tableName);
				db.execSQL(sql);
			}
		} catch (SQLException e) {
			PushLog.inst().log(
					"PushDBHelper.onCreate can not create db error: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
	}
	

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		PushLog.inst().log("PushDBHelper.onUpgrade oldVer=" + oldVersion + ", newVer=" + newVersion);
		int startVer = oldVersion;
		// run onUpgradeXtoY step by step; any failure rebuilds the whole db
		while(startVer < newVersion) {
			// Builds the step name from the pair of versions, for example "onUpgrade12to13".
			String _onUpgradeXtoY = "onUpgrade" + startVer + "to" + (1 + startVer);
			boolean ret = false;
			try {
				// getMethod finds only public methods. A step that is missing or not public throws
				// NoSuchMethodException, which the catch below handles by rebuilding.
				Method upgrade = getClass().getMethod(_onUpgradeXtoY, SQLiteDatabase.class);
				// Every step must return Boolean; any other return type makes this cast throw,
				// which is caught and also leads to a rebuild.
				ret = (Boolean)upgrade.invoke(this, db);
				if(!ret) {
					rebuildDB(db);
					return;
				}
			} catch (Exception e) {
				PushLog.inst().log("PushDBHelper.onUpgrade oldVer=" + oldVersion + ", newVer=" + newVersion + "err="+e.toString());
				rebuildDB(db);
				return;
			}
			startVer ++;
		}
	}
	
	
	/**
	 * 为表push_msg增加msg_body和state列
	 * @param db
	 * @return
	 */
	public boolean onUpgrade1to2(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade1to2");
		try {
			db.execSQL("alter table push_msg add msg_body varchar(4096);");
			db.execSQL("alter table push_msg add state long;");
		} catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade1to2 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 更新表push_info, 增加设备信息
	 * @param db
	 * @return
	 */
	public boolean onUpgrade2to3(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade2to3");
		try {
			if (isTableExist(db, "push_info")) {
				// 老版本，更新表
				if (!checkColumnExist(db, "push_info", "deviceid")) {
					db.execSQL("alter table push_info add deviceid varchar(64);");
				} else {
					PushLog.inst().log("PushDBHelper.onUpgrade2to3 deviceid has deviceid");
				}
				if (!checkColumnExist(db, "push_info", "mac")) {
					db.execSQL("alter table push_info add mac varchar(64);");
				} else {
					PushLog.inst().log("PushDBHelper.onUpgrade2to3 deviceid has mac");
				}
			} else {
				// 新版本，建表
				db.execSQL("create table if not exists push_info(token varchar(256), deviceid varchar(64), mac varchar(64));");
			}
			db.execSQL("create table if not exists push_ctl_info(test integer);");
			db.execSQL("create table if not exists push_jni_watcher(pid integer);");
		} catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade2to3 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 创建表push_start_info
	 * @param db
	 * @return
	 */
	public boolean onUpgrade3to4(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade3to4");
		try {
			db.execSQL("create table if not exists push_start_info(start_time long, times integer);");
		} catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade3to4 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 创建表push_receivers
	 * @param db
	 * @return
	 */
	public boolean onUpgrade4to5(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade4to5");
		try {
			db.execSQL("create table if not exists push_receivers(id integer primary key autoincrement, pkg_name varchar(128), class_name varchar(128));");
		} catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade4to5 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 创建从服务器获取的信息存储表
	 * @param db
	 * @return
	 */
	public boolean onUpgrade5to6(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade5to6");
		try {
			db.execSQL("create table if not exists push_ctl_info_from_server(version integer, stop integer, not_restart integer, no_crash_report integer);");
		} catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade5to6 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	/**
	 * 6to7, 增加一些表，用于存储统计信息
	 * @param db
	 * @return
	 */
	public boolean onUpgrade6to7(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade6to7");
		try {
			db.execSQL(CREATE_SQL.get("push_svc_alive_time_table"));
			db.execSQL(CREATE_SQL.get("push_svc_net_time_table"));
			db.execSQL(CREATE_SQL.get("push_svc_tcp_time_table"));
			db.execSQL(CREATE_SQL.get("app_running_status_table"));
		} catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade6to7 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 增加一个表，用于存储一些key-val pairs
	 * @param db
	 * @return
	 */
	public boolean onUpgrade7to8(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade7to8");
		try {
			db.execSQL(CREATE_SQL.get("str_2_str_table"));
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade7to8 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * flag for msg.
	 * @param db
	 * @return
	 */
	public boolean onUpgrade8to9(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade8to9");
		try {
			db.execSQL("alter table push_msg add msgflag bit;");
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade8to9 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * table push_account_bind_token
	 * @param db
	 * @return
	 */
	public boolean onUpgrade9to10(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade9to10");
		try {
			db.execSQL(CREATE_SQL.get("push_account_bind_token"));
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade9to10 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * multi col.
	 * @param db
	 * @return
	 */
	public boolean onUpgrade10to11(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade10to11");
		try {
			db.execSQL("alter table push_account_info add multi bit;");
			db.execSQL("alter table push_account_info add appver varchar(64);");
			db.execSQL("alter table push_account_info add thirdpartytoken varchar(256);");
			db.execSQL("alter table push_account_info add umengtoken varchar(256);");
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade10to11 can not alert db " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * push statistics
	 * @param db
	 * @return
	 */
	public boolean onUpgrade11to12(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade11to12");
		try {
			db.execSQL(CREATE_SQL.get("push_notification_state_statistics"));
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade11to12 can not create table " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	/**
	 * upgrade12to13
	 * @param db
	 * @return
	 */
	public boolean onUpgrade12to13(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade12to13");
		try {
			db.execSQL(CREATE_SQL.get("push_delaymsg_table"));
			if (!checkColumnExist(db, "push_account_bind_token", "app_ticket")) {
				db.execSQL("alter table push_account_bind_token  add app_ticket varchar(256);");
			}
			if (!checkColumnExist(db, "push_account_bind_token", "app_ticke_type")) {
				db.execSQL("alter table push_account_bind_token  add app_ticke_type integer;");
			}
			db.execSQL(CREATE_SQL.get("push_repetitive_msg"));
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade12to13 can not create table " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Creates the local-push and receive-history tables and adds time_stamp to push_msg. The delay
	 * table check is needed because onUpgrade12to13 built that table from a CREATE_SQL entry that
	 * already includes time_stamp. The push_msg ALTER has no such check.
	 */
	public boolean onUpgrade13to14(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade13to14");
		try {
			db.execSQL(CREATE_SQL.get("push_localpush_table"));
			db.execSQL(CREATE_SQL.get("push_recv_history"));
			db.execSQL("alter table push_msg add time_stamp long;");
			if (!checkColumnExist(db, "push_delaymsg_table", "time_stamp")) {
				db.execSQL("alter table push_delaymsg_table add time_stamp long;");
			}
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade13to14 can not create table " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			PushLog.inst().log("PushDBHelper.onDowngrade oldVer=" + oldVersion + ", newVer=" + newVersion);
		} catch (SQLException e) {
			PushLog.inst().log("can not drop db, error=" + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
	}
	
	/**
	 * An error result of -1 from isTableEmpty counts as not empty here; only a confirmed empty
	 * table gives true.
	 */
	public boolean isEmptyDelayTable() {
		return isTableEmpty("push_delaymsg_table") == 1;
	}

    /**
     * An immutable copy of the single delay-table row. time is stored in msg_time; the row's
     * time_stamp column is written on save but never read back into this object.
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

        /**
         * Fields are final, so a new object is needed to change any value.
         */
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

    /**
     * A locally scheduled push as stored in push_localpush_table. READED and UNREAD are the two
     * values intended for the unread field.
     */
    public static class PushLocalPush {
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
            // Inclusive window from createTime to createTime plus ttl hours, measured in
            // milliseconds. For example, createTime 1,000 and ttl 2 accepts times 1,000 through
            // 7,201,000. The 1000L literal makes the product a long, so large ttl values cannot
            // overflow int arithmetic.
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
         * True only for a non-empty token and both arrays present. savePushDeviceInfo uses a
         * looser test, requiring only a non-null token, so an empty token can be stored but does
         * not count as valid here.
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
     * Clears push_delaymsg_table. It returns false only when the database cannot be opened or the
     * delete throws SQLiteException.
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
     * Returns the first row of the delay table, or null when it is empty or on an SQLException.
     * savePushDelayMsgToDB clears the table before each insert, so there is normally only one row.
     * The method is synchronized on the helper, which orders it against isDuplicateMsg and
     * isRepetitiveMsg but not against the unsynchronized writers.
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
            // An empty table returns null; the finally block still closes the cursor.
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

    /**
     * Keeps at most one delayed message by deleting all rows before inserting. A null message or a
     * null payload clears the table and still returns true, so passing null is also a way to erase
     * the delayed message. Every Throwable becomes false, and none is reported to
     * PushInfoCollector.
     */
    public boolean savePushDelayMsgToDB(PushDelayMsg msg) {
        try {
            PushLog.inst().log("savePushDelayMsggToDB, start=" + msg);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;
            db.delete("push_delaymsg_table", null, null);
            if (msg != null && msg.payload != null) {
                ContentValues value = new ContentValues();
                value.put("pushid", msg.pushid);
                value.put("msgid", msg.msgid);

                value.put("msg_body", msg.payload);
                value.put("msg_time", msg.time);
                value.put("msg_channel", msg.channel);
                value.put("trans_type", msg.transType);
                // The save time in milliseconds is kept alongside the message's own time.
                value.put("time_stamp", System.currentTimeMillis());
                long returned = db.insert("push_delaymsg_table", null, value);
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
     * Appends one received id with the current millisecond time, then trims old entries. Duplicate
     * ids are allowed; getHistroyRevMsgFromDb collapses them with distinct.
     */
    public boolean savePushMsgToHistory(long msgid) {
        try {
            PushLog.inst().log("savePushMsgToHistory, start=" + msgid);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;
            ContentValues value = new ContentValues();
            value.put("msgid", msgid);
            value.put("time_stamp", System.currentTimeMillis());
            long returned = db.insert("push_recv_history", null, value);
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

    /**
     * Returns the distinct ids whose save time falls in the inclusive range [time_stamp_start,
     * time_stamp_end], both in milliseconds. It returns an empty list, never null, when the
     * database is unavailable or the query fails.
     */
    public List<Long> getHistroyRevMsgFromDb(long time_stamp_start, long time_stamp_end) {
        List<Long> result = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) return result;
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
            Log.e("PushDBHelper", "getHistroyRevMsgFromDb: " , e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Removes every local push. Failures are only logged and reported.
     */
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

    /**
     * condition is raw SQL placed after "where" in the query text, so any value in it must already
     * be escaped, as saveLocalPushToDB does with sqlEscapeString. A null condition returns every
     * row. Rows come back newest first by createtime, and the list is empty rather than null on
     * failure.
     */
    public List<PushLocalPush> getLocalPushFromDb(String condition) {
        List<PushLocalPush> result = new ArrayList<PushLocalPush>();
        Cursor cursor = null;
        try {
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

    /**
     * Replaces a stored local push that has the same pushId, then inserts the new one. A null push
     * or null payload is ignored and reported as success. Any Throwable returns false without
     * reporting a database error.
     */
    public boolean saveLocalPushToDB(PushLocalPush localPush) {
        try {
            PushLog.inst().log( "- saveLocalPushToDB, start=" + localPush);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;
            if (localPush != null && localPush.payload != null) {
                String pushId = localPush.pushId;
                // sqlEscapeString quotes the id and doubles its quotes, so the same text works
                // both as the lookup condition and as the delete where clause.
                String where = pushId == null ? "pushid=null" : "pushid=" + DatabaseUtils.sqlEscapeString(pushId);
                List<PushLocalPush> localPushes = getLocalPushFromDb(where);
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

    /**
     * Reads the first row of push_ctl_info. Only a stored value of 1 gives true; no row, any other
     * value, or any error gives false.
     */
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

    /**
     * Keeps push_ctl_info to one row by deleting everything before inserting 1 or 0.
     */
    public boolean saveTestFlagToDB(boolean testFlag) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;

            PushLog.inst().log("PushService saveTestFlagToDB save=" + testFlag);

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

    /**
     * Clears push_info, which removes the token, device id and MAC together, exactly as
     * removePushDeviceInfo does.
     */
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

    /**
     * Reads the first push_info row. It returns null when there is no row or on an SQLException.
     * Missing deviceid or mac columns leave those fields null instead of failing, which covers
     * schemas that have not gained them through onUpgrade2to3.
     */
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
            if (!result.moveToFirst()) return null;

            pi.mToken = result.getString(result.getColumnIndex("token"));
            int deviceIdIndex = result.getColumnIndex("deviceid");
            if (deviceIdIndex != -1) {
                // The columns are declared varchar, but SQLite keeps the byte arrays written by
                // savePushDeviceInfo as blobs, and getBlob returns them unchanged.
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

    /**
     * Clears push_info without reporting success; failures are only logged and reported.
     */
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

    /**
     * Keeps at most one device row by deleting all rows first. When the token, device id or MAC is
     * missing, the table is left empty and true is returned, so a partial object acts as a clear.
     */
    public boolean savePushDeviceInfo(PushDeviceInfo pi) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return false;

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
     * Looks up a message id in push_msg. recordMsg keeps only the newest 500 rows, so ids older
     * than that are no longer detected. Errors return false, which callers treat as "not seen
     * before".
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

	/**
	 * A non-static inner class, so creating one needs a PushDBHelper instance. Its fields mirror
	 * the push_account_info columns.
	 */
	public class PushAccountInfo {
		public int mAppID;
		public String mAccount;
		public byte[] mTicket;
		public boolean mMulti;
		public String mAppver;
		public byte[] mThirdpartyToken;
		public byte[] mUmengToken;
	}

	/**
	 * Stores an incoming message with state 1 and the current millisecond time, then trims
	 * push_msg. For non-third-party messages, a message whose nonzero app key differs from the
	 * manifest's is refused with false and is not stored. A manifest key of 0 turns the check off.
	 * msgThirdparty becomes msgflag, which getUnreportedMsgs uses to leave those rows out.
	 */
	public boolean recordMsg(PushMessage msg, boolean msgThirdparty) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return false;
			}

			if (!msgThirdparty) {
				// check if appkey in push msg is same with the one in androidmanifest.xml
				// ignore the msg if not same
				int manifest_appkey = AppPackageUtil.getAppKey(mcontext);
				if (manifest_appkey != 0) {
					try {
						if ((msg.appKey != manifest_appkey) && (msg.appKey != 0)) {
							PushLog.inst().log("PushDBhelper.recordMsg, msg.appkey is not same with the appkey from androidmanifest.xml");
							return false;
						}
					} catch (NumberFormatException nfe) {
						PushLog.inst().log("PushDBhelper.recordMsg" + nfe.toString());
					}
				}
			}

			ContentValues values = new ContentValues();
			values.put("msg_id", msg.msgID);
			values.put("msg_body", msg.msgBody);
			// Stored states are bit sets. Recording starts at bit 1, and addMsgState and
			// clearMsgState later set or clear bits.
			values.put("state", (long) 1);
			values.put("msgflag", msgThirdparty);
			values.put("time_stamp", System.currentTimeMillis());

			long insertid = db.insert("push_msg", null, values);
			if (insertid < 0) {
				PushLog.inst().log("PushDBHelper.recordMsg failed on saving msgid to db");
				return false;
			}
			PushLog.inst().log("PushDBHelper.recordMsg successfully save msgid to db, msg from thirdparty = " + msgThirdparty);

			// keep only the newest 500 messages
			String sSql = "delete from push_msg where (select count(id) from push_msg) > 500 and id in (select id from push_msg order by id desc limit (select count(id) from push_msg) offset 500)";
			db.execSQL(sSql);
			return true;
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.recordMsg can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
	}

	/**
	 * Writes every push_msg row as "id - msg_id - state" into a single log line. checkMsgValidity
	 * calls it when a duplicate is found.
	 */
	public void printReceivedMsgs() {
		Cursor results = null;
		SQLiteDatabase db = null;
		String results_str = "";
		try {
			db = getWritableDatabase();
			if (db == null) {
				return;
			} else {
				results = db.query("push_msg", null, null, null, null, null, null);
				while (results.moveToNext()) {
					int id_index = results.getColumnIndex("id");
					int msgid_index = results.getColumnIndex("msg_id");
					int state_index = results.getColumnIndex("state");

					String id = results.getString(id_index);
					String msgid = results.getString(msgid_index);
					long state = results.getLong(state_index);

					results_str += id + " - " + msgid + " - " + state + "; ";
				}

				PushLog.inst().log("PushDBHelper.printReceivedMsgs tuple id - msg_id - state: " + results_str);
			}
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.printReceivedMsgs can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
		} finally {
			if (results != null) {
				results.close();
			}
		}
	}

	/**
	 * Reads the first push_account_info row. When the table is empty it returns an object with
	 * default fields (0, null, false) rather than null; null comes only when the database is
	 * unavailable. Placeholder values from savePushAccountInfoToDB are returned as the bytes or
	 * text "null", not as Java null. On an unexpected Throwable the partly filled object is
	 * returned.
	 */
	public PushAccountInfo getPushAccountInfoFromDB() {
		PushAccountInfo accountInfo = null;
		Cursor results = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db == null) {
				return null;
			}
			else {
				accountInfo = new PushAccountInfo();
				results = db.query("push_account_info", null, null, null, null, null, null);
				if (results.moveToFirst()) {
					int appid_index = results.getColumnIndex("appid");
					accountInfo.mAppID = results.getInt(appid_index);

					int account_index = results.getColumnIndex("account");
					accountInfo.mAccount = results.getString(account_index);

					int ticket_index = results.getColumnIndex("ticket");
					accountInfo.mTicket = results.getBlob(ticket_index);
					
					int multi_index = results.getColumnIndex("multi");
					// multi is stored as 1 or 0, and any positive value counts as true.
					accountInfo.mMulti = (results.getInt(multi_index) > 0) ? true : false;
					
					int appver_index = results.getColumnIndex("appver");
					accountInfo.mAppver = results.getString(appver_index);
					
					int thirdparty_token_index = results.getColumnIndex("thirdpartytoken");
					accountInfo.mThirdpartyToken = results.getBlob(thirdparty_token_index);
				
					int umeng_token_index = results.getColumnIndex("umengtoken");
					accountInfo.mUmengToken = results.getBlob(umeng_token_index);
				}
			}
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.getPushAccountInfoFromDB can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
		} catch (Throwable ignored) {
			// any other failure is swallowed; whatever was read so far is returned
		} finally {
			if (results != null) {
				results.close();
			}
		}

		return accountInfo;
	}

	/**
	 * Keeps at most one account row by deleting all rows first. A request without an account or
	 * ticket only clears the table and returns true. Absent app version or tokens are stored as
	 * the text "null" or its bytes rather than SQL NULL, and getPushAccountInfoFromDB returns
	 * those placeholders as they are. A null request throws NullPointerException, which the
	 * SQLiteException catch does not handle.
	 */
	public boolean savePushAccountInfoToDB(RegPushAppV2Req regPushAppReq) {
		boolean ret = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (db == null) {
				return ret;
			}
			db.delete("push_account_info", null, null);

			if (regPushAppReq.mAccount == null || regPushAppReq.mTicket == null) {
				// if there is no account info should be save, we return immediately
				return true;
			}

			ContentValues values = new ContentValues();
			values.put("appid", regPushAppReq.mAppID);
			values.put("account", regPushAppReq.mAccount);
			if (regPushAppReq.mTicket == null) {
				values.put("ticket", "null".getBytes());
			} else {
				values.put("ticket", regPushAppReq.mTicket);
			}
			values.put("multi", regPushAppReq.mMulti);
			if (regPushAppReq.mAppVer == null) {
				values.put("appver", "null");
			} else {
				values.put("appver", regPushAppReq.mAppVer);
			}
			if (regPushAppReq.mToken == null) {
				values.put("thirdpartytoken", "null".getBytes());
			} else {
				values.put("thirdpartytoken", regPushAppReq.mToken);
			}
			if (regPushAppReq.mThirdTokenForNonSys == null) {
				values.put("umengtoken", "null".getBytes());
			} else {
				values.put("umengtoken", regPushAppReq.mThirdTokenForNonSys);
			}

			long insertid = db.insert("push_account_info", null, values);
			if (insertid < 0) {
				PushLog.inst().log("PushDBHelper.savePushAccountInfoToDB failed on saving to db");
				ret = false;
			} else {
				PushLog.inst().log("PushDBHelper.savePushAccountInfoToDB successfully save to db, thirdpartytoken = " 
						+ ((regPushAppReq.mToken == null) ? "null" : (new String(regPushAppReq.mToken))) 
						+ ", umengtoken = " + ((regPushAppReq.mThirdTokenForNonSys == null) ? "null" : (new String(regPushAppReq.mThirdTokenForNonSys))));
				ret = true;
			}
		} catch (SQLiteException except) {
			PushLog.inst().log("PushDBHelper.savePushAccountInfoToDB can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
			ret = false;
		}

		return ret;
	}

	/**
	 * Clears push_account_info. It returns true once the delete has run, whether or not a row
	 * existed.
	 */
	public boolean removePushAccountInfoFromDB() {
		boolean ret = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();

			if (db == null) {
				PushLog.inst().log("PushDBHelper.removePushAccountInfoFromDB can not get db");

				return false;
			} else {
				db.delete("push_account_info", null, null);
				ret = true;
				PushLog.inst().log("PushDBHelper.removePushAccountInfoFromDB delete finished");
			}
		} catch (SQLiteException except) {
			PushLog.inst().log("PushDBHelper.removePushAccountInfoFromDB can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
			ret = false;
		}

		return ret;
	}

	/**
	 * A message is valid only if its id is not already in push_msg. A duplicate also dumps the
	 * stored messages to the log.
	 */
	public boolean checkMsgValidity(long msgid) {
		if (isReduplicateMsg(msgid)) {
			printReceivedMsgs();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets bits in the stored state. For example, a stored 1 with state 4 becomes 5. The new value
	 * is computed from the first matching row and written to every row with that msg_id. An
	 * unknown id changes nothing.
	 */
	public void addMsgState(long msgid, long state) {
		SQLiteDatabase db = null;
		Cursor results = null;

		try {
			db = getWritableDatabase();

			if (db == null) {
				return;
			} else {
				String selection = "msg_id=" + msgid;

				results = db.query("push_msg", null, selection, null, null, null, null);
				if (results.moveToNext()) {
					int state_index = results.getColumnIndex("state");
					long db_state = results.getLong(state_index);
					db_state |= state;

					ContentValues values = new ContentValues();
					values.put("state", db_state);
					PushLog.inst().log("PushDBHelper.addMsgState, msgid=" + msgid + " updating state to " + values.getAsLong("state"));
					db.update("push_msg", values, selection, null);
				}
			}
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.addMsgState can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
		} finally {
			if (results != null) {
				results.close();
			}
		}
	}

	/**
	 * Clears bits in the stored state. For example, a stored 5 with state 4 becomes 1. A stored 0
	 * returns at once without writing, and the finally block still closes the cursor. An unknown
	 * id changes nothing.
	 */
	public void clearMsgState(long msgid, long state) {
		SQLiteDatabase db = null;
		Cursor results = null;

		try {
			db = getWritableDatabase();

			if (db == null) {
				return;
			} else {
				String selection = "msg_id=" + msgid;

				results = db.query("push_msg", null, selection, null, null, null, null);
				if (results.moveToNext()) {
					PushLog.inst().log("PushDBHelper.clearMsgState found msg with msgid = " + msgid);
					int state_index = results.getColumnIndex("state");
					long db_state = results.getLong(state_index);

					if (db_state == 0) {
						return;
					}

					db_state = db_state & ~state;

					ContentValues values = new ContentValues();
					values.put("state", db_state);
					PushLog.inst().log("PushDBHelper.clearMsgState updating state to " + values.getAsLong("state"));

					db.update("push_msg", values, selection, null);
				}
			}
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.clearMsgState can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
		} finally {
			if (results != null) {
				results.close();
			}
		}
	}

	/**
	 * Maps msg_id to state for every message with a nonzero state, skipping rows whose msgflag is
	 * 1. When two rows share an id, the later row read wins. It returns null only when the
	 * database is unavailable; after an SQLException it returns whatever was collected so far.
	 */
	public Map<Long, Long> getUnreportedMsgs() {
		Map<Long, Long> map = new HashMap<Long, Long>();
		SQLiteDatabase db = null;
		Cursor results = null;

		try {
			db = getWritableDatabase();

			if (db == null) {
				return null;
			} else {
				String selecttion = "state<>0";

				results = db.query("push_msg", null, selecttion, null, null, null, null);
				while (results.moveToNext()) {
					int flag_index = results.getColumnIndex("msgflag");
					long flag = results.getLong(flag_index);
					if (flag == 1) {
						// 0:user pollmsg, 1:third pollmsg
						continue;
					}

					int msgid_index = results.getColumnIndex("msg_id");
					int state_index = results.getColumnIndex("state");
					long msgid = results.getLong(msgid_index);
					long state = results.getLong(state_index);

					map.put(msgid, state);
				}
			}
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.getUnreportedMsgs can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
		} finally {
			if (results != null) {
				results.close();
			}
		}

		return map;
	}
	
	/**
	 * Keeps push_start_info to one row by deleting all rows before inserting the new time and
	 * count.
	 */
	public boolean setStartTimeInfo(long startTime, int times) {
		boolean ret = false;
		
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (db == null) {
				return ret;
			}
			
			PushLog.inst().log("PushService setStartTimeInfo startTime=" + startTime + ", times=" + times);
			db.delete("push_start_info", null, null);
			
			ContentValues values = new ContentValues();			 
			values.put("start_time", startTime);
			values.put("times", times);
			
			long insertid = db.insert("push_start_info", null, values);
			if (insertid < 0) {
				PushLog.inst().log("PushDBHelper.setStartTimeInfo failed on saving to db");
				ret = false;
			} else {
				PushLog.inst().log("PushDBHelper.setStartTimeInfo successfully save to db");
				ret = true;
			}
		} catch (SQLiteException except) {
			PushLog.inst().log("PushDBHelper.setStartTimeInfo can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Returns the stored start count, or -1 when there is no row or the read fails.
	 */
	public int getStartTimes() {
		int times = -1;
		SQLiteDatabase db = null;
		Cursor results = null;
		try {
			db = getReadableDatabase();
			if (db == null) {
				return times;
			}
			else {
				results = db.query("push_start_info", null, null, null, null, null, null);
				if (results.moveToFirst()) {
					times = results.getInt(results.getColumnIndex("times"));
				}
			}
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.getLastStartTime can not open db for readable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
			times = -1;
		} finally {
			if (results != null) {
				results.close();
			}
		}

		return times;
	}
	
	/**
	 * Returns the stored start time, or -1 when there is no row or the read fails.
	 */
	public long getLastStartTime() {
		long startTime = -1;
		SQLiteDatabase db = null;
		Cursor results = null;
		try {
			db = getReadableDatabase();
			if (db == null) {
				return startTime;
			}
			else {
				results = db.query("push_start_info", null, null, null, null, null, null);
				if (results.moveToFirst()) {
					startTime = results.getLong(results.getColumnIndex("start_time"));
				}
			}
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.getStartTimes can not open db for readable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
			startTime = -1;
		} finally {
			if (results != null) {
				results.close();
			}
		}

		return startTime;
	}
	
	/**
	 * Removes the start record, so later reads of the count and time return -1.
	 */
	public void clearStartTimeInfo() {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (db == null) {
				return;
			}
			
			PushLog.inst().log("PushService.clearStartTimeInfo");
			db.delete("push_start_info", null, null);
		} catch (SQLiteException except) {
			PushLog.inst().log("PushDBHelper.setStartTimeInfo can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
	}

    /**
     * Adds a receiver only when the same package and class pair is not already stored, so repeated
     * calls keep one row per pair. An insert failure is only logged.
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
            db.delete("push_receivers", null, null);
        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.clearAllReceivers can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }

    }

    /**
     * Builds a ComponentName for each stored receiver. It returns null rather than an empty list
     * when none are stored or the database is unavailable. After an SQLException it returns the
     * receivers read so far, or null if there were none.
     */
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
        return (receivers != null && receivers.size() > 0)
                ? receivers
                : null;
    }

    /**
     * A plain holder for server control flags. Both constructors set every field, so the
     * initializers on the field lines do not change the result.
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
        return true;
    }

    /**
     * 保存一次PushSvc运行时间段
     * @param start 本次PushSvc运行的开始时间
     * @param end 本次PushSvc运行的结束时间
     */
    public void addPushSvcRunningTime(long start, long end) {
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
        // Passes on the three-way result of isTableEmpty: 1 empty, 0 has rows, -1 error.
        return isTableEmpty("push_svc_alive_time_table");
    }

    /**
     * 把最后一条记录的end值更新掉
     * @param end PushSvc的end时间
     */
    public void updatePushSvcRunningTime(long end) {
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
        // A limit of -1 turns off the start filter in getPushSvcRunningTimeBefore, so every
        // interval is returned.
        return getPushSvcRunningTimeBefore(-1);
    }

    /**
     * Returns the intervals as a TreeMap from start to end, ordered by start. A positive maxStart
     * keeps only starts strictly below it; zero or negative keeps all. Rows that share a start
     * collapse into one entry, and the last one read wins. It returns null when the database is
     * unavailable or the query fails.
     */
    public Map<Long, Long> getPushSvcRunningTimeBefore(long maxStart) {
        SQLiteDatabase db;
        Cursor cursor = null;
        Map<Long, Long> runningTime = null;
        try {
            db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            runningTime = new TreeMap<Long, Long>();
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
            runningTime = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return runningTime;
    }

    /**
     * Reports whether any row lies outside 0..Integer.MAX_VALUE, stopping at the first such row.
     * Read errors give false. clearDirtyData uses this to decide on a rebuild.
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
     * Deletes intervals that start before the smaller of the given start and the newest row's
     * start, so the newest row always survives. Example: newest start 5,000 and start 8,000 delete
     * rows below 5,000. An empty table leaves the bound at 0, which deletes nothing when start is
     * at least 0.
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
        // A negative revise is allowed, moving intervals earlier; an upper bound applies only to
        // the positive side.
        if (correctStart > Integer.MAX_VALUE || revise > Integer.MAX_VALUE || correctStart < 0) {
            return;
        }

        PushLog.inst().log("PushDBHelper.revisePushSvcRunningTime svcStart=" + correctStart + ", timeDifference=" + revise);
        // A zero start or zero shift leaves the table unchanged. The zero-start case reaches this
        // test only because the range check above lets 0 through.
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
            if (arrayIds != null && arrayIds.size() > 0) {
                // Example: rows with the matching start have ids [3, 7, 8, 9]. The walk back from
                // 9 stops at the gap between 3 and 7, so minId is 7. Every row with id 7 or more,
                // including later rows whose start differs, is then shifted by revise.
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
                    // Column indexes below come from the first cursor. Both queries select every
                    // column of the same table, so the indexes match; changing either column list
                    // would break that.
                    cursor2 = db.rawQuery("select * from push_svc_alive_time_table where id>=" + minId + ";", null);
                    while (cursor2.moveToNext()) {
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

    /**
     * 添加一条网络状态到时间表
     */
    public void addNetworkStatusToTimeTable(int type, long start, long end){
        // 2147483647L equals Integer.MAX_VALUE, the same bound dirtyDataInNetStatusTimeTable
        // enforces, so rejected rows never reach the table.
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

    /**
     * Passes on isTableEmpty's result: 1 empty, 0 has rows, -1 error.
     */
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
        // Negative svcStart values pass this check but are stopped by the svcStart <= 0 test
        // below. A negative timeDifference is allowed.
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
                // Every row from the chosen id onward is shifted, not only those whose start
                // matched. Example: ids [4, 5, 9] with a shift of -30 give a run start of 9, and
                // rows 9 and later each move 30 earlier.
                c2 = db.rawQuery("select * from push_svc_net_time_table"
                        +" where id>="+id+";", null);
                while(c2.moveToNext()){
                    // Indexes come from cursor c; both queries select * from
                    // push_svc_net_time_table, so the column positions are the same.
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
     * Returns the type of the newest network row, or -1 when the table is empty, the column is
     * missing or the read fails.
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
     * Stores tcp_connected as 1 or 0. Times outside 0..2147483647 are refused before the database
     * is opened, matching dirtyDataInTcpStatusTimeTable.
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

    /**
     * Passes on isTableEmpty's result: 1 empty, 0 has rows, -1 error.
     */
    public int isTcpStatusTableEmpty(){
        return isTableEmpty("push_svc_tcp_time_table");
    }

	/**
	 * Moves the end of the newest TCP row, found by the highest id. Nothing is written when the
	 * table is empty or the id is not positive.
	 */
	public void updateTcpStatusToTimetable(long end) {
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
	 * One TCP timetable row, with the stored 1 or 0 turned into a boolean.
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
	 * Returns every TCP row in the order SQLite returns them. It returns null when the database is
	 * unavailable or the query fails.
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
				// Only a stored 1 counts as connected; any other value reads as false.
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
	 * True at the first row outside 0..Integer.MAX_VALUE; a read error leaves it false.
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
	 * Deletes rows whose start is below the smaller of the given start and the newest row's start,
	 * so the newest interval is always kept. An empty table leaves maxStart at 0.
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
	 * Shifts every row from the first id of the last consecutive run of ids whose start equals
	 * svcStart. Example: matching ids [2, 6, 7] give 6, and rows 6 onward move by timeDifference.
	 * A zero shift or a non-positive svcStart does nothing.
	 */
	public void reviseTcpStatusTimeTable(long svcStart, long timeDifference) {
		if(svcStart > Integer.MAX_VALUE || timeDifference > Integer.MAX_VALUE || svcStart < 0) {
			return;
		}
		PushLog.inst().log("PushDBHelper.reviseTcpStatusTimeTable svcStart=" + svcStart + ", timeDifference=" + timeDifference);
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
					c = db.rawQuery("select * from push_svc_tcp_time_table where id>=" + ok + ";", null);
					while (c.moveToNext()) {
						// Indexes are read from the first cursor; both queries select * from
						// push_svc_tcp_time_table, so the positions match.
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
	 * Returns the newest row's stored tcp_connected value, 1 or 0, or -1 when the table is empty
	 * or the read fails.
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
		// Times outside 0..Integer.MAX_VALUE are refused before the database is opened, matching
		// dirtyDataInAppRunningStatusTimeTable.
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
			if(rowId < 0) {
				PushLog.inst().log("PushDBHelper.addAppRunningStatusToTimeTable failed on saving to db");
			}
		}
		catch (SQLException e) {
			PushLog.inst().log("PushDBHelper.addAppRunningStatusToTimeTable can not open db for writeable: " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
		}
	}
	
	/**
	 * Passes on isTableEmpty's result: 1 empty, 0 has rows, -1 error.
	 */
	public int isAppRunningStatusTableEmpty() {
		return isTableEmpty("app_running_status_table");
	}
	
	/**
	 * Moves the end of the newest app-status row, found by the highest id. An empty table only
	 * logs.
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
	
    /**
     * One app-status timetable row; mType holds the table's status column.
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
     * One app network-access row: a status and a single time, with no end.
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
     * Returns every app-status row, or null when the database is unavailable or the query fails.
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
                state.mType = cursor.getInt(cursor.getColumnIndex("status"));
                state.mStart = cursor.getLong(cursor.getColumnIndex("start"));
                state.mEnd = cursor.getLong(cursor.getColumnIndex("end"));
                result.add(state);
            }
            // The cursor is closed and set to null here so the finally block does not close it a
            // second time.
            if (cursor != null) {
                cursor.close();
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
     * Stops at the first row with a start or end outside 0..0x7fffffff (Integer.MAX_VALUE); the
     * finally block still closes the cursor on that early return. Errors give false.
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
            // Example: newest start 300 and start 500 delete rows with start below 300. An empty
            // table leaves last at 0, so nothing is deleted when start is at least 0.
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
        // Unlike the TCP and network variants, this method applies no upper bound to its arguments
        // before this check.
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
            // Example: ids [1, 4, 5, 6] walk back from 6 through 5 to 4 and stop at the gap before
            // 1, so the update starts at id 4.
            id = ids.get(ids.size() - 1);
            for (int i = ids.size() - 1; i > 0; --i) {
                if (ids.get(i - 1) != ids.get(i) - 1) {
                    break;
                }
                id = ids.get(i - 1);
            }
            PushLog.inst().log("PushDBHelper.reviseAppRunningStatus has " + ids.size() + " ids: " + ids.toString());
            PushLog.inst().log("PushDBHelper.reviseAppRunningStatus use id=" + id);

            if (id != -1) {
                cursor2 = db.rawQuery("select * from app_running_status_table where id>=" + id + ";", null);
            } else {
                return;
            }

            while (cursor2.moveToNext()) {
                // Indexes come from cursor1; both queries select * from app_running_status_table,
                // so the positions match.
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

    /**
     * Only time is range-checked, against 0..0x7fffffff, matching dirtyDataInAppNetworkAccess;
     * status is stored as given.
     */
    public void addAppNetworkAccess(int status, long time) {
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
     * Returns every network-access row, or null when the database is unavailable or the query
     * fails.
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
     * True at the first time outside 0..0x7fffffff; errors give false. The finally block closes
     * the cursor on the early return.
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

    /**
     * Unlike the other clear methods, this one deletes every row with time strictly below the
     * given value, without keeping the newest row.
     */
    public void clearAppNetAccessBeforeStart(long time) {
        PushLog.inst().log("PushDBHelper.clearAppNetAccessBeforeStart time=" + time);
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return;
            }

            db.execSQL("delete from app_net_access_table where time<" + time);

        } catch (android.database.SQLException e)  {
            PushLog.inst().log("PushDBHelper.clearAppNetAccessBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }
    
    // Represents rows in push_cmd_time_table
    public static class PushCmdTime {

        public String mCmd;
        public long mCmdKey;
        public long mTime;
        
        public PushCmdTime() {}
        
        public PushCmdTime(String cmd, long cmdType, long time) {
            mCmd = cmd;
            mCmdKey = cmdType;
            mTime = time;
        }
    }

    /**
     * Finds rows whose time equals svcStart and takes the first id of the last consecutive run of
     * those ids. It then adds timeDif to the time of that row and every later one. No matching
     * rows leaves useId at -1, and nothing is updated.
     */
    public void reviseAppNetAccess(long svcStart, long timeDif) {
        PushLog.inst().log("PushDBHelper.reviseAppNetAccess svcStart=" + svcStart + ", timeDifference=" + timeDif);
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
                strQuery = "select * from app_net_access_table where id>=" + useId + ";";
                cursor = db.rawQuery(strQuery, null);
                while (cursor.moveToNext()) {
                    // Column indexes come from the first cursor, which selects every column of the
                    // same table, so the positions match.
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
     * Drops and recreates all five statistics timetables, discarding every row in them even when
     * only one held bad data. There is no try block here, so an SQL error escapes to the caller of
     * clearDirtyData.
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
        // The checks stop at the first dirty table because || short-circuits, and one hit is
        // enough to rebuild all five.
        if(dirtyDataInAppNetworkAccess() || dirtyDataInAppRunningStatusTimeTable() || dirtyDataInNetStatusTimeTable() ||
           dirtyDataInPushSvcRunningTime() || dirtyDataInTcpStatusTimeTable()) {
            rebuildStateCollectionData();
        }
    }
    
    /**
     * Updates the stored key and time for a command, or inserts a row when the command is new; cmd
     * is the primary key. The command text is bound as a parameter, and the two longs are written
     * into the SQL text.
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
     * Returns the stored key and time for a command, or null when cmd is null, the command is not
     * stored, a column is missing, or the read fails.
     */
    public PushCmdTime getCmdTime(String cmd) {
        if(cmd == null) {
            return null;
        }
        
        SQLiteDatabase db = null;
        Cursor result = null;
        PushCmdTime time = null;
        
        try {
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
     * Reports whether any row has this key. A read error gives false, so addOrUpdateStrKey2StrVal
     * then takes the insert path.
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
    
    /**
     * An existing key is only logged and the insert still runs. key_str has no unique constraint,
     * so the table can then hold two rows for the key, and getStrVal returns the first one SQLite
     * yields.
     */
    public void addStrKey2StrVal(String strKey, String val) {
        if (null == strKey || null == val) {
            PushLog.inst().log("PushDBHelper.addStrKey2StrVal invalid args, key=" + strKey + ", value=" + val);
            return;
        }
        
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
    
    /**
     * A missing key is only logged; the query then finds no row and nothing is written. An
     * existing key has val_str replaced in every row with that key.
     */
    public void updateStrKey2StrVal(String strKey, String val) {
        if (null == strKey || null == val) {
            PushLog.inst().log("PushDBHelper.updateStrKey2StrVal invalid args, key=" + strKey + ", value=" + val);
            return;
        }
        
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
     * Returns val_str from the first row with this key, or null when the key is null, missing, or
     * the read fails.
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

    /**
     * Keeps one bound account by deleting all rows before inserting. A null account clears the
     * table and returns true.
     */
    public boolean savePushAccountToPersistence(TicketInfo account) {
        
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                PushLog.inst().log("PushDBHelper.savePushAccountToPersistence, db is null.");
                return false;
            }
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
     * Returns the account from the first row of push_account_bind_token, or null when the table is
     * empty or the read fails.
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


    /**
     * Reads columns by position, which depends on the CREATE_SQL order account, app_ticket,
     * app_ticke_type. The arguments are passed in the order account, type, ticket. It returns null
     * when the table is empty or on an SQLException.
     */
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
            if (cursor.moveToFirst()) {
                // Position 0 is account, 2 is app_ticke_type and 1 is app_ticket.
                TicketInfo ticket_info = new TicketInfo(cursor.getString(0), cursor.getInt(2), cursor.getString(1));;
                PushLog.inst().log("PushDBHelper.getTicket, when the thirdparty token come, call appBind again, ticketInfo = " + ticket_info);
                return ticket_info;

            } else {
                PushLog.inst().log("PushDBHelper.getTicket, db has no account.");
                return null;
            }

        } catch (SQLException e) {
            PushLog.inst().log("PushDBHelper.can not open db for readable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the rows bound to this account. It returns true whenever the delete runs, even if no
     * row matched.
     */
    public boolean removeAccountFromDB(String account) {
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.removeAccountFromDB, db is null.");
                return false;
            }

            writableDB.delete("push_account_bind_token", "account = ?", new String[]{account});
            PushLog.inst().log("PushDBHelper.removeAccountFromDB, remove the account, account = " + account);
            return true;

        } catch (SQLiteException e) {
            PushLog.inst().log("PushDBHelper.removeAccountFromDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }

    /**
     * True when at least one row holds this account; errors give false.
     */
    public boolean isContainAccountInDB(String account) {
        PushLog.inst().log("PushDBHelper.isContainAccountInDB, check account = " + account);
        Cursor cursor = null;
        try {
            SQLiteDatabase readableDB = getReadableDatabase();
            if (readableDB == null) {
                PushLog.inst().log("PushDBHelper.isContainAccountInDB, db is null account.");
                return false;
            }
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
     * Turns the channel name into its short code and stores one state row. An unknown channel
     * returns false with nothing stored. After the insert and trim, the message id is also added
     * to push_recv_history through savePushMsgToHistory, whose result is ignored.
     */
    public boolean recordNotification(String pushChannel, long msgStatus, long pushid, long msgid) {
        PushLog.inst().log("PushDBHelper.recordNotification, pushchannel "+pushChannel+", state:"+msgStatus);
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.recordNotification, db is null");
            }
            short channel = getShortValueFromStr(pushChannel);
            // -1 is the code for an unrecognised channel name.
            if(channel == (short)-1)return false;
            ContentValues values = new ContentValues();
            values.put("pushchannel", channel);
            values.put("state", msgStatus);
            values.put("pushid", pushid);
            values.put("msgid", msgid);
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
     * Compares the name exactly and case-sensitively against a fixed list and returns that entry's
     * code. Any other name returns -1. A null name throws NullPointerException from equals.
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
            cursor = writableDB.query("push_notification_state_statistics", null, "state<>0", null, null, null, null);
            while (cursor.moveToNext()) {
                // The test runs before the increment, so rows are added while the count is 0
                // through 100, giving at most 101 entries.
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

    /**
     * Deletes every notification row matching both the id and the exact state value. A row with
     * the same id but another state stays and is reported again by getUnreportedMsgStaInfos.
     */
    public void clearMsgStateInfos(long msgid, long msgState) {
        PushLog.inst().log("PushDBHelper.clearMsgStateInfos, msgid : " + msgid);
        Cursor cursor = null;
        try {
            SQLiteDatabase writableDB = getWritableDatabase();
            if (writableDB == null) {
                PushLog.inst().log("PushDBHelper.clearMsgStateInfos, db is null");
                return;
            }
            cursor = writableDB.query("push_notification_state_statistics", null, "msgid = " + msgid + " and state = " + msgState, null, null, null, null);
            if (cursor.moveToNext()) {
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
     * A plain start and end pair, set through the constructor or directly.
     */
    public static class PushRunningTime {
        public long mStart;
        public long mEnd;

        public PushRunningTime() {}

        public PushRunningTime(long start, long end) {
            mStart = start;
            mEnd = end;
        }
    }
}
