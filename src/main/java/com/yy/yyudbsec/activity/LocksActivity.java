/*
 * Shows and changes the lock switches of the active account: login lock, pay lock, a one-key lock
 * over both, and one switch per game. onCreate calls initViews, which binds the views, loads the
 * active account and registers for account broadcasts. It then draws the stored statuses and any
 * cached game list, and sends the login, pay and game queries. Each toggle opens a confirm dialog,
 * then sends a set request; that row's toggle hides behind a progress bar until the callback
 * arrives. Callbacks write results into the shared activeAccount, save it through accountHelper
 * and redraw through refreshLockViews.
 */
package com.yy.yyudbsec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.android.udbauth.open.agent.FinalImageView;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.baidu.BaiduLoginBinder;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.logging.LogHelper;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.db.GameInfoStatus;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterRes;
import com.yy.yyudbsec.protocol.pack.v2.OneKeySetLockReq;
import com.yy.yyudbsec.protocol.pack.v2.OneKeySetLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryGameLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryGameLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryPayLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryPayLockRes;
import com.yy.yyudbsec.protocol.pack.v2.SetGameLockReq;
import com.yy.yyudbsec.protocol.pack.v2.SetGameLockRes;
import com.yy.yyudbsec.protocol.pack.v2.SetLoginLockReq;
import com.yy.yyudbsec.protocol.pack.v2.SetLoginLockRes;
import com.yy.yyudbsec.protocol.pack.v2.SetPayLockReq;
import com.yy.yyudbsec.protocol.pack.v2.SetPayLockRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.AppBar.OnActionClickListener;
import com.yy.yyudbsec.widget.CustomDialog;
import com.yy.yyudbsec.widget.ToggleButton;
import com.yy.yyudbsec.widget.ToggleButton.OnToggleChangedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocksActivity extends BaseActivity {
	
	TextView allLockTitle = null;
	TextView allLockTips = null;
	ProgressBar allLockProgress = null;

	TextView loginLockTips = null;
	ProgressBar loginLockProgress = null;
	TextView payLockTips = null;
	ProgressBar payLockProgress = null;
	TextView gameLockTips = null;

	View payHelpView = null;
	
	ToggleButton allLockToggle = null;
	ToggleButton loginLockToggle = null;
	ToggleButton payLockToggle = null;
	AppBar appBar;
	LinearLayout gameLayout = null;
	/**
	 * Account whose lock statuses this screen shows and edits. accountReceiver replaces it
	 * whenever an account broadcast arrives, so network callbacks compare its passport with the
	 * one they sent before they write to it.
	 */
	AccountData activeAccount = null;
	
	/**
	 * Parsed game rows from the latest showGameLocks call; it is cleared and refilled each time
	 * that list is rebuilt.
	 */
	List<GameInfoStatus> gameInfoList = new ArrayList<GameInfoStatus>();

	/**
	 * View references for one inflated game-lock row. The row's toggle listener and the set
	 * request callback capture the holder, so they update that row only.
	 */
	class LockItemHolder {
		TextView titleView;
		TextView tipsView;
		FinalImageView iconView;

		ToggleButton toggleView;
		ProgressBar progressView;
	}

	/**
	 * Reloads the active account after any of the four account broadcasts that initViews
	 * registers. If no account is left, the screen closes before refreshLockViews runs, because
	 * refreshLockViews reads activeAccount without a null check.
	 */
	BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			activeAccount = GalneDexApplication.accountHelper.getActivedAccount();
			if (activeAccount == null) {
				ToastUtils.showShort("无可用帐号");
				LogEntry logEntry = new LogEntry("进入帐号锁页面出现无可用帐号的情况");
				LogHelper.getInstance().logError(logEntry);
				finish();
				return;
			}

			refreshLockViews();
		}
	};

	/**
	 * Shared confirm dialog for the all, login and pay switches. The positive slot carries the
	 * cancel label and the negative slot carries OK, so the caller's confirm listener goes on the
	 * negative button. Link movement is enabled so the clickable span built in onPayLockToggled
	 * responds to taps.
	 */
	private void showConfirmDialog(final UserAction action, CharSequence title,
			CharSequence message,
			DialogInterface.OnClickListener onConfirmClickListener) {
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
				this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setLinkMovementEnabled(true);
		builder.setPositiveButtonRes(R.string.comm_btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel reports the cancel result and calls refreshLockViews, which sets
						// each toggle back from the stored account statuses. This undoes the flip
						// the user just made.
						ActionReporter.reportActionResult(action,
								ActionResult.ACTION_CANCEL);
						dialog.dismiss();
						refreshLockViews();
					}
				});

		builder.setNegativeButtonRes(R.string.comm_btn_ok,
				onConfirmClickListener);
		builder.create().show();
	}

	/**
	 * Applies the JSON status block returned by the one-key lock request to the active account. It
	 * does nothing if the JSON is null or if the active account changed since the request was
	 * sent.
	 */
	private void applyAccountLockJson(String jsonResult, String passport) {
		if (jsonResult == null) {
			ToastUtils.showShort("未知错误");
			return;
		}

		AccountData account = activeAccount;
		// The passport check stops a late response from writing onto an account the user switched
		// to while the request was in flight.
		if (account == null || account.mPassport == null
				|| !account.mPassport.equals(passport)) {
			ToastUtils.showShort("帐号已变更，请重试");
			LogEntry logEntry = new LogEntry("一键锁，操作帐号与当前激活帐号不一致");
			LogHelper.getInstance().logError(logEntry);
			return;
		}

		// All three objects and their status strings are parsed before any field is assigned. A
		// missing key or a non-numeric status throws into the catch, and the account is then left
		// as it was.
		try {
			JSONObject jsonArr = new JSONObject(jsonResult);
			JSONObject jsonLoginLock = jsonArr.getJSONObject("login_lock");
			JSONObject jsonPayLock = jsonArr.getJSONObject("pay_lock");
			JSONObject jsonGameLock = jsonArr.getJSONObject("game_lock");

			int loginLockStatus = Integer.parseInt(jsonLoginLock
					.getString("status"));
			int payLockStatus = Integer.parseInt(jsonPayLock
					.getString("status"));
			int gameLockStatus = Integer.parseInt(jsonGameLock
					.getString("status"));

			account.mLoginLockStatus = loginLockStatus;
			account.mYPayLockStatus = payLockStatus;
			// The one-key status changes only when login and pay agree on 0 or 1. For example,
			// login 1 with pay 0 keeps the previous mAllLockStatus, and a status of 2 for both
			// also keeps it.
			if (loginLockStatus == payLockStatus
					&& (loginLockStatus == 0 || loginLockStatus == 1)) {
				account.mAllLockStatus = loginLockStatus;
			}

			GalneDexApplication.accountHelper.updateAccountData(account);
		} catch (Exception ex) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Confirm dialog for one game row. isLock is the state the user just switched to, and it
	 * selects the message and the reported action. The game name is filled into the message
	 * through String.format.
	 */
	private void showGameLockConfirm(final String gameId, final String gameName, final boolean isLock, final LockItemHolder holder) {
		String title;
		String msg;

		final UserAction action;
		if (isLock) {
			title = getResources()
					.getString(R.string.tool_text_game_locks_oc);
			msg = String.format(
					getResources().getString(
							R.string.tool_text_game_locks_c),
							gameName);
			action = UserAction.ACTION_Lockpage_game_set_o;
		} else {
			title = getResources()
					.getString(R.string.tool_text_game_locks_oc);
			msg = String.format(
					getResources().getString(
							R.string.tool_text_game_locks_o),
							gameName);
			action = UserAction.ACTION_Lockpage_game_set_c;
		}

		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
				this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButtonRes(R.string.comm_btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionReporter.reportActionResultFormatted(action,
								ActionResult.ACTION_CANCEL, new Object[] {
								gameName });
						dialog.dismiss();
						// Cancel puts the row toggle back to the state it had before the flip.
						holder.toggleView.setToggle(!isLock);
					}
				});

		builder.setNegativeButtonRes(R.string.comm_btn_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setGameLock(gameId, isLock, holder);
					}
				});
		builder.create().show();
	}
	
	/**
	 * Sends the lock or unlock request for one game and shows the row as waiting until the
	 * response arrives. It reads activeAccount without a null check.
	 */
	private void setGameLock(final String gameId, final boolean isLock, final LockItemHolder holder) {
		// Clears the cached game-lock JSON that initViews shows on open, so a later visit waits
		// for queryGameLock instead of drawing a list that this change may have made stale.
		SettingsPrefs.INSTANCE.setText(null);
		final SetGameLockReq req = new SetGameLockReq();
		ReqHeaders.populateHeaders(req);
		req.clientToken2 = GalneDexApplication.getAppInstId();
		req.passport = activeAccount.mPassport;
		req.clientKey = TokenGenerator
				.generateToken(activeAccount.mPassport, activeAccount.mYYUid,
						activeAccount.mToken);
		req.gameId = gameId;
		req.statusReq = (isLock) ? 1 : 0;

		holder.tipsView.setText(R.string.setting_waitting);
		holder.toggleView.setVisibility(View.INVISIBLE);
		holder.progressView.setVisibility(View.VISIBLE);

		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq req, BaseRes res, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();

				holder.toggleView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.INVISIBLE);
				holder.tipsView.setText("");

				SetGameLockRes resp = (SetGameLockRes) res;

				// uiStatus 0 keeps the user's new toggle state silently. Status 1 reverts the
				// toggle and shows the server message. Status 8 reverts it and shows the exit
				// dialog. Any other value leaves the toggle as the user set it, with no message.
				if (resp.uiStatus == 0) {
					return;
				}

				if (resp.uiStatus == 1) {
					holder.toggleView.setToggle(!isLock);
					ToastUtils.showLong(resp.getMessage(getApplicationContext()));
				} else if (resp.uiStatus == 8) {
					holder.toggleView.setToggle(!isLock);
					showExitDialog();
				}
			}

		});
	}
	
	/**
	 * Rebuilds the game rows from a JSON array, where each element becomes a GameInfoStatus and
	 * one inflated item_lock row. The old rows and list entries are removed first, so calling this
	 * again with the fresh query result replaces the cached rows instead of adding to them.
	 */
	private void showGameLocks(String infoJson) {
		try {
			gameInfoList.clear();
			gameLayout.removeAllViews();
			
			JSONArray array = new JSONArray(infoJson);
			LayoutInflater inflater = getLayoutInflater();
			// A JSONException part way through leaves the rows built so far in place. The earlier
			// rows were already cleared.
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.opt(i);
				final GameInfoStatus gameInfo = new GameInfoStatus(json);
				gameInfoList.add(gameInfo);
				
				final LockItemHolder holder = new LockItemHolder();
				View gameLockView = null;
				
				gameLockView = inflater.inflate(
						R.layout.item_lock, gameLayout, false);
				holder.titleView = (TextView) gameLockView
						.findViewById(R.id.item_lock_title);
				holder.tipsView = (TextView) gameLockView
						.findViewById(R.id.item_lock_tips);
				holder.iconView = (FinalImageView) gameLockView
						.findViewById(R.id.item_lock_icon);
				holder.toggleView = (ToggleButton) gameLockView
						.findViewById(R.id.item_lock_toggle);
				holder.progressView = (ProgressBar) gameLockView
						.findViewById(R.id.item_lock_progressbar);
				
				holder.titleView.setText(gameInfo.serviceName);
				holder.iconView.setImageURL(gameInfo.imgurl);
				// A status of 1 means locked. Any other value shows the toggle as off.
				holder.toggleView.setToggle(gameInfo.status == 1);
				holder.toggleView.setVisibility(View.VISIBLE);
				holder.progressView.setVisibility(View.INVISIBLE);
				
				holder.toggleView
						.setOnToggleChanged(new OnToggleChangedListener() {

							// The listener passes the new toggle state as isLock and captures this
							// row's holder, so the confirm dialog and the request update this row.
							@Override
							public void onToggleChanged(boolean isLock) {
								showGameLockConfirm(gameInfo.gameAppId, gameInfo.serviceName, isLock, holder);
							}
						});
				
				gameLayout.addView(gameLockView);
			}
			
			
		} catch (JSONException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	private void initViews() {

		allLockTitle = (TextView) findViewById(R.id.locks_tv_all_lock_title);
		allLockTips = (TextView) findViewById(R.id.locks_tv_all_lock_tips);
		allLockProgress = (ProgressBar) findViewById(R.id.locks_pb_all_lock);
		loginLockTips = (TextView) findViewById(R.id.locks_tv_login_lock_tips);
		loginLockProgress = (ProgressBar) findViewById(R.id.locks_pb_login_lock);
		payLockTips = (TextView) findViewById(R.id.locks_tv_pay_lock_tips);
		payLockProgress = (ProgressBar) findViewById(R.id.locks_pb_pay_lock);
		gameLockTips = (TextView) findViewById(R.id.locks_tv_game_lock_tips);
		payHelpView = findViewById(R.id.locks_tv_show_pay_help);
		allLockToggle = (ToggleButton) findViewById(R.id.locks_sb_all_lock);
		loginLockToggle = (ToggleButton) findViewById(R.id.locks_sb_login_lock);
		payLockToggle = (ToggleButton) findViewById(R.id.locks_sb_pay_lock);
		gameLayout = (LinearLayout) findViewById(R.id.locks_game_layout);

		appBar = (AppBar) findViewById(R.id.app_bar);
		appBar.setOnActionClickListener(new OnActionClickListener() {

			@Override
			public void onActionClick(AppBar app, View action4) {
				WebActivity.openAccountLock(LocksActivity.this);
			}
		});
		
		// Without an active account the screen closes before the receiver is registered and before
		// any query runs. onDestroy therefore wraps unregisterReceiver in a try.
		activeAccount = GalneDexApplication.accountHelper.getActivedAccount();
		if (activeAccount == null) {
			ToastUtils.showShort("无可用帐号");
			LogEntry logEntry = new LogEntry("进入帐号锁页面出现无可用帐号的情况");
			LogHelper.getInstance().logError(logEntry);
			finish();
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("yy.intent.action.CHANGE_ACCOUNT");
		filter.addAction("yy.intent.action.ADD_ACCOUNT");
		filter.addAction("yy.intent.action.REMOVE_ACCOUNT");
		filter.addAction("yy.intent.action.UPDATE_ACCOUNT");
		registerReceiver(accountReceiver, filter);
		
		// Draws the statuses stored on the account first, so the switches have values before the
		// queries below return.
		refreshLockViews();
		
		// Shows the game list cached by the last successful queryGameLock right away. The network
		// result then replaces it.
		String locks = SettingsPrefs.INSTANCE.getText();
		if (!TextUtils.isEmpty(locks)) {
			showGameLocks(locks);
		}
		
		// The three queries run in parallel, and their callbacks may arrive in any order. Each
		// login or pay callback recomputes the one-key status from whatever the other status is at
		// that moment.
		queryLoginLock();
		queryPayLock();
		queryGameLock();

	}

	/**
	 * For accounts that BaiduLoginBinder reports as Baidu accounts, this hides the one-key,
	 * login-lock and game-lock sections and the game list, along with the v_all_lock_before view.
	 * The pay-lock section stays visible. Any exception is caught, because onCreate calls this
	 * even when initViews has already finished the activity.
	 */
	private void updateLockVisibility() {
		int vis = View.VISIBLE;
		try {
			if(BaiduLoginBinder.getInstance().isBaiduAccount(GalneDexApplication.accountHelper.getActivedAccount())){
				vis = View.GONE;
				findViewById(R.id.v_all_lock_before).setVisibility(View.GONE);
			}else{
				findViewById(R.id.v_all_lock_before).setVisibility(View.VISIBLE);
			}
			
			findViewById(R.id.ll_all_lock).setVisibility(vis);
			findViewById(R.id.ll_login_lock).setVisibility(vis);
			findViewById(R.id.ll_game_lock).setVisibility(vis);
			gameLayout.setVisibility(vis);
		} catch (Throwable e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Sends the one-key lock request with the chosen state and shows the one-key row as waiting
	 * until the callback arrives.
	 */
	private void setAllLock(final boolean isLock) {
		final OneKeySetLockReq req = new OneKeySetLockReq();
		ReqHeaders.populateHeaders(req);
		req.account = GalneDexApplication.getAppInstId();
		req.passport = activeAccount.mPassport;
		req.token = TokenGenerator
				.generateToken(activeAccount.mPassport, activeAccount.mYYUid,
						activeAccount.mToken);
		req.statusReq = (isLock) ? 1 : 0;

		allLockTips.setText(R.string.setting_waitting);
		allLockProgress.setVisibility(View.VISIBLE);
		allLockToggle.setVisibility(View.INVISIBLE);

		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq request, BaseRes res, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();

				allLockTips.setText("");
				allLockProgress.setVisibility(View.INVISIBLE);
				allLockToggle.setVisibility(View.VISIBLE);

				OneKeySetLockRes resp = (OneKeySetLockRes) res;
				// Result code 1270095 still applies the returned JSON, because it carries the
				// statuses that were actually set. Other non-zero codes are only logged. In every
				// case refreshLockViews then draws the stored values, which reverts the toggle
				// when nothing was applied.
				if (resp.resCode != 0) {
					switch (resp.resCode) {
					case 1270095:
						// some locks were set; apply the partial result
						applyAccountLockJson(resp.result, req.passport);
						LogUtils2.error(
								this,
								"OneKeySetLockRes error: LOCK_PART_ERR");
						break;
					default:
						LogUtils2.error(
								this,
								"OneKeySetLock error: " + resp.resCode + " | "
										+ resp.reason);
						break;
					}
				} else {
					applyAccountLockJson(resp.result, req.passport);
				}

				refreshLockViews();
			}

		});
	}

	/**
	 * Copies the stored login, pay and one-key statuses onto the toggles and their texts, where 1
	 * means locked and anything else means unlocked. It then attaches the listeners that route
	 * each flip to its confirm handler. Each call replaces the previous listeners. activeAccount
	 * must be non-null here.
	 */
	private void refreshLockViews() {
		boolean isLoginLock = (activeAccount.mLoginLockStatus == 1);
		loginLockToggle.setToggle(isLoginLock);
		loginLockTips.setText((isLoginLock) ? R.string.login_lock_open_tip
				: R.string.login_lock_close_tip);

		boolean isPayLock = (activeAccount.mYPayLockStatus == 1);
		payLockToggle.setToggle(isPayLock);
		payLockTips.setText((isPayLock) ? R.string.pay_lock_open_tip
				: R.string.pay_lock_close_tip);

		boolean isAllLock = (activeAccount.mAllLockStatus == 1);
		allLockToggle.setToggle(isAllLock);
		allLockTitle
				.setText((isAllLock) ? R.string.all_lock_open
						: R.string.all_lock_close);
		allLockTips.setText((isAllLock) ? R.string.all_lock_open_tip
				: R.string.all_lock_close_tip);

		allLockToggle.setOnToggleChanged(new OnToggleChangedListener() {

			@Override
			public void onToggleChanged(boolean isLock) {
				onAllLockToggled(isLock);
			}
		});

		loginLockToggle.setOnToggleChanged(new OnToggleChangedListener() {

			@Override
			public void onToggleChanged(boolean isLock) {
				onLoginLockToggled(isLock);
			}
		});

		payLockToggle.setOnToggleChanged(new OnToggleChangedListener() {

			@Override
			public void onToggleChanged(boolean isLock) {
				onPayLockToggled(isLock);
			}
		});

	}

	/**
	 * Sends the login-lock request with the chosen state and shows the login row as waiting until
	 * the callback arrives.
	 */
	private void setLoginLock(final boolean isLock) {
		final SetLoginLockReq req = new SetLoginLockReq();
		ReqHeaders.populateHeaders(req);
		req.clientToken3 = GalneDexApplication.getAppInstId();
		req.passport = activeAccount.mPassport;
		req.clientKey = TokenGenerator
				.generateToken(activeAccount.mPassport, activeAccount.mYYUid,
						activeAccount.mToken);
		req.statusReq = (isLock) ? 1 : 0;

		loginLockTips.setText(R.string.setting_waitting);
		loginLockProgress.setVisibility(View.VISIBLE);
		loginLockToggle.setVisibility(View.INVISIBLE);

		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq request, BaseRes res, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();

				loginLockTips.setText("");
				loginLockProgress.setVisibility(View.INVISIBLE);
				loginLockToggle.setVisibility(View.VISIBLE);

				SetLoginLockRes resp = (SetLoginLockRes) res;
				// On a non-zero result code it only logs the error, and refreshLockViews at the
				// end reverts the toggle from the stored status.
				if (resp.resCode != 0) {
					LogUtils2.error(
							this,
							"SetLoginLock error: " + resp.resCode + " | "
									+ resp.reason);
				} else {
					if (activeAccount == null
							|| activeAccount.mPassport == null
							|| !activeAccount.mPassport.equals(req.passport)) {
						ToastUtils.showShort("帐号已变更，请重试");
						LogEntry logEntry = new LogEntry("登录，操作帐号与当前激活帐号不一致");
						LogHelper.getInstance().logError(logEntry);
					} else {
						// The requested status is stored as the new login status, because the
						// success response is not read for a status value. The one-key status then
						// follows the same rule used everywhere here: 1 only if both are 1, 0 only
						// if both are 0, and otherwise unchanged.
						activeAccount.mLoginLockStatus = req.statusReq;
						if (activeAccount.mLoginLockStatus == 1
								&& activeAccount.mYPayLockStatus == 1) {
							activeAccount.mAllLockStatus = 1;
						} else if (activeAccount.mLoginLockStatus == 0
								&& activeAccount.mYPayLockStatus == 0) {
							activeAccount.mAllLockStatus = 0;
						}

						GalneDexApplication.accountHelper
								.updateAccountData(activeAccount);
					}
				}

				refreshLockViews();
			}

		});

	}

	/**
	 * Same flow as setLoginLock, but for the pay lock. It also hides the pay help view while the
	 * request is pending, and a failure shows a toast as well as a log entry.
	 */
	private void setPayLock(final boolean isLock) {
		final SetPayLockReq req = new SetPayLockReq();
		ReqHeaders.populateHeaders(req);
		req.clientToken4 = GalneDexApplication.getAppInstId();
		req.passport = activeAccount.mPassport;
		req.clientKey = TokenGenerator
				.generateToken(activeAccount.mPassport, activeAccount.mYYUid,
						activeAccount.mToken);
		req.statusReq = (isLock) ? 1 : 0;

		payLockTips.setText(R.string.setting_waitting);
		payLockProgress.setVisibility(View.VISIBLE);
		payLockToggle.setVisibility(View.INVISIBLE);
		payHelpView.setVisibility(View.INVISIBLE);

		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq request, BaseRes res, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();

				payLockTips.setText("");
				payLockProgress.setVisibility(View.INVISIBLE);
				payLockToggle.setVisibility(View.VISIBLE);
				payHelpView.setVisibility(View.VISIBLE);

				SetPayLockRes resp = (SetPayLockRes) res;
				if (resp.resCode != 0) {
					Toast.makeText(GalneDexApplication.instance, "设置失败, 请稍后重试",
							Toast.LENGTH_SHORT).show();
					LogUtils2.error(
							this,
							"SetPayLock error: " + resp.resCode + " | "
									+ resp.reason);
				} else {
					if (activeAccount == null
							|| activeAccount.mPassport == null
							|| !activeAccount.mPassport.equals(req.passport)) {
						ToastUtils.showShort("帐号已变更，请重试");
						LogEntry logEntry = new LogEntry("登录，操作帐号与当前激活帐号不一致");
						LogHelper.getInstance().logError(logEntry);
					} else {
						// Example: login already 1 and pay now set to 1 sets mAllLockStatus to 1.
						// Pay set to 0 while login is 1 leaves mAllLockStatus as it was.
						activeAccount.mYPayLockStatus = req.statusReq;
						if (activeAccount.mLoginLockStatus == 1
								&& activeAccount.mYPayLockStatus == 1) {
							activeAccount.mAllLockStatus = 1;
						} else if (activeAccount.mLoginLockStatus == 0
								&& activeAccount.mYPayLockStatus == 0) {
							activeAccount.mAllLockStatus = 0;
						}

						GalneDexApplication.accountHelper
								.updateAccountData(activeAccount);
					}
				}

				refreshLockViews();
			}

		});
	}

	/**
	 * Sent after every confirmed one-key, login or pay change, and handled separately from the set
	 * request. Depending on the result code it can show an error dialog, a toast or the exit
	 * dialog.
	 */
	private void checkSecureCenter() {
		LoginSecureCenterReq req = new LoginSecureCenterReq();
		ReqHeaders.populateHeaders(req);
		req.account = GalneDexApplication.getAppInstId();
		req.token = TokenGenerator.generateToken(activeAccount.mPassport,
				activeAccount.mYYUid, activeAccount.mToken);
		req.passport = activeAccount.mPassport;

		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq req, BaseRes res, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();
				LoginSecureCenterRes resp = (LoginSecureCenterRes) res;
				String passport = resp.uname;

				switch (resp.resCode) {
				case 0:
					break;
				// Code 1270001, which the code logs as BLACKLIST, shows the error dialog only when
				// the response's uname matches the currently active passport. A response for an
				// account the user has since left is ignored.
				case 1270001:
					LogUtils2.error(this, "LoginSecureCenterRes BLACKLIST!");

					AccountData account = GalneDexApplication.accountHelper
							.getActivedAccount();
					if (account != null
							&& account.mPassport.equals(passport)) {
						showErrorDialog(passport);
					}
					break;
				case 1270100:
					LogUtils2.error(this, "LoginSecureCenter SERVICE_DESCRIBE!");
					ToastUtils.showShort(resp.description);
					break;
				// Codes 1270032 and 1270033 both lead to the exit dialog.
				case 1270032:
				case 1270033:
					LogUtils2.error(this, "QueryUserSecScoreRes AIID_ERR!");
					showExitDialog();
					break;
				default:
					ToastUtils.showShort(resp.description);
					LogUtils2.infoFormat(this,
							"LoginSecureCenter rescode:%d, rease:%s",
							resp.resCode, resp.reason);
					break;
				}

			}

		});
	}

	/**
	 * Queries the server's login-lock status for the active account. A failure is only logged, and
	 * success updates the stored status and redraws.
	 */
	private void queryLoginLock() {
		final AccountData account = GalneDexApplication.accountHelper
				.getActivedAccount();
		if (account == null) {
			LogUtils2.error(this, "queryUserLock account null");
			return;
		}

		final QueryLoginLockReq req = new QueryLoginLockReq();
		ReqHeaders.populateHeaders(req);
		req.token = GalneDexApplication.getAppInstId();
		req.passport = account.mPassport;
		req.loginId = TokenGenerator.generateToken(account.mPassport,
				account.mYYUid, account.mToken);

		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq request, BaseRes response, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();
				QueryLoginLockRes res = (QueryLoginLockRes) response;
				if (res.resCode != 0) {
					LogUtils2
							.error(this,
									"QueryLoginLock error: " + res.resCode
											+ " | " + res.reason);
				} else {
					// A response for a passport that is no longer active is dropped without
					// redrawing.
					if (activeAccount == null
							|| activeAccount.mPassport == null
							|| !activeAccount.mPassport
									.equals(req.passport)) {
						return;
					}

					activeAccount.mLoginLockStatus = res.lockStatus;
					if (activeAccount.mLoginLockStatus == 1
							&& activeAccount.mYPayLockStatus == 1) {
						activeAccount.mAllLockStatus = 1;
					} else if (activeAccount.mLoginLockStatus == 0
							&& activeAccount.mYPayLockStatus == 0) {
						activeAccount.mAllLockStatus = 0;
					}

					GalneDexApplication.accountHelper
							.updateAccountData(activeAccount);
					refreshLockViews();
				}
			}
		});
	}

	/**
	 * Queries the pay-lock status. It follows the same flow and the same passport check as
	 * queryLoginLock, but stores the result in mYPayLockStatus.
	 */
	private void queryPayLock() {
		final AccountData account = GalneDexApplication.accountHelper
				.getActivedAccount();
		if (account == null) {
			LogUtils2.error(this, "queryYCoinLock account null");
			return;
		}

		final QueryPayLockReq req = new QueryPayLockReq();
		ReqHeaders.populateHeaders(req);
		req.token = GalneDexApplication.getAppInstId();
		req.passport = account.mPassport;
		req.lockInfo = TokenGenerator.generateToken(account.mPassport,
				account.mYYUid, account.mToken);

		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq request, BaseRes response, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();
				QueryPayLockRes res = (QueryPayLockRes) response;
				if (res.resCode != 0) {
					LogUtils2.error(
							this,
							"QueryPayLock error: " + res.resCode + " | "
									+ res.reason);
				} else {
					if (activeAccount == null
							|| activeAccount.mPassport == null
							|| !activeAccount.mPassport
									.equals(req.passport)) {
						return;
					}

					activeAccount.mYPayLockStatus = res.status;
					if (activeAccount.mLoginLockStatus == 1
							&& activeAccount.mYPayLockStatus == 1) {
						activeAccount.mAllLockStatus = 1;
					} else if (activeAccount.mLoginLockStatus == 0
							&& activeAccount.mYPayLockStatus == 0) {
						activeAccount.mAllLockStatus = 0;
					}

					GalneDexApplication.accountHelper
							.updateAccountData(activeAccount);
					refreshLockViews();
				}
			}
		});
	}
	
	/**
	 * Fetches the per-game lock list while the app bar shows progress. A successful non-null
	 * result is both cached in SettingsPrefs and drawn, so the next open starts from this list.
	 */
	private void queryGameLock() {
		final QueryGameLockReq req = new QueryGameLockReq();
		ReqHeaders.populateHeaders(req);
		req.token = GalneDexApplication.getAppInstId();
		req.passport = activeAccount.mPassport;
		req.gameId = TokenGenerator.generateToken(activeAccount.mPassport,
				activeAccount.mYYUid, activeAccount.mToken);
		
	    appBar.showProgress();
		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq request, BaseRes response, LogEntry log) {
				log.activity = LocksActivity.class.getSimpleName();
				appBar.hideProgress();
				QueryGameLockRes res = (QueryGameLockRes) response;
				
				if (res.resCode != 0) {
					LogUtils2.error(
							this,
							"QueryGameLock error: " + res.resCode + " | "
									+ res.reason);
				} else {
					if (res.lockInfo != null) {
						SettingsPrefs.INSTANCE.setText(res.lockInfo);
						showGameLocks(res.lockInfo);
					}
					
				}
				
			}
		});
	}

	/**
	 * Opens the page for lock mark 2 when the pay row is clicked. Other view ids are ignored.
	 */
	public void OnSettingItemClickListener(View itemView) {
		switch (itemView.getId()) {
		case R.id.locks_layout_pay:
			WebActivity.openAccountLockMark(this, 2);
			break;
		}
	}

	/**
	 * Picks the dialog title, message and reported action from the requested state, reports the
	 * action, and on confirm sends the one-key request followed by checkSecureCenter. Cancel is
	 * handled inside showConfirmDialog.
	 */
	public void onAllLockToggled(final boolean isLock) {
		String title;
		String msg;
		final UserAction action;
		if (isLock) {
			title = getResources().getString(R.string.all_lock_close);
			msg = getResources().getString(
					R.string.all_lock_close_warring);
			action = UserAction.ACTION_Lockpage_all_o;
		} else {
			title = getResources().getString(R.string.all_lock_open);
			msg = getResources().getString(R.string.all_lock_open_warring);
			action = UserAction.ACTION_Lockpage_all_c;
		}

		ActionReporter.reportAction(action);
		showConfirmDialog(action, title, msg, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					ActionReporter.reportActionResult(action,
							ActionResult.ACTION_SUBMIT);
					setAllLock(isLock);
					checkSecureCenter();
				}
		});
	}

	/**
	 * Login-lock counterpart of onAllLockToggled. The confirm handler sends the login-lock request
	 * and then the secure-center check.
	 */
	public void onLoginLockToggled(final boolean isLock) {
		String title;
		String msg;
		final UserAction action;
		if (isLock) {
			title = getResources().getString(R.string.user_lock);
			msg = getResources().getString(R.string.user_lock_warning);
			action = UserAction.ACTION_Lockpage_login_o;
		} else {
			title = getResources().getString(R.string.user_unlock);
			msg = getResources().getString(R.string.user_unlock_warning);
			action = UserAction.ACTION_Lockpage_login_c;
		}

		showConfirmDialog(action, title, msg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				setLoginLock(isLock);
				checkSecureCenter();
			}
		});
	}

	/**
	 * Builds the pay-lock dialog message as a SpannableString, where the phrase 帮助页面 in the chosen
	 * warning text becomes a link. The link opens the same page as OnSettingItemClickListener does
	 * for the pay row.
	 */
	public void onPayLockToggled(final boolean isLock) {
		String title;
		SpannableString spannableString;
		final UserAction action;

		ClickableSpan span = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				WebActivity.openAccountLockMark(LocksActivity.this, 2);
			}
		};

		if (isLock) {
			title = getResources().getString(R.string.ycoin_lock);
			String msgStr = getResources().getString(
					R.string.ycoin_lock_warning);
			// The span covers the phrase from its first index to that index plus its length, so
			// the text must contain the phrase.
			int index = msgStr.indexOf("帮助页面");
			spannableString = new SpannableString(msgStr);
			spannableString.setSpan(span, index, index + "帮助页面".length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			action = UserAction.ACTION_Lockpage_Y_o;
		} else {
			title = getResources().getString(R.string.ycoin_unlock);

			String msgStr = getResources().getString(
					R.string.ycoin_unlock_warning);
			int index = msgStr.indexOf("帮助页面");
			spannableString = new SpannableString(msgStr);
			spannableString.setSpan(span, index, index + "帮助页面".length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			action = UserAction.ACTION_Lockpage_Y_c;
		}

		ActionReporter.reportAction(action);
		showConfirmDialog(action, title, spannableString, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					ActionReporter.reportActionResult(action,
							ActionResult.ACTION_SUBMIT);
					setPayLock(isLock);
					checkSecureCenter();
				}
		});
	}

	/**
	 * setContentView must run before initViews so its findViewById calls can find views.
	 * updateLockVisibility runs after initViews because it reads gameLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locks);
		initViews();
		updateLockVisibility();
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, which happens when
		// initViews finished early for lack of an account. The exception is swallowed so
		// super.onDestroy still runs.
		try {
			unregisterReceiver(accountReceiver);
		}catch(Exception ex) {}

		super.onDestroy();
	}

}
