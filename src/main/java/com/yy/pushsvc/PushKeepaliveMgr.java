/*
 * Wakes the device on a fixed schedule for the push service. onStartCommand sets a repeating
 * RTC_WAKEUP alarm that broadcasts the alarm action every 270 seconds, and registers a receiver
 * for that action. onDestroy cancels the alarm and unregisters the receiver, so it must come after
 * onStartCommand.
 */
package com.yy.pushsvc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.util.PushLog;

public class PushKeepaliveMgr {
	public class AlarmReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			PushLog.inst().log("PushKeepaliveMgr mAlarmReceiver.onReceive enter");
		}
	}
	
	private static int PUSH_HEART_BEAT_IN_SECONDS=270;
	private PushService mPushSvc=null;
	
	AlarmReceiver mAlarmReceiver;

	public PushKeepaliveMgr(PushService pushSvc) {
		super();
		mPushSvc=pushSvc;
	}
	
	public void onStartCommand(){
		try {
			mAlarmReceiver = new AlarmReceiver();
			// 为AlarmReceiver注册Intent
			Intent intentAlarm = new Intent(CommonHelper.getAlarmFilterStr());
			// The same action and request code 0 make this PendingIntent match the one built in
			// onDestroy, which is how cancel finds the alarm. FLAG_UPDATE_CURRENT reuses an
			// existing match.
			PendingIntent sender = PendingIntent.getBroadcast(mPushSvc, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
			// 每隔4分30秒唤醒一次CPU
			AlarmManager am = (AlarmManager) mPushSvc.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + PUSH_HEART_BEAT_IN_SECONDS * 1000), PUSH_HEART_BEAT_IN_SECONDS * 1000, sender);

			// Only senders that hold the given permission can deliver to this receiver.
			mPushSvc.registerReceiver(mAlarmReceiver, new IntentFilter(CommonHelper.getAlarmFilterStr()), "com.yy.yypush.permission.alarm", null);
		} catch (Throwable ex) {
			PushLog.inst().log("PushKeepaliveMgr,onStartCommand,erro = " + ex);
		}
	}
	
	public void onDestroy() {
		try {
			Intent intentAlarm = new Intent(CommonHelper.getAlarmFilterStr());
			PendingIntent sender = PendingIntent.getBroadcast(mPushSvc, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) mPushSvc.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		} catch (Throwable ex) {
			PushLog.inst().log("PushKeepaliveMgr,onDestroy,erro = " + ex);
		}
		mPushSvc.unregisterReceiver(mAlarmReceiver);
	}
}
