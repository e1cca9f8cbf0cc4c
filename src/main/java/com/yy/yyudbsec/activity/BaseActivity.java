/*
 * Common base for the app's screens. It tracks which instance is in the foreground, shows and
 * hides one reusable progress dialog, and raises a lock flag when the system closes its dialogs or
 * the screen turns off. onCreate registers the broadcast receiver and adds the activity to the
 * application's list, and onDestroy undoes both. Each onResume marks the activity as resumed,
 * publishes it as the current activity, and opens the gesture-lock screen if a gesture is set,
 * unless the intent carried a login key that UdbAgentCallback accepts. Every other lifecycle
 * callback shown clears the resumed flag.
 */
package com.yy.yyudbsec.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.yy.yyudbsec.UdbAgentCallback;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.newGesture.InputGestureLockActivity;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.widget.AccountBannedDialog;
import com.yy.yyudbsec.widget.BindInvalidDialog;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class BaseActivity extends SystemBarTintActivity {

	/**
	 * Created on the first non-null message and reused after that; it is only touched inside the
	 * UI-thread runnable in showProgressDialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * True only between onResume and the next onPause, onStop, onRestart, onStart or onDestroy;
	 * getCurrentActivity depends on it.
	 */
	private boolean resumed;
	/** The activity in the foreground (resumed), for messages to show over it. */
	private static WeakReference<BaseActivity> currentActivity = new WeakReference<BaseActivity>(null);

	/**
	 * Returns null when the referenced activity has been collected or is not resumed, so a paused
	 * screen is never handed out.
	 */
	public static BaseActivity getCurrentActivity() {
		BaseActivity activity = currentActivity.get();
		return activity != null && activity.resumed ? activity : null;
	}
	/**
	 * Taken from the launch intent's auth_login_key extra; when UdbAgentCallback verifies it,
	 * onResume skips the gesture lock.
	 */
	private String authLoginKey;

	// 监听系统home，锁屏等
	private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
		// Extra name and values carried by ACTION_CLOSE_SYSTEM_DIALOGS; the reason tells a home
		// press apart from the recent-apps key.
		String reasonKey = "reason";
		String homeKey = "homekey";
		String recentAppsKey = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// Every close-system-dialogs broadcast sets the lock flag, whatever the reason.
				// The recent-apps reason also sets the long-home flag, and the home reason adds
				// nothing more.
				SettingsPrefs.INSTANCE.setNeedLock(true);

				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(reason, homeKey)) {
				} else if (TextUtils.equals(reason, recentAppsKey)) {
					SettingsPrefs.INSTANCE.setLongHome(true);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				SettingsPrefs.INSTANCE.setNeedLock(true);
			}
		}
	};

	public Activity initGestureDetector() {
		return this;
	}

	public void showProgressFromRes(int resId,
			DialogInterface.OnCancelListener cancelListener) {
		showProgressDialog(getString(resId), cancelListener, true);
	}

	protected void showErrorDialog(String errorMessage) {
		new AccountBannedDialog(this, errorMessage,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BaseActivity.this.finish();
					}
				}).show();
	}

	public void showProgress(String message,
			DialogInterface.OnCancelListener cancelListener) {
		showProgressDialog(message, cancelListener, true);
	}

	/**
	 * A non-null message creates or reuses the dialog, dismisses it first if it is visible, and
	 * shows it with the new text. A null message only dismisses it. The work is posted with
	 * runOnUiThread so the method can be called from any thread, and an exception is printed
	 * rather than thrown.
	 */
	public void showProgressDialog(final String message,
			final DialogInterface.OnCancelListener cancelListener,
			final boolean cancelable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (message != null) {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									BaseActivity.this);
						} else {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}

						progressDialog.setMessage(message);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(cancelable);
						progressDialog.setOnCancelListener(cancelListener);
						progressDialog.show();
					} else {
						if (null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
			}
		});
	}

	/**
	 * Counts the stored accounts. A SQLException is logged and leaves the count at 0, which sends
	 * the user to the login/bind screen. One or more accounts opens MainActivity. CLEAR_TOP
	 * removes screens above an existing instance, and this activity finishes in either case.
	 */
	protected void openMainOrLogin() {
		int size = 0;
		try {
			size = (int) GalneDexApplication.accountHelper.getAccountSize();
		} catch (SQLException e) {
			LogUtils2.logException(BaseActivity.this, e);
		}
		Intent intent;
		if (size > 0) {
			intent = new Intent(BaseActivity.this, MainActivity.class);
		} else {
			intent = new Intent(BaseActivity.this, LoginBindActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	protected void showExitDialog() {
		new BindInvalidDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalneDexApplication.addActivity(this);

		// 监听系统对话框关闭和锁屏
		IntentFilter dialogFilter = new IntentFilter();
		dialogFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		dialogFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Paired with unregisterReceiver in onDestroy, so each created instance registers exactly
		// once.
		registerReceiver(systemDialogReceiver, dialogFilter);

		if (getIntent() != null
				&& getIntent().getStringExtra("auth_login_key") != null) {
			authLoginKey = getIntent().getStringExtra("auth_login_key");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resumed = false;
		GalneDexApplication.removeActivity(this);

		unregisterReceiver(systemDialogReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;

		// Tells the statistics SDK that the page paused, with the report deferred to a later
		// resume.
		com.yy.hiidostatis.api.HiidoSDK.instance().onPause(this, com.yy.hiidostatis.api.HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Replacing the weak reference on each resume makes the newest resumed screen the current
		// one, and it does not keep a destroyed activity alive.
		currentActivity = new WeakReference<BaseActivity>(this);

		// The lock screen opens when no verified login key came with the intent and a gesture lock
		// is set. This condition does not read the needLock flag, so it holds on every such
		// resume.
		if ((authLoginKey == null || !UdbAgentCallback.verifyKey(authLoginKey))
				&& SettingsPrefs.INSTANCE.isGestureLockSet()) {
			startActivity(new Intent(BaseActivity.this,
					InputGestureLockActivity.class));
		}

		com.yy.hiidostatis.api.HiidoSDK.instance().onResume(0L, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		resumed = false;
	}
}
