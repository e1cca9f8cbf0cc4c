/*
 * Account management screen that shows the active account's name, masked mobile number and
 * login-protect state. It routes item taps to other screens or web pages. Toggling login
 * protection goes from a confirmation dialog to a ChangeTokenStatusReq sent through ProtoManager.
 * The request's context id is kept in pendingRequestId, so a reply that arrives after the progress
 * dialog was canceled is ignored. On success, handleChangeTokenSuccess flips the stored token
 * status, broadcasts the account update and refreshes the views.
 */
package com.yy.yyudbsec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.statusbar.helper.StatusBarHelper;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusReq;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.CustomDialog;

public class UserMgrActivity extends BaseActivity
{
	private TextView accountView;
	private TextView mobileMaskView;
	private TextView loginProtectView;

	/**
	 * Holds the context id of the login-protect request in flight; it is null when there is none
	 * or the user canceled the wait.
	 */
	private String pendingRequestId = null;

	private void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener onSubmit)
	{

		// The confirm callback is attached to the negative-position button, which carries the OK
		// label; the positive-position button shows Cancel and only reports the cancel.
		new CustomDialog.CustomDialogBuilder(UserMgrActivity.this).setTitle(title).setMessage(msg)
				.setPositiveButtonRes(R.string.comm_btn_cancel, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						ActionReporter.reportActionResult(UserAction.ACTION_LoginProtect, ActionResult.ACTION_CANCEL);
					}
				}).setNegativeButtonRes(R.string.comm_btn_ok, onSubmit).create().show();
	}

	private void refreshViews()
	{
		accountView.setText(getDisplayName());
		mobileMaskView.setText(getMobileMask());
		loginProtectView.setText(getLoginProtectText());
	}

	private void confirmToggleLoginProtect()
	{
		ActionReporter.reportAction(UserAction.ACTION_firstpage_login_protect_button);

		String title;
		String message;
		// A token status of 1 means protection is on, so the dialog offers to close it; any other
		// value offers to open it.
		if (GalneDexApplication.accountHelper.getActivedAccount().mTokenStatus == 1)
		{
			title = getResources().getString(R.string.close_login_protect);
			message = getResources().getString(R.string.close_login_protect_warnning);
		}
		else
		{
			title = getResources().getString(R.string.open_login_protect);

			message = getResources().getString(R.string.open_login_protect_warnning);
		}
		ActionReporter.reportAction(UserAction.ACTION_LoginProtect_c);
		showConfirmDialog(title, message, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				ActionReporter.reportActionResult(UserAction.ACTION_LoginProtect, ActionResult.ACTION_SUBMIT);
				requestChangeLoginProtect();
			}
		});
	}

	private void requestChangeLoginProtect()
	{
		LogUtils2.info(this, "do change login Protect");
		AccountData ac = GalneDexApplication.accountHelper.getActivedAccount();
		if (ac == null)
		{
			LogUtils2.error(this, "change Protect Err");
			return;
		}

		ChangeTokenStatusReq req2 = new ChangeTokenStatusReq();
		ReqHeaders.populateHeaders(req2);

		req2.appId = GalneDexApplication.getAppInstId();
		req2.passport = ac.mPassport;
		req2.tokenValue = TokenGenerator.generateToken(ac.mPassport, ac.mYYUid, ac.mToken);
		// Requests the opposite of the current state: stored status 1 sends 0, and any other value
		// sends 1.
		req2.status = (byte) (ac.mTokenStatus == 1 ? 0 : 1);

		pendingRequestId = req2.context;
		final String requestId = req2.context;
		showProgress(this.getString(R.string.setting_waitting), new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Clearing the id makes the callback below drop the reply, because a null pending
				// id never matches.
				pendingRequestId = null;
			}
		});
		ProtoManager.getInstance().send(req2, new ResultCallback()
		{

			@Override
			public void onResult(BaseReq req, BaseRes res, LogEntry entry)
			{
				entry.activity = LoginProtectActivity.class.getSimpleName();
				// The progress call runs before the cancel check, so it happens for every reply,
				// including ones that are then ignored.
				showProgress(null, null);
				// A reply is handled only if its request is still the pending one; a canceled wait
				// or a newer request makes it return without acting.
				if (pendingRequestId == null || !pendingRequestId.equals(requestId))
				{
					// canceled
					return;
				}
				ChangeTokenStatusRes res2 = (ChangeTokenStatusRes) res;
				// uiStatus 0 is success, 1 shows the server's message and 8 opens the exit dialog;
				// other values change nothing.
				if (res2.uiStatus == 0)
				{
					handleChangeTokenSuccess(res2);
				}
				else if (res2.uiStatus == 1)
				{
					ToastUtils.showLong(res2.getMessage(getApplicationContext()));

				}
				else if (res2.uiStatus == 8)
				{
					showExitDialog();
				}
			}

		});
	}

	private void refreshAccountInfo()
	{
		refreshViews();
	}

	public void OnUserMgrItemClickListener(View view)
	{
		Intent intent = null;
		// Items handled by a web page or a dialog return early; the rest set an intent for the
		// shared startActivity call, and unknown ids do nothing.
		switch (view.getId())
		{
		case R.id.usermgr_layout_account_manager:
			ActionReporter.reportAction(UserAction.ACTION_ACCOUNT_MANAGE);
			intent = new Intent(this, ManageAccountActivity.class);
			break;
		case R.id.usermgr_layout_rebind_mobile:
			ActionReporter.reportAction(UserAction.ACTION_ChangeMobile_Click);
			intent = new Intent(this, MobileBindingStatusActivity.class);
			break;
		case R.id.usermgr_layout_account_appeal:
			WebActivity.openComplaintSubmit(this);
			return;
		case R.id.usermgr_layout_account_appeal_result:
			WebActivity.openComplaintQuery(this);
			return;
		case R.id.usermgr_layout_change_password:
			intent = new Intent(this, ModifyPasswordActivity.class);
			break;
		case R.id.usermgr_layout_login_protect:
			confirmToggleLoginProtect();
			return;
		case R.id.usermgr_layout_exception:
			WebActivity.openFaceUnban(this);
			return;
		case R.id.usermgr_layout_third_policy:
			WebActivity.openPolicy(this);
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	void handleChangeTokenSuccess(ChangeTokenStatusRes res)
	{
		LogUtils2.infoFormat(this, "uri: %d, ChangeTokenStatus SUCCESS!", res.resolveStatus());

		// 更新本地DB
		AccountData activedAccount = GalneDexApplication.accountHelper.getActivedAccount();
		// Flips the local status from its current value instead of reading it from the response: 1
		// becomes 0 and 0 becomes 1.
		int newStatus = 1 - activedAccount.mTokenStatus;
		GalneDexApplication.accountHelper.updateAccountTokenStatus(newStatus);
		// 发送广播
		Intent intent = new Intent("yy.intent.action.UPDATE_ACCOUNT");
		sendBroadcast(intent);

		refreshAccountInfo(); // 更新状态

		ActionReporter.reportAction(1 == newStatus ? UserAction.ACTION_login_protect_open
				: UserAction.ACTION_login_protect_close);

		// Marks MainActivity to refresh; the broadcast above notifies listeners of the
		// "yy.intent.action.UPDATE_ACCOUNT" action.
		MainActivity.refreshPending = true;
	}

	/**
	 * Returns the nickname when it has any non-blank text and the passport otherwise. It returns
	 * an empty string when no account is active.
	 */
	public String getDisplayName()
	{
		AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
		if (account == null)
		{
			return "";
		}

		if (account != null && account.mNickName != null && account.mNickName.trim().length() != 0)
		{
			return account.mNickName;
		}
		else
		{
			return account.mPassport;
		}
	}

	public String getMobileMask()
	{
		AccountData account = GalneDexApplication.accountHelper.getActivedAccount();

		if ((account != null) && (account.mMobileMask != null))
		{
			return account.mMobileMask;
		}
		else
		{
			return "";
		}
	}

	/**
	 * The text names the action on offer: status 1 (protection on) gives the close label, and
	 * anything else, including no account, gives the open label.
	 */
	public String getLoginProtectText()
	{
		AccountData account = GalneDexApplication.accountHelper.getActivedAccount();

		if ((account != null) && (account.mTokenStatus == 1))
		{
			return getString(R.string.login_protect_close);
		}
		else
		{
			return getString(R.string.login_protect_open);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermgr);
		StatusBarHelper.with(this).statusBarColor("#fdfdfd").statusBarDarkFont(true).init();

		accountView = (TextView) findViewById(R.id.usermgr_tv_account);
		mobileMaskView = (TextView) findViewById(R.id.usermgr_tv_mobile_mask);
		loginProtectView = (TextView) findViewById(R.id.usermagr_tv_login_protect);
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// Refreshing on every resume picks up account changes made on screens opened from here.
		refreshViews();
	}
}
