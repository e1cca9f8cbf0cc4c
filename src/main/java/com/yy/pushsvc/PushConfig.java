/*
 * A singleton wrapper over the private "PushConfig" SharedPreferences file, plus in-memory token
 * and device id arrays that are never persisted. Every preference getter returns a fixed fallback
 * if reading throws, and every preference setter catches and logs errors instead of throwing. Most
 * setters write with apply, which returns before the disk write finishes. The environment, debug
 * appkey, debug ticket and log config setters use commit and log whether it succeeded.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

public class PushConfig {

	private static final String TAG = "PushConfig";

	/**
	 * Created when the class loads; getPushConfig always returns this same instance.
	 */
	private static final PushConfig pushConfig = new PushConfig();

	private static final String PUSH_USE_IPV6 = "pushUseIpv6";
	private static final String PUSH_DELAY_SHOW_FLAG = "pushDelayShowFlag";
	private static final String PUSH_ENVIROMETN = "pushEnviroment";
	private static final String PUSH_MAXBROAD = "maxbroad";
	private static final String PUSH_DEBUG_APPKEY = "pushDebugAppkey";
	private static final String PUSH_DEBUG_AUTH_UNI_TICKET = "pushDebugAuthTicket";
	private static final String PUSH_DEBUG_REG_UNI_TICKET = "pushDebugRegTicket";
	private static final String LOCAL_LOG_CONFIG = "locallogConfig";
	private static final String PUSH_SVC_KEEP_CONN = "pushSvcKeepConn";
	private static final String APP_FIRST_RUN_TIME = "appFirstRunTime";

	private static final String LOCAL_PUSH_CONFIG = "localPushConfig";
	
	/**
	 * Kept only in memory, so it is null after a process restart until setToken is called again.
	 * The array is stored as given, not copied.
	 */
	private byte[] mToken = null; // token

	private byte[] mDeviceID = null; // 设备ID
	
	public static PushConfig getPushConfig() {
		return pushConfig;
	}

	/**
	 * If opening the named file throws, the app's default preferences are used instead, so that
	 * call reads or writes a different file than usual.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		try {
			return context.getSharedPreferences("PushConfig",
					Context.MODE_PRIVATE);
		} catch (Throwable e) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	/**
	 * 读取本地推送配置项，读取失败时返回0
	 * 
	 * @param context
	 * @return
	 */
	public int getLocalPushConfig(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			return shared.getInt(LOCAL_PUSH_CONFIG, 0);
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setLocalPushConfig(Context context, int localPushConfig) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putInt(LOCAL_PUSH_CONFIG, localPushConfig);
			editor.apply();
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- setLocalPushConfig: "
					+ Log.getStackTraceString(e));
		}
	}

	public int getPushUseIpv6(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			return shared.getInt(PUSH_USE_IPV6, 0);
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setPushUseIpv6(Context context, int pushUseIpv6) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putInt(PUSH_USE_IPV6, pushUseIpv6);
			editor.apply();
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- setPushUseIpv6: " + Log.getStackTraceString(e));
		}
	}

	public int getPushDelayShowFlag(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			return shared.getInt(PUSH_DELAY_SHOW_FLAG, 0);
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setPushDelayShowFlag(Context context, int value) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putInt(PUSH_DELAY_SHOW_FLAG, value);
			editor.apply();
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- setPushDelayShowFlag: " + Log.getStackTraceString(e));
		}
	}

	public long getMaxBroadId(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			return shared.getLong(PUSH_MAXBROAD, 0);
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setMaxBroadId(Context context, long maxBroadId) {
		try {
			// Only a larger id is stored, so the saved value never goes down here. For example,
			// with 10 stored, setting 7 leaves 10 and setting 12 stores 12; resetMaxBroadId is the
			// only way back to 0.
			if(maxBroadId > getMaxBroadId(context)){
				SharedPreferences shared = getSharedPreferences(context);
				Editor editor = shared.edit();
				editor.putLong(PUSH_MAXBROAD, maxBroadId);
				editor.apply();
			}
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- setMaxBroadId: " + Log.getStackTraceString(e));
		}
	}

	public int getPushEnv(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			int enviroment = shared.getInt(PUSH_ENVIROMETN, 0);
			Log.d(TAG, "getPushEnv: " + enviroment);
			return enviroment;
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setPushEnv(Context context, int pushEnv) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putInt(PUSH_ENVIROMETN, pushEnv);
			// commit writes synchronously and returns false if the write failed; the result is
			// only logged, and the caller is not told.
			boolean isSuccess = editor.commit();
			Log.d(TAG, "setPushEnv: isSuccess=" + isSuccess);
		} catch (Throwable e) {
			Log.e(TAG, "setPushEnv: ", e);
		}
	}

	public int getDebugAppkey(Context context, int appKey) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			// The caller's appKey is the default when no debug key is stored, but a read failure
			// returns 0 rather than appKey.
			return shared.getInt(PUSH_DEBUG_APPKEY, appKey);
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setDebugAppkey(Context context, int debugAppkey) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putInt(PUSH_DEBUG_APPKEY, debugAppkey);
			boolean isSuccess = editor.commit();
			Log.d(TAG, "setDebugAppkey: isSuccess=" + isSuccess);
		} catch (Throwable e) {
			Log.e(TAG, "setDebugAppkey: ", e);
		}
	}

	public String getDebugAuthUniTicket(Context context, String ticket) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			// A stored value wins over the passed ticket; a read failure returns an empty string
			// instead of the passed ticket.
			return shared.getString(PUSH_DEBUG_AUTH_UNI_TICKET, ticket);
		} catch (Throwable e) {
			return "";
		}
	}

	public void setDebugAuthUniTicket(Context context, String ticket) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putString(PUSH_DEBUG_AUTH_UNI_TICKET, ticket);
			boolean isSuccess = editor.commit();
			Log.d(TAG, "setDebugAuthUniTicket: isSuccess=" + isSuccess);
		} catch (Throwable e) {
			Log.e(TAG, "setDebugAuthUniTicket: ", e);
		}
	}

	public String getLogConfig(Context context, String logConfig) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			return shared.getString(LOCAL_LOG_CONFIG, logConfig);
		} catch (Throwable e) {
			return "";
		}
	}

	public void setLogConfig(Context context, String logConfig) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putString(LOCAL_LOG_CONFIG, logConfig);
			boolean isSuccess = editor.commit();
			Log.d(TAG, "setLogConfig: isSuccess=" + isSuccess);
		} catch (Throwable e) {
			Log.e(TAG, "setLogConfig: ", e);
		}
	}

	public String getDebugRegUniTicket(Context context, String ticket) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			return shared.getString(PUSH_DEBUG_REG_UNI_TICKET, ticket);
		} catch (Throwable e) {
			return "";
		}
	}

	public void setDebugRegUniTicket(Context context, String ticket) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putString(PUSH_DEBUG_REG_UNI_TICKET, ticket);
			boolean isSuccess = editor.commit();
			Log.d(TAG, "setDebugRegUniTicket: isSuccess=" + isSuccess);
		} catch (Throwable e) {
			Log.e(TAG, "setDebugRegUniTicket: ", e);
		}
	}

	/**
	 * Writes 0 directly and skips the increase-only check in setMaxBroadId.
	 */
	public void resetMaxBroadId(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putLong(PUSH_MAXBROAD, 0);
			editor.apply();
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- resetMaxBroadId: " + Log.getStackTraceString(e));
		}
	}

	public void clearDebugData(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			// Removes only the three debug keys; environment, log config and all other values
			// stay.
			editor.remove(PUSH_DEBUG_APPKEY);
			editor.remove(PUSH_DEBUG_AUTH_UNI_TICKET);
			editor.remove(PUSH_DEBUG_REG_UNI_TICKET);
			editor.apply();
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- clearDebugData: " + Log.getStackTraceString(e));
		}
	}

	public void setPushSvcKeepConn(Context context, int pushSvcKeepConn) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putInt(PUSH_SVC_KEEP_CONN, pushSvcKeepConn);
			editor.apply();
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- setPushSvcKeepConn: " + Log.getStackTraceString(e));
		}
	}

	public int getPushSvcKeepConn(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			return shared.getInt(PUSH_SVC_KEEP_CONN, 0);
		} catch (Throwable e) {
			return 0;
		}
	}
	
	public void setToken(byte[] token){
		mToken = token;
	}
	
	public byte[] getToken(){
		return mToken;
	}
	
	public void setDeviceID(byte[] deviceID){
		mDeviceID = deviceID;
	}
	
	public byte[] getDeviceID(){
		return mDeviceID;
	}

	//////////////////////////////app first run////////////////////////
	public long getAppFirstRunTime(Context context) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			// 0 means no first-run time has been stored yet.
			long firstRunTime = shared.getLong(APP_FIRST_RUN_TIME, 0);
			return firstRunTime;
		} catch (Throwable e) {
			return 0;
		}
	}

	public void setAppFirstRunTime(Context context, long firstRunTime) {
		try {
			SharedPreferences shared = getSharedPreferences(context);
			Editor editor = shared.edit();
			editor.putLong(APP_FIRST_RUN_TIME, firstRunTime);
			editor.apply();
			// The time is logged after apply is called, so the log line can appear before the
			// value reaches disk.
			PushLog.inst().log("PushConfig- setAppFirstRunTime: v=" + PushTimeCalculator.millisToDate(firstRunTime));
		} catch (Throwable e) {
			PushLog.inst().log("PushConfig- setAppFirstRunTime: " + Log.getStackTraceString(e));
		}
	}

}
