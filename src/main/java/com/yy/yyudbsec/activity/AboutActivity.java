/*
 * Shows the about screen with the current version, a token readout and a row of setting items, and
 * runs update checks on request. A tap on an item reaches OnSettingItemClickListener, which
 * switches on the view id. The update item calls checkUpdate(true), which stores the manual flag,
 * shows a progress dialog and starts an UpdateChecker whose callbacks land in updateListener. That
 * listener first hides the progress dialog, then either opens showUpdateDialog or, for manual
 * checks only, toasts that there is nothing new. The token text is refreshed on every resume and
 * on every tap of the token item.
 */
package com.yy.yyudbsec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.update.UpdateChecker;
import com.yy.yyudbsec.biz.update.UpdateListener;
import com.yy.yyudbsec.biz.update.VersionInfo;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.SecLogStore;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.VersionUtils;
import com.yy.yyudbsec.widget.CustomDialog;
import com.yy.yyudbsec.widget.DownloadProgressDialog;

public class AboutActivity extends BaseActivity {

	/**
	 * Found in onCreate; onResume and the token item both write the current token into it.
	 */
	private TextView tokenView;
	/**
	 * Set by checkUpdate before the request starts and read by both listener callbacks, so that
	 * only a user-started check toasts when no update is found or the check fails.
	 */
	private boolean manualCheck;

	/**
	 * The message text depends on updateType, and a type other than 1 or 2 leaves it empty.
	 * forceUpdate decides the rest. When it is true the dialog can't be cancelled, the positive
	 * button becomes exit and closes every activity, and the update button keeps this dialog open
	 * under the download dialog.
	 */
	private void showUpdateDialog(final VersionInfo versionInfo) {
		StringBuilder sb = new StringBuilder("");
		// 2: forced upgrade, 1: version update
		if (2 == versionInfo.updateType) {
			sb.append("当前版本过低，请升级后使用");
		} else if (1 == versionInfo.updateType) {
			sb.append("最新版本：").append(versionInfo.version).append("\n")
					.append("安装包大小：").append(versionInfo.packageSize).append("\n")
					.append("更新内容：").append("\n").append(versionInfo.content);
		}

		TextView textView = new TextView(this);
		textView.setText(sb.toString());
		textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.5f);
		// Converts 30 dp to pixels, so a density of 2.0 gives 60 px and the left inset looks the
		// same across screens.
		int padding = (int) (getResources().getDisplayMetrics().density * 30);
		textView.setPadding(padding, 0, 0, 0);

		new CustomDialog.CustomDialogBuilder(this)
				.setTitleRes(R.string.title_dialog_new_version)
				.setCancelable(!versionInfo.forceUpdate)
				.setCustomView(textView)
				.setPositiveButtonRes(
						versionInfo.forceUpdate ? R.string.more_item_exit
								: R.string.comm_btn_later,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ActionReporter
										.reportAction(versionInfo.forceUpdate ? UserAction.ACTION_force_update_cancel
												: UserAction.ACTION_advice_update_cancel);
								if (versionInfo.forceUpdate) {
									GalneDexApplication.finishAllActivities();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButtonRes(R.string.update,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ActionReporter
										.reportAction(versionInfo.forceUpdate ? UserAction.ACTION_force_update_update_now
												: UserAction.ACTION_advice_update_update_now);

								// This dialog is dismissed only for an optional update; for a
								// forced update it stays behind the download dialog.
								if (!versionInfo.forceUpdate) {
									dialog.dismiss();
								}
								new DownloadProgressDialog(AboutActivity.this,
										versionInfo).show();
							}
						}).create().show();
	}

	/**
	 * Receives the UpdateChecker callbacks. Both methods first call showProgress(null, null),
	 * which dismisses the checking dialog that checkUpdate opened.
	 */
	private UpdateListener updateListener = new UpdateListener() {

		@Override
		public void onUpdateInfo(VersionInfo versionInfo) {
			showProgress(null, null);
			LogUtils2.info("checkVersion>", versionInfo.toString());
			// needsUpdate compares the installed version name with the server's version and update
			// type, and only a true result shows the dialog.
			if (VersionUtils.needsUpdate(GalneDexApplication.getVersionName(),
					versionInfo.version, versionInfo.updateType)) {
				LogUtils2.info("showUpdateInfoDialog>",
						versionInfo.toString());
				showUpdateDialog(versionInfo);
			} else {
				if (manualCheck) {
					ToastUtils.showShort(R.string.tip_nonew_version);
				}
			}

		}

		@Override
		public void onCheckFailed() {
			showProgress(null, null);
			if (manualCheck) {
				ToastUtils.showShort(R.string.tip_nonew_version);
			}

		}
	};

	/**
	 * Clears the entries held by SecLogStore, then confirms with a toast.
	 */
	private void clearCache() {
		SecLogStore.getInstance().clearLogs();
		ToastUtils.showShort(R.string.clean_cache_finish);
	}

	public void OnSettingItemClickListener(View view) {
		switch (view.getId()) {
		case R.id.about_layout_token:
			ActionReporter.reportAction(UserAction.ACTION_token);
			tokenView.setText(GalneDexApplication.accountHelper.showToken());
			break;
		case R.id.about_layout_check_update:
			ActionReporter.reportAction(UserAction.ACTION_check_update);
			checkUpdate(true);
			break;
		case R.id.about_layout_faq:
			WebActivity.openFaq(this, 0);
			break;
		case R.id.about_layout_clean_cache:
			clearCache();
			break;
		case R.id.about_layout_judge_of_us:
			ActionReporter.reportAction(UserAction.ACTION_Judge);
			// First tries an app-store view intent for this package. If starting it throws, for
			// example because nothing handles the market scheme, it falls back to a plain web page
			// view intent.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(intent);
			} catch (Exception e) {
				Uri uri = Uri
						.parse("http://apk.hiapk.com/appinfo/com.yy.android.udbsec");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			break;
		case R.id.about_layout_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.about_layout_privacy:
			WebActivity.openSafeCenter(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Without a network it toasts and returns before it touches manualCheck or the progress
	 * dialog, so no listener callback follows. Otherwise the flag is set before checkVersion, so
	 * the callbacks read this call's value.
	 */
	public void checkUpdate(boolean manual) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort("网络异常,请检查网络!");
			return;
		}
		showProgress("正在检查……", null);
		manualCheck = manual;
		new UpdateChecker(getApplicationContext(), updateListener)
				.checkVersion();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_tv_curr_version)).setText(String
				.format(getString(R.string.tip_curr_version),
						GalneDexApplication.getVersionName()));

		// The new-version marker is visible only when VersionUtils.checkUpdate returns true for
		// this context.
		findViewById(R.id.about_tv_is_new).setVisibility(
				VersionUtils.checkUpdate(this) ? View.VISIBLE : View.GONE);

		tokenView = (TextView) findViewById(R.id.about_tv_token);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the token on each resume, so the view is current when the user comes back from
		// another screen.
		tokenView.setText(GalneDexApplication.accountHelper.showToken());
	}

}
