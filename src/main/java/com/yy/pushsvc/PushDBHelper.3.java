package com.yy.pushsvc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import java.util.HashMap;
import java.util.Map;

public class PushDBHelper extends SQLiteOpenHelper {
	Context mcontext = null;

	/**
	 * A non-static inner class, so each instance is tied to a PushDBHelper.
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
				// A manifest key of 0 turns the check off; a message carrying appKey 0 is also
				// accepted whatever the manifest says.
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
			// A new row starts with state 1. addMsgState ORs bits in, clearMsgState clears them,
			// and only rows with a nonzero state are returned by getUnreportedMsgs.
			values.put("state", (long) 1);
			// The boolean is stored as 1 or 0, and getUnreportedMsgs skips rows where this is 1.
			values.put("msgflag", msgThirdparty);
			values.put("time_stamp", System.currentTimeMillis());

			// insert returns -1 on failure, and the message is then not counted as recorded.
			long insertid = db.insert("push_msg", null, values);
			if (insertid < 0) {
				PushLog.inst().log("PushDBHelper.recordMsg failed on saving msgid to db");
				return false;
			}
			PushLog.inst().log("PushDBHelper.recordMsg successfully save msgid to db, msg from thirdparty = " + msgThirdparty);

			// keep only the newest 500 messages
			String sSql = "delete from push_msg where (select count(id) from push_msg) > 500 and id in (select id from push_msg order by id desc limit (select count(id) from push_msg) offset 500)";
			// Runs after every successful insert, so push_msg never holds more than 500 rows. With
			// 503 rows, offset 500 skips the 500 highest ids and deletes the 3 lowest; at 500 or
			// fewer rows the count guard matches nothing.
			db.execSQL(sSql);
			return true;
		} catch (SQLException except) {
			PushLog.inst().log("PushDBHelper.recordMsg can not open db for writeable: " + except.toString());
			PushInfoCollector.instance().dbErrorHappened();
			return false;
		}
	}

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

	public PushAccountInfo getPushAccountInfoFromDB() {
		PushAccountInfo accountInfo = null;
		Cursor results = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db == null) {
				return null;
			}
			else {
				// The object is created before the query, so an empty table gives a non-null
				// result with mAppID 0, mMulti false and null arrays. Null is returned only when
				// no database is available.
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
					// Any positive stored value counts as true.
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

	public boolean savePushAccountInfoToDB(RegPushAppV2Req regPushAppReq) {
		boolean ret = false;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (db == null) {
				return ret;
			}
			// Existing rows are deleted before the insert, so the table holds at most one row,
			// which is what getPushAccountInfoFromDB reads.
			db.delete("push_account_info", null, null);

			// Returning here leaves the table empty and still reports success.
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
			// Null fields are stored as the text or bytes of "null", not as SQL NULL. A null
			// mToken, for example, is read back as the 4 bytes of "null", never as null.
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

	public boolean checkMsgValidity(long msgid) {
		// A repeated msgid is rejected, and the stored messages are logged for inspection.
		if (isReduplicateMsg(msgid)) {
			printReceivedMsgs();
			return false;
		} else {
			return true;
		}
	}

	public void addMsgState(long msgid, long state) {
		SQLiteDatabase db = null;
		Cursor results = null;

		try {
			db = getWritableDatabase();

			if (db == null) {
				return;
			} else {
				// msgid is a long, so the selection holds only digits and an optional minus sign.
				// Only the first matching row's state is read, but the update applies to every row
				// with this msg_id.
				String selection = "msg_id=" + msgid;

				results = db.query("push_msg", null, selection, null, null, null, null);
				// On a fresh cursor this moves to the first matching row, if any.
				if (results.moveToNext()) {
					int state_index = results.getColumnIndex("state");
					long db_state = results.getLong(state_index);
					// For example, stored state 1 with state 2 gives 3.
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

					// A fully cleared row is left untouched; the finally block still closes the
					// cursor.
					if (db_state == 0) {
						return;
					}

					// For example, stored state 3 cleared with 1 gives 2.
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

	public Map<Long, Long> getUnreportedMsgs() {
		Map<Long, Long> map = new HashMap<Long, Long>();
		SQLiteDatabase db = null;
		Cursor results = null;

		try {
			db = getWritableDatabase();

			if (db == null) {
				// Null means no database was available. An SQL error instead returns whatever was
				// collected so far, possibly an empty map.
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

					// If msg_id appears more than once, the last row read wins.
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
	
	public boolean setStartTimeInfo(long startTime, int times) {
		boolean ret = false;
		
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (db == null) {
				return ret;
			}
			
			PushLog.inst().log("PushService setStartTimeInfo startTime=" + startTime + ", times=" + times);
			// As with the account table, delete then insert keeps a single row for getStartTimes
			// and getLastStartTime.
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
	
	public int getStartTimes() {
		// -1 is returned when there is no row, no database or an SQL error.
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
	
	public long getLastStartTime() {
		// -1 is returned when there is no row, no database or an SQL error.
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
}
