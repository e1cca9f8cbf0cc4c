/*
 * This screen is where the user enters a 6-digit SMS code to bind an account to the secure center.
 * It also runs a 60-second countdown that gates when a new code can be requested. onCreate reads
 * the mobile, uid, passport and auth code from the intent. The Next button's code goes to
 * bindSecureCenter, whose success stores the account and calls loginSecureCenter. A successful
 * login then runs loadUserResource, which saves nickname and avatar before navigating. The
 * countdown state is shared by updateResendButton, the resend click and every bind error path that
 * resets it to zero.
 */
package com.yy.yyudbsec.activity;

import app.mask.PasswordUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.bodyCheck.BodyCheckItem;
import com.yy.yyudbsec.biz.bodyCheck.BodyCheckThread;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.GetUserResourceReq;
import com.yy.yyudbsec.protocol.pack.GetUserResourceRes;
import com.yy.yyudbsec.protocol.pack.v2.BindSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.BindSecureCenterRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterRes;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsReq;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.CommonEditText;
import com.yy.yyudbsec.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VerifySmsCodeActivity extends BaseBindActivity implements
		View.OnClickListener {

	/**
	 * Inner EditText taken from the CommonEditText widget; its text is read on Next and it gets
	 * the soft keyboard one second after onCreate.
	 */
	private EditText codeEdit;
	private Button resendButton;
	private Button nextButton;
	private TextView sendInfoText;
	private TextView refreshTips;

	private String mobile;
	/**
	 * Auth token from the intent, sent as userToken in the bind request.
	 */
	private String authenCode;
	private long yyUid;

	private String passport;
	private AppBar appBar;
	/**
	 * Filled from the bind response's bindId and then passed to loginSecureCenter as the login
	 * account.
	 */
	private String appInstId;

	/**
	 * Ranges from 0 to 60: 60 means the countdown has just started or been reset, and 0 means the
	 * resend button is enabled and no tick is pending.
	 */
	private int countDown = 60;

	/**
	 * Created with the activity on the main thread, so the countdown ticks it posts run on the UI
	 * thread and may touch views.
	 */
	Handler handler = new Handler();

	/**
	 * One countdown tick; updateResendButton reposts this same Runnable while countDown is above
	 * zero, which keeps the timer going.
	 */
	Runnable countDownTask = new Runnable() {

		@Override
		public void run() {
			updateResendButton();
		}
	};

	/**
	 * Last step after a successful secure-center login: it fetches nickname and avatar for the uid
	 * and stores them. It then returns to the activity named in the SHOULD_GO_BACK_TO_ACTIVITY
	 * extra, or falls back to openMainOrLogin.
	 */
	private void loadUserResource(long yyuid) {

		LogUtils2.info(this, "Start get User Resource");

		GetUserResourceReq getUserResourceReq = new GetUserResourceReq();
		// The account field carries the current time in milliseconds as text, not a passport.
		getUserResourceReq.setAccount(Long.toString(System.currentTimeMillis()));
		getUserResourceReq.setYyuid(yyuid);

		ProtoManager.getInstance().send(getUserResourceReq,
				new ResultCallback() {

					@Override
					public void onResult(BaseReq request, BaseRes response,
							LogEntry entry) {

						// Tags the network log entry with this screen's name; every callback here
						// does the same.
						entry.activity = VerifySmsCodeActivity.class
								.getSimpleName();

						showProgress(null, null);
						final GetUserResourceRes resp = (GetUserResourceRes) response;

						long mYYUid = resp.getYyuid();
						String mnickName = resp.getNickname();
						String mImagePath = resp.getAvatar();

						LogUtils2.infoFormat(this,
								"NickName: %s , ImagePath: %s , id: %s",
								mnickName, mImagePath,
								String.valueOf(mYYUid));
						// The response fields are stored without checking any result code.
						GalneDexApplication.accountHelper.updateUserResource(
								mnickName, mImagePath, mYYUid);

						LogUtils2.info(this, "Bind success!");

						// When the caller passed a ComponentName under this key, control goes back
						// to that activity instead of the main or login screen.
						final Bundle bundle = getIntent().getExtras();
						if (bundle != null) {
							final ComponentName componentName = bundle
									.getParcelable("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
							if (componentName != null) {
								Intent intent = new Intent();
								intent.setComponent(componentName);
								intent.putExtra(
										"yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY",
										true);
								// CLEAR_TOP with an explicit component brings back an existing
								// instance of the caller and drops the screens above it, including
								// this one.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

								finish();
								return;
							}
						}

						// Used only when no return target was supplied.
						openMainOrLogin();
					}
				});
	}

	/**
	 * Requests a new SMS code for the given token, mobile and passport. The callback updates the
	 * UI from uiStatus and does not touch the countdown.
	 */
	private void sendSms(String authenCode, String mobile, String passport) {
		LogUtils2.info(this, "Mobile: " + mobile);

		SendSmsReq sendSmsRq = new SendSmsReq();

		ReqHeaders.populateHeaders(sendSmsRq);
		sendSmsRq.token = authenCode;
		sendSmsRq.smsInfo = mobile;
		sendSmsRq.passport = passport;

		showProgressFromRes(R.string.tip_waiting, null);

		ProtoManager.getInstance().send(sendSmsRq, new ResultCallback() {

			@Override
			public void onResult(BaseReq request, BaseRes response,
					LogEntry entry) {

				entry.activity = VerifySmsCodeActivity.class.getSimpleName();

				showProgress(null, null);
				final SendSmsRes resp = (SendSmsRes) response;

				int rscode = resp.uiStatus;

				// uiStatus 0 shows the resent text with the number masked by
				// PasswordUtils.maskEdges, 1 shows an over-limit dialog, and any other value
				// toasts the response's own message.
				if (rscode == 0) {
					// 发送短信验证码成功
					sendInfoText.setText(R.string.tip_send_sms_success);
					refreshTips.setText(Html.fromHtml(String.format(
							getString(R.string.verify_code_has_resent),
							"<font color=\"#0085f1\">"
									+ PasswordUtils.maskEdges(VerifySmsCodeActivity.this.mobile, 3, 2)
									+ "</font>")));
					// Sets this activity as the resend button's listener again after a successful
					// send.
					resendButton.setOnClickListener(VerifySmsCodeActivity.this);
				} else if (rscode == 1) {
					// The dialog has only an OK button, and dismissing it reports the SMS-failure
					// action.
					CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
							VerifySmsCodeActivity.this);
					builder.setTitleRes(R.string.comm_dlg_title_info);
					builder.setMessageRes(R.string.tip_phone_over_limit);
					builder.setNegativeButtonRes(R.string.comm_btn_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ActionReporter
											.reportAction(UserAction.ACTION_error_phone_sms_failure);
								}
							});
					CustomDialog alert = builder.create();
					alert.show();
				} else {
					// 其他异常
					String errMsg = resp
							.getMessage(VerifySmsCodeActivity.this);
					// Unlike the bind errors, send failures do not reset countDown, so the button
					// stays disabled until the current countdown ends.
					ToastUtils.showShort(errMsg);
				}
			}
		});

	}

	// 绑定安全中心
	private void bindSecureCenter(String code) {
		// Sends the entered code together with the stored token, mobile and passport. On resCode 0
		// it saves the account and starts the login. For every other code it either shows the
		// error tip or also reopens resend.
		LogUtils2.info(this, "call bind secure center");

		// 壳子与安全中心ID绑定
		BindSecureCenterReq bindSecureCenterReq = new BindSecureCenterReq();
		ReqHeaders.populateHeaders(bindSecureCenterReq);

		// sessionId2 carries the application-wide instance id, not the bindId returned by this
		// request.
		bindSecureCenterReq.sessionId2 = GalneDexApplication
				.getAppInstId();
		bindSecureCenterReq.userToken = authenCode;
		bindSecureCenterReq.submitMobile = mobile;
		bindSecureCenterReq.passport = passport;
		bindSecureCenterReq.bindCode = code;

		showProgressFromRes(R.string.tip_waiting, null);

		ProtoManager.getInstance().send(bindSecureCenterReq,
				new ResultCallback() {

					@Override
					public void onResult(BaseReq request, BaseRes response,
							LogEntry entry) {

						entry.activity = VerifySmsCodeActivity.class
								.getSimpleName();

						showProgress(null, null);
						final BindSecureCenterRes resp = (BindSecureCenterRes) response;

						// Codes 1270091, 1270021, 1279900 and any unlisted code reset the
						// countdown to zero so a new SMS can be asked for at once. 1270020 and
						// 1270100 keep it running.
						switch (resp.resCode) {
						case 0:
							appInstId = resp.bindId;
							// The account must be added before loginSecureCenter, because that
							// method looks it up by passport in getAllAccount right away and
							// returns silently if it is absent.
							GalneDexApplication.accountHelper.addAccount(passport,
									resp.certificate,
									(byte) 0,
									yyUid, appInstId, resp.updateTime,
									resp.yyid);
							// The login runs asynchronously, so the steps below run before its
							// result arrives.
							loginSecureCenter(appInstId);
							ActionReporter
									.reportAction(UserAction.ACTION_ACCOUNT_SWAP);

							AccountData account = GalneDexApplication.accountHelper
									.getActivedAccount();
							// Switches from the current active account's uid to the new one; 0L
							// stands in for the old uid when there is no active account.
							GalneDexApplication.accountHelper.changeActiveAccount(
									(null == account) ? 0L
											: account.mYYUid, yyUid);

							final Bundle bundle = getIntent().getExtras();
							if (bundle != null) {
								final ComponentName componentName = bundle
										.getParcelable("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
								if (componentName != null) {
									// With a return target, navigation is left to the login
									// callback, which starts that activity and finishes this one.
									return;
								}
							}

							// When opened from a body-check item, the int extra is the item's
							// index (default 0), and that item is marked resolved instead of
							// opening MainActivity.
							if (getIntent().hasExtra(
									"AbstractBodyCheckContent")
									&& BodyCheckThread.instance != null
									&& BodyCheckThread.instance
											.getCheckItems() != null) {
								((BodyCheckItem) BodyCheckThread.instance
										.getCheckItems()
										.get(getIntent()
												.getIntExtra(
														"AbstractBodyCheckContent",
														0)))
										.setResolved(true);
							} else {
								// Set before starting MainActivity so it knows to refresh its
								// account list.
								MainActivity.refreshPending = true;
								Intent intent = new Intent(
										VerifySmsCodeActivity.this,
										MainActivity.class);
								startActivity(intent);
							}
							break;
						case 1270091:
							ToastUtils
									.showShort(R.string.tip_error_db_error);
							// Setting 0 before updateResendButton shows the plain resend label,
							// enables the button and posts no further tick; removeCallbacks first
							// drops the pending tick.
							countDown = 0;
							handler.removeCallbacks(countDownTask);
							updateResendButton();
							break;
						// A wrong code only shows an inline message and leaves the countdown
						// running.
						case 1270020:
							sendInfoText
									.setText(R.string.tip_error_code);
							break;
						case 1270021:
							ToastUtils
									.showShort(R.string.tip_code_expired);
							countDown = 0;
							handler.removeCallbacks(countDownTask);
							updateResendButton();
							break;
						case 1270100:
							ToastUtils.showShort(resp.description);
							break;
						case 1279900:
							ToastUtils.showShort(R.string.tip_error_unknown);
							countDown = 0;
							handler.removeCallbacks(countDownTask);
							updateResendButton();
							break;
						default:
							LogUtils2.infoFormat(this, "BindSecureCenter rescode:%d", resp.resCode);
							ToastUtils.showShort(R.string.tip_error_unknown);
							countDown = 0;
							handler.removeCallbacks(countDownTask);
							updateResendButton();
							break;
						}
					}
				});
	}

	// 登录安全中心
	private void loginSecureCenter(String appInstId) {
		// Finds the first stored account whose passport matches this screen's passport. It builds
		// a token from that account and logs in with the given instance id. Success updates the
		// account status and loads the user resource; any failure code shows a toast and then
		// navigates the same way as after success.
		LogUtils2.info(this, "loginSecureCenter,AppInstId: " + appInstId);

		try {

			List<AccountData> list = new ArrayList<AccountData>();
			List<AccountData> arrayList = GalneDexApplication.accountHelper.getAllAccount();

			// Stops at the first match, so with duplicate passports only the earliest account in
			// the list is used.
			for (AccountData loop : arrayList) {
				if (loop.mPassport.equals(passport)) {
					list.add(loop);
					break;
				}
			}

			// No match means no request, no progress dialog and no navigation.
			if (list.isEmpty()) {
				return;
			}

			AccountData account = list.get(0);
			LogUtils2.infoFormat(this, "Login secure center when bind, passport = %s", account.mPassport);

			LoginSecureCenterReq loginSecureCenterReq = new LoginSecureCenterReq();
			ReqHeaders.populateHeaders(loginSecureCenterReq);

			loginSecureCenterReq.account = appInstId;
			// The token comes from the stored account's passport, uid and saved certificate token
			// rather than the SMS auth code.
			loginSecureCenterReq.token = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
			loginSecureCenterReq.passport = passport;

			showProgressFromRes(R.string.tip_waiting, null);

			ProtoManager.getInstance().send(loginSecureCenterReq,
					new ResultCallback() {

						@Override
						public void onResult(BaseReq request, BaseRes response,
								LogEntry entry) {

							entry.activity = VerifySmsCodeActivity.class
									.getSimpleName();

							// Unlike the other callbacks, this one never calls showProgress(null,
							// null).
							final LoginSecureCenterRes ret = (LoginSecureCenterRes) response;
							switch (ret.resCode) {
							case 0:
								LogUtils2.info(this, "SUCCESS");
								byte status = (byte) ret.status;
								GalneDexApplication.accountHelper.updateAccountStatus(passport, status);
								break;
							case 1270100:
								LogUtils2.error(this,
										"LoginSecureCenter SERVICE_DESCRIBE!");
								ToastUtils.showShort(ret.description);
								break;
							case 1270091:
								LogUtils2.info(this,
										"LoginSecureCenterRes DB_ERR");
								ToastUtils.showShort(R.string.tip_error_db_error);
								break;
							case 1270092:
								LogUtils2.info(this,
										"LoginSecureCenterRes PARAM_ERR");
								ToastUtils.showShort(R.string.tip_error_params_error);
								break;
							case 1270001:
								LogUtils2.info(this,
										"LoginSecureCenter BLACKLIST");
								ToastUtils.showShort(R.string.tip_error_blacklist);
								break;
							case 1279900:
								LogUtils2.info(this,
										"LoginSecureCenterRes UNKNOWN_ERR");
								ToastUtils.showShort(R.string.tip_error_unknown);
								break;
							default:
								LogUtils2.infoFormat(this, "LoginSecureCenterRes rescode:%d", ret.resCode);
								String msg = getString(R.string.tip_error_unknown) + "," + ret.resCode;
								ToastUtils.showShort(msg);
								break;
							}

							// Only success goes on to loadUserResource; failures skip the profile
							// fetch but still leave the screen.
							if (ret.resCode == 0) {
								loadUserResource(yyUid);
							} else {
								// Same return-to-caller logic as in loadUserResource, with
								// openMainOrLogin as the fallback.
								final Bundle bundle = getIntent().getExtras();
								if (bundle != null) {
									final ComponentName componentName = bundle
											.getParcelable("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
									if (componentName != null) {
										Intent intent = new Intent();
										intent.setComponent(componentName);
										intent.putExtra(
												"yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY",
												true);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);

										finish();
										return;
									}
								}
								openMainOrLogin();
							}
						}
					});
		} catch (Exception e) {
			// Any exception while finding the account or building and sending the request ends up
			// here, for example a null account list, which makes the loop throw. The user then
			// sees the network error tip.
			ThrowableExtension.printStackTrace(e);
			LogUtils2.info(this, "Login secure center,default account is null");
			
			ToastUtils.showShort(R.string.tip_net_err);
			return;
		}
	}

	/**
	 * Binds the views, clears the inline message when the code field reports input, and shows the
	 * number masked by PasswordUtils.maskEdges. The app bar's back arrow is routed to
	 * showCancelBindDialog.
	 */
	private void initViews() {
		resendButton = (Button) findViewById(R.id.verify_message_btn_resend);
		nextButton = (Button) findViewById(R.id.verify_message_btn_next);
		CommonEditText editText = (CommonEditText) findViewById(R.id.verify_message_ed_code);
		// The check on the text length is met for any string, so each callback clears the inline
		// message.
		editText.setAutoVerifyListener(new CommonEditText.AutoVerifyListener() {

			@Override
			public void onVerify(String text) {
				if (text.length() >= 0) {
					sendInfoText.setText(null);
				}

			}
		});
		codeEdit = editText.getEditText();

		refreshTips = (TextView) findViewById(R.id.refresh_tips);
		sendInfoText = (TextView) findViewById(R.id.sms_showinfo_confrim);

		// The colour font tag is inserted into the format string as HTML, and Html.fromHtml
		// renders it as a coloured span.
		refreshTips.setText(Html.fromHtml(String.format(
				getString(R.string.verify_code_has_sent),
				"<font color=\"#0085f1\">"
						+ PasswordUtils.maskEdges(mobile, 3, 2)
						+ "</font>")));

		resendButton.setOnClickListener(this);
		// Disabled at first; updateResendButton enables it only when countDown reaches 0.
		resendButton.setEnabled(false);
		nextButton.setOnClickListener(this);

		appBar = (AppBar) findViewById(R.id.app_bar);
		appBar.setOnBackClickListener(new AppBar.OnBackClickListener() {

			@Override
			public void onBackClick(AppBar button, View view) {
				showCancelBindDialog();
			}
		});

	}

	/**
	 * Draws the current countdown state and schedules the next tick. Starting from 60, it shows 60
	 * and posts, and each second shows the next lower value. When 1 is shown, countDown drops to 0
	 * and one last tick shows "resend" and enables the button, about 60 seconds after the start.
	 */
	private void updateResendButton() {

		resendButton.setText(countDown > 0 ? getString(
				R.string.resend_count_down, countDown)
				: getString(R.string.resend));

		// The backgrounds change only at the boundary values, so ticks in between keep the
		// disabled look.
		if (countDown == 60)
			resendButton.setBackgroundResource(R.drawable.resend_cannot);
		if (countDown == 0)
			resendButton.setBackgroundResource(R.drawable.resend_age);

		resendButton.setEnabled(countDown > 0 ? false : true);

		// Decrement comes after the label is drawn, so the shown number is one more than the
		// stored value after each tick.
		if (countDown > 0) {
			countDown--;
			handler.postDelayed(countDownTask, 1000);
		}
	}

	/**
	 * Reads the intent extras, builds the views and starts the countdown. It does not send an SMS
	 * itself; a code is requested only through the resend button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verify_sms);

		mobile = getIntent().getStringExtra("yy.intent.extra.MOBILE");
		yyUid = getIntent().getLongExtra("yy.intent.extra.YYUID", 0);
		passport = getIntent().getStringExtra("yy.intent.extra.PASSPORT");

		authenCode = getIntent().getStringExtra(
				"yy.intent.extra.AUTHENCODE");

		setBindPassport(passport);
		initViews();
		// First call: countDown is 60, so this disables resend and starts the one-second ticks.
		updateResendButton();

		// One-shot timer on its own thread: after one second it asks for the soft keyboard on the
		// code field, then cancels itself so the thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {
				InputMethodManager inputManager = (InputMethodManager) VerifySmsCodeActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(codeEdit, 0);
				timer.cancel();
			}

		}, 1000);

	}

	/**
	 * 请求短信验证码
	 */
	private void requestSmsCode() {
		// The step is only logged; the auth code is read from the intent again and matches the
		// authenCode field set in onCreate.
		byte step = getIntent().getByteExtra("yy.intent.extra.STEP",
				(byte) 0);
		String authenCode = getIntent().getStringExtra(
				"yy.intent.extra.AUTHENCODE");

		LogUtils2.info(this, "Step: " + step + " AuthenCode: " + authenCode);
		sendSms(authenCode, mobile, passport);
	}

	/**
	 * Maps from_type 1, 2 and 3 to the new-account, email and question actions, and any other
	 * value, including a missing extra, to the phone action.
	 */
	private void reportNextClick() {
		UserAction action;
		switch (getIntent().getIntExtra("from_type", 0)) {
		case 1:
			action = UserAction.ACTION_bind_phone_from_new_account;
			break;
		case 2:
			action = UserAction.ACTION_bind_phone_from_email;
			break;
		case 3:
			action = UserAction.ACTION_bind_phone_from_question;
			break;
		default:
			action = UserAction.ACTION_bind_phone_from_phone;
			break;
		}

		ActionReporter.reportActionResult(action, ActionResult.ACTION_SUCCESS);
	}

	private void reportCancel() {
		UserAction action;
		// The default of 99, like 0 in the other methods, falls to the phone action.
		switch (getIntent().getIntExtra("from_type", 99)) {
		case 1:
			action = UserAction.ACTION_bind_phone_from_new_account;
			break;
		case 2:
			action = UserAction.ACTION_bind_phone_from_email;
			break;
		case 3:
			action = UserAction.ACTION_bind_phone_from_question;
			break;
		default:
			action = UserAction.ACTION_bind_phone_from_phone;
			break;
		}

		ActionReporter.reportActionResult(action, ActionResult.ACTION_CANCEL);
	}

	private void reportResendClick() {
		UserAction action;
		switch (getIntent().getIntExtra("from_type", 0)) {
		case 1:
			action = UserAction.ACTION_bind_phone_from_new_account;
			break;
		case 2:
			action = UserAction.ACTION_bind_phone_from_email;
			break;
		case 3:
			action = UserAction.ACTION_bind_phone_from_question;
			break;
		default:
			action = UserAction.ACTION_bind_phone_from_phone;
			break;
		}

		ActionReporter.reportActionResult(action, ActionResult.ACTION_CANCEL);
	}

	/**
	 * When opened from a body-check item, back closes the screen directly instead of showing the
	 * parent's cancel dialog.
	 */
	@Override
	protected void showCancelBindDialog() {
		if (getIntent().hasExtra(
				"AbstractBodyCheckContent")) {
			finish();
		} else {
			super.showCancelBindDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel report is sent after the system back handling has started finishing the
		// activity.
		super.onBackPressed();
		reportCancel();
	}

	@Override
	public void onClick(View v) {
		// Both buttons report their action before any validation, so each tap is counted even when
		// nothing is sent.
		if (v == nextButton) {
			ActionReporter.reportAction(UserAction.ACTION_bind_phone_next);
			reportNextClick();
			String code = codeEdit.getText().toString();
			// The code must be exactly 6 characters; for example "12345" or an empty field shows
			// the required tip and sends nothing.
			if (!TextUtils.isEmpty(code) && code.length() == 6) {
				bindSecureCenter(code);
			} else {
				sendInfoText
						.setText(R.string.tip_verify_code_required);
			}

		} else if (v == resendButton) {
			ActionReporter.reportAction(UserAction.ACTION_bind_validate_sms);
			reportResendClick();
			// Taps count only when the countdown has ended; resetting to 60 and calling
			// updateResendButton disables the button before the SMS request is sent.
			if (countDown == 0) {
				countDown = 60;
				updateResendButton();
				requestSmsCode();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the countdown does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(countDownTask);
		super.onDestroy();
	}
}
