package com.yy.pushsvc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于创建push消息管理的数据库
 */
public class PushDBHelper extends SQLiteOpenHelper {
	/**
	 * The file name and this version are passed to SQLiteOpenHelper. Raising the version makes the
	 * framework call onUpgrade, which needs a public method onUpgrade{old}to{old+1} for every step
	 * up to the new value.
	 */
	private static final String TAG = "PushDBHelper";
	private static PushDBHelper mHelper = null;
	private static String mDBName = "com.yy.pushsvc.db";
	private static int mDBVer = 14;
	
	/**
	 * Keys are the same table names as in CREATE_SQL. HashMap iteration order is unspecified, so
	 * drops and creates must not depend on each other's order.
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
	 * These statements are the current (version 14) schema, and several upgrade steps run these
	 * same entries. Changing one also changes what those earlier steps create. None use "if not
	 * exists", so running one against a table that already exists throws.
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
	Context mcontext = null;
	
	
	private PushDBHelper(Context context) {
		super(context, mDBName, null, mDBVer);
		mcontext = context;
	}


	/**
	 * Only the first context is kept. Later calls return the same helper and ignore their
	 * argument.
	 */
	public static PushDBHelper getInstance(Context ctx) {
		if (mHelper == null) {
			mHelper = new PushDBHelper(ctx);
		}
		return mHelper;
	}

	
	/**
	 * A limit of "0" returns no rows but still gives the column names, so the check reads the
	 * schema without loading data. Any error counts as "column absent".
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {    
	    Cursor cursor  = null;   
	    boolean result = false;
	    try {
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
	 * A null name returns false. The trimmed name is bound as a parameter and matched against
	 * sqlite_master. Errors are logged and give false.
	 */
	public boolean isTableExist(SQLiteDatabase db, String tableName) {
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		boolean result = false;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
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
	 * Returns 1 if empty, 0 if it has rows, and -1 if unknown (null name, no database, missing
	 * count column, or SQLException). Other exception types are not caught here.
	 */
	private int isTableEmpty(String tableName) {
		if (tableName == null) {
			return -1;
		}
		
		// SQLite cannot bind a table name as a ? parameter, so it is concatenated. The only caller
		// passes a fixed name.
		String sql = "SELECT count(*) FROM " + tableName;
		Cursor c = null;
		int result = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) return result;
			c = db.rawQuery(sql, null);
			
			// A missing cursor or missing row is treated as empty (1), not unknown.
			if (c == null || !c.moveToNext()) {
				PushLog.inst().log("PushDBHelper.isTableEmpty is empty");
				result = 1;
			} else {
				// The result column is labelled with the expression text, so "count(*)" is looked
				// up by that exact name.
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
	 * Only tables that exist are dropped, so a partly built database can be cleared. The try wraps
	 * the whole loop, so the first failing drop skips the remaining tables.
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
		// Creation below uses plain "create table", so a table whose drop did not happen makes its
		// create throw. That ends the loop and leaves later tables missing.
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
		PushThreadPool.getPool().execute(new Runnable() {
			@Override
			public void run() {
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
		});
	}
	

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		PushLog.inst().log("PushDBHelper.onUpgrade oldVer=" + oldVersion + ", newVer=" + newVersion);
		// Runs on PushThreadPool, so the steps finish after onUpgrade has returned.
		PushThreadPool.getPool().execute(new Runnable() {
			@Override
			public void run() {
				int startVer = oldVersion;
				// run onUpgradeXtoY step by step; any failure rebuilds the whole db
				while(startVer < newVersion) {
					// For example, startVer 12 gives "onUpgrade12to13". Moving from 11 to 14 runs
					// 11to12, 12to13 and 13to14 in that order.
					String _onUpgradeXtoY = "onUpgrade" + startVer + "to" + (1 + startVer);
					boolean ret = false;
					try {
						// getMethod only finds public methods. A step that is missing or not
						// public throws NoSuchMethodException, which ends in a full rebuild.
						Method upgrade = PushDBHelper.this.getClass().getMethod(_onUpgradeXtoY, SQLiteDatabase.class);
						// The cast requires each step to return boolean. A false return drops
						// every table, so all stored data is lost, and no later step runs.
						ret = (Boolean)upgrade.invoke(PushDBHelper.this, db);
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
		});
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
			// Older databases may lack push_info entirely, so it is either altered or created.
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
			// "if not exists" lets this step run whether or not these tables were already there.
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
			// These creates have no "if not exists". If any of these tables already exists the
			// step returns false, and onUpgrade rebuilds the whole database.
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
			// "alter table ... add" fails if push_msg already has msgflag, which makes this step
			// return false and triggers a rebuild.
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
			// The four columns are added one statement at a time. A failure after the first leaves
			// earlier columns added, and the false return then rebuilds everything.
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
			// The delay table is created from CREATE_SQL, so it gets that entry's current columns.
			db.execSQL(CREATE_SQL.get("push_delaymsg_table"));
			db.execSQL("alter table push_account_bind_token  add app_ticket varchar(256);");
			db.execSQL("alter table push_account_bind_token  add app_ticke_type integer;");
			db.execSQL(CREATE_SQL.get("push_repetitive_msg"));
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade12to13 can not create table " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	public boolean onUpgrade13to14(SQLiteDatabase db) {
		PushLog.inst().log("PushDBHelper.onUpgrade13to14");
		try {
			db.execSQL(CREATE_SQL.get("push_localpush_table"));
			db.execSQL(CREATE_SQL.get("push_recv_history"));
			// Adds time_stamp to rows that already exist. It stays null for them until written.
			db.execSQL("alter table push_msg add time_stamp long;");
			db.execSQL("alter table push_delaymsg_table add time_stamp long;");
		} catch(SQLException e) {
			PushLog.inst().log("PushDBHelper.onUpgrade13to14 can not create table " + e.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Overriding this replaces the framework default, which throws on a version decrease. Here a
	 * downgrade only logs and keeps the existing tables.
	 */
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
	 * Only a definite 1 counts as empty. The unknown result (-1) is treated as not empty.
	 */
	public boolean isEmptyDelayTable() {
		return isTableEmpty("push_delaymsg_table") == 1;
	}
}
