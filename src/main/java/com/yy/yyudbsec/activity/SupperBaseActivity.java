/*
 * Base activity that registers every subclass with the application's activity list and listens for
 * screen-off and system-dialog-close broadcasts. Either broadcast sets the "need lock" preference,
 * and a "recentapps" reason also sets the long-Home preference. On each resume it opens
 * InputGestureLockActivity when a gesture lock is set, then reports the page resume to the
 * statistics SDK; pause is reported too.
 */
package com.yy.yyudbsec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.newGesture.InputGestureLockActivity;
import com.yy.yyudbsec.utils.SettingsPrefs;

public class SupperBaseActivity extends SystemBarTintActivity
{
	private long createTime;

	/**
	 * One receiver instance serves both intent filters registered in onCreate; it writes only to
	 * SettingsPrefs and does not start the lock screen itself.
	 */
	private BroadcastReceiver screenEventReceiver = new BroadcastReceiver()
	{
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_LONG_REASON = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				// 短按Home键 长按Home键触发的重启或关闭(Home+power键)
				SettingsPrefs.INSTANCE.setNeedLock(true);
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
				{
					// 短按Home键
				}
				else if (TextUtils.equals(reason, SYSTEM_LONG_REASON))
				{
					System.out.println("go 长按----->home");
					SettingsPrefs.INSTANCE.setLongHome(true);
					// 长按Home键
				}
			}
			if (Intent.ACTION_SCREEN_OFF.equals(action))
			{
				System.out.println("");
				SettingsPrefs.INSTANCE.setNeedLock(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GalneDexApplication.addActivity(this);
		// The same receiver is registered twice with separate filters; the single
		// unregisterReceiver in onDestroy removes both registrations.
		registerReceiver(screenEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		registerReceiver(screenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		createTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GalneDexApplication.removeActivity(this);
		unregisterReceiver(screenEventReceiver);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		// Checks only whether a gesture lock exists, not the need-lock flag, so the lock screen is
		// started on every resume while a lock is set.
		if (SettingsPrefs.INSTANCE.isGestureLockSet())
		{
			Intent intent = new Intent(this, InputGestureLockActivity.class);
			this.startActivity(intent);
		}
		HiidoSDK.instance().onResume(0L, this);
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
}
