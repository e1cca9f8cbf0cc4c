/*
 * Lets the active account set a new password through two entry fields that are checked as the user
 * types and as focus moves between them. The submit button is enabled only when both entries match
 * and pass checkPasswordValid. That check also writes the tip text, so each call updates the
 * visible message. The first field sends strength levels to messageHandler, which lights one of
 * the strength bars. On submit, the request carries the encoded new password and a token built
 * from the account, plus an RSA copy for one uid range; a success result updates the body-check
 * state and closes the screen.
 */
package com.yy.yyudbsec.activity;

import app.mask.PasswordUtils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.udbauth.crypto.Encryptor;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.bodyCheck.BodyCheckThread;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.ModifyPasswordReq;
import com.yy.yyudbsec.protocol.pack.v2.ModifyPasswordRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.CommonPWEditText;

import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
	private CommonPWEditText passwordEdit;
	private CommonPWEditText confirmEdit;
	private Button submitButton;
	private LinearLayout strengthLayout;
	private TextView tipsText;
	/**
	 * Slot 0 is the shared background bar, shown whenever any level is shown; slots 1 to 4 are
	 * single levels, and only one of them is visible at a time.
	 */
	private Button[] strengthButtons = new Button[5];
	String rsaKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);

		submitButton = (Button) findViewById(R.id.modify_password_btn_submit);
		passwordEdit = (CommonPWEditText) findViewById(R.id.modify_password_et_password_23);
		confirmEdit = (CommonPWEditText) findViewById(R.id.modify_password_et_password_confrim);
		strengthLayout = (LinearLayout) findViewById(R.id.modify_password_strong_layout);

		tipsText = (TextView) findViewById(R.id.modify_password_txt_tips);

		AppBar appBar = (AppBar) findViewById(R.id.app_bar);
		appBar.setOnActionClickListener(new AppBar.OnActionClickListener() {

			@Override
			public void onActionClick(AppBar bar, View view) {
				WebActivity.openChangePassword(ModifyPasswordActivity.this);
			}
		});
		strengthButtons[0] = (Button) findViewById(R.id.pwd_password_23_bg);
		strengthButtons[1] = (Button) findViewById(R.id.pwd_password_23_1);
		strengthButtons[2] = (Button) findViewById(R.id.pwd_password_23_2);
		strengthButtons[3] = (Button) findViewById(R.id.pwd_password_23_3);
		strengthButtons[4] = (Button) findViewById(R.id.pwd_password_23_4);
		// Passing -1 hides every bar until the user types.
		showStrengthBars(-1);

		// Submit starts disabled; only the listeners below switch it on.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text is what gets submitted, while only its masked form goes into
				// the event report.
				String password = passwordEdit.getText().trim();
				ActionReporter.reportEvent(
						UserAction.ACTION_ModifyPW_submit.getStatKey(), passwordEdit
								.getMaskedText(password));
				submitPassword(password);
			}
		});

		// The password field posts strength indices to messageHandler, which sets the bars through
		// handleStrengthIndex.
		passwordEdit.setImgMsgHander(messageHandler);
		passwordEdit
				.setOnMyFocusChangeListener(new CommonPWEditText.OnMyFocusChangeListener() {

					@Override
					public void onMyFocusChange(boolean focusStatus,
							EditText edit) {
						String pasString = passwordEdit.getText();
						String conString = confirmEdit.getText();
						if (focusStatus) {
							ActionReporter
									.reportAction(UserAction.ACTION_ModifyPW_step1);
							tipsText.setText("");
							if (conString.length() == 0) {
								setNormalBackground(confirmEdit);
								tipsText.setText("");
							}
							if (pasString.length() == 0) {
								setEditingBackground(passwordEdit);
							} else {
								// On focus gain with text present, submit is enabled only when
								// both entries match and the password is valid.
								setSubmitEnabled(pasString
										.equals(conString)
										&& checkPasswordValid(pasString));
							}
						} else {
							if (pasString.length() == 0) {
								tipsText.setText("");
								setEditingBackground(passwordEdit);
							} else {
								if (checkPasswordValid(pasString)) { // 密码合法
									tipsText.setText("");
									setEditingBackground(passwordEdit);
								} else {
									// On blur with an invalid password, the confirm field is
									// marked as an error only when the two entries also differ.
									if (!pasString.equals(conString)) {
										setSubmitEnabled(false);
										setErrorBackground(confirmEdit);
									} else {
										setSubmitEnabled(false);
									}
								}
							}
						}
					}
				});
		passwordEdit.setAutoVerifyListener(new CommonPWEditText.OnAutoVerifyListener() {

			@Override
			public void onAutoVerify(String pas) {
				tipsText.setText("");
				// An empty first entry also clears the confirm field and disables submit, so a
				// stale confirmation can never match a new password.
				if (pas.length() == 0) {
					showStrengthBars(-1);
					tipsText.setText("");
					confirmEdit.getEditText().setText("");
					setNormalBackground(confirmEdit);
					setSubmitEnabled(false);
					strengthLayout.setVisibility(View.GONE);

				} else {
					strengthLayout.setVisibility(View.VISIBLE);
					if (checkPasswordValid(pas)) {
						// 密码验证正确
						setEditingBackground(passwordEdit);
						String secString = confirmEdit.getText();
						if (secString.length() == 0) {
							// 二次密码为空时进行处理
							tipsText.setText("");
							clearPassword(confirmEdit);
						}
						// This compares the confirm text as it stands after the possible clear
						// above.
						if (!confirmEdit.getText().equals(pas)) {
							setSubmitEnabled(false);
						} else {
							setSubmitEnabled(true);
						}
					} else {
						// 密码验证失败
						setErrorBackground(passwordEdit);
						setSubmitEnabled(false);
					}
				}

			}
		});
		confirmEdit
				.setOnMyFocusChangeListener(new CommonPWEditText.OnMyFocusChangeListener() {

					@Override
					public void onMyFocusChange(boolean focusStatus,
							EditText edit) {
						String pasString = passwordEdit.getText();
						String conString = confirmEdit.getText();
						if (focusStatus) {
							ActionReporter
									.reportAction(UserAction.ACTION_ModifyPW_step2);
							// Submit is enabled only if the first entry is non-empty, valid and
							// equal to the confirmation.
							setSubmitEnabled(pasString.length() > 0
									&& checkPasswordValid(pasString)
									&& pasString.equals(conString));
							if (!checkPasswordValid(pasString)) {
								// 密码错误
								setErrorBackground(passwordEdit);
							}
							setEditingBackground(confirmEdit);
						} else {
							if (pasString.length() > 0
									&& checkPasswordValid(pasString)
									&& pasString.equals(conString)) {
								setSubmitEnabled(true);
								setEditingBackground(confirmEdit);
								tipsText.setText("");
							} else {
								setSubmitEnabled(false);
								setErrorBackground(confirmEdit);
								tipsText.setText("二次输入不一致");
							}
						}
					}
				});
		confirmEdit.setAutoVerifyListener(new CommonPWEditText.OnAutoVerifyListener() {

			@Override
			public void onAutoVerify(String pas) {
				String passwString = passwordEdit.getText().toString();
				// A shorter confirmation is checked as a prefix. With password "abcdefgh1", typing
				// "abc" stays neutral and "abx" shows the mismatch tip. An equal entry is then
				// validated, and any longer or different entry is an error.
				if (pas.length() < passwString.length()) {
					if (pas.equals(passwString
							.substring(0, pas.length()))) {
						setEditingBackground(confirmEdit);
						tipsText.setText("");
					} else {
						setErrorBackground(confirmEdit);
						tipsText.setText("二次输入不一致");
					}
				} else if (pas.length() <= passwString.length()
						&& passwString.equals(pas)) {
					if (checkPasswordValid(pas)) {
						setEditingBackground(confirmEdit);
						tipsText.setText("");
						setSubmitEnabled(true);
						return;
					} else {
						setErrorBackground(confirmEdit);
					}
				} else {
					setErrorBackground(confirmEdit);
					tipsText.setText("二次输入不一致");
				}
				// Every path except a valid exact match, which returns early, ends here and
				// disables submit.
				setSubmitEnabled(false);

			}
		});
		rsaKey = "";
	}

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		// 定义匿名内部类，覆写handleMessage()方法
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The strength index arrives in the message bundle under the key "index".
			int index = (Integer) bundle.get("index");

			handleStrengthIndex(index);
		}
	};

	@SuppressLint("NewApi")
	private void handleStrengthIndex(int index) {
		int progress = -1;
		// Indices 0 to 3 map to bars 1 to 4; for example, index 2 lights bar 3. Any other index
		// keeps -1 and hides all bars.
		switch (index) {
		case 0:
			progress = 1;
			break;
		case 1:
			progress = 2;
			break;

		case 2:
			progress = 3;
			break;

		case 3:
			progress = 4;
			break;
		}
		showStrengthBars(progress);

	}

	private void submitPassword(String pas) {
		AccountData actiAccount = GalneDexApplication.accountHelper
				.getActivedAccount();
		// With no active account, no request is sent.
		if (actiAccount == null) {
			Log.i("", "");
		} else {
			modifyPassword(actiAccount, pas);
		}
	}

	private void modifyPassword(AccountData account, String pas) {
		boolean sendRsaPsd = isInUidRange(account);
		sendModifyRequest(account, pas, sendRsaPsd);
	}

	/**
	 * Each rule is checked in turn, and the first one that fails sets its tip and returns false.
	 * For "12345678", the length of 8 passes, there is no whitespace, and a length below 9 with no
	 * non-digit character rejects it as all digits. "123456789" passes that rule and goes on to
	 * the strength check.
	 */
	private boolean checkPasswordValid(String password) {
		int length = password.length();

		if (length < 8 || length > 20) {
			tipsText.setText("密码长度为8-20个字符");
			return false;
		}
		if (Pattern.compile("\\s").matcher(password).find()) {
			tipsText.setText("密码不能包含空格");
			return false;
		}
		if (length < 9
				&& !Pattern.compile("\\D").matcher(password)
						.find()) {
			tipsText.setText("不能是9位以下纯数字");
			return false;
		}
		if (PasswordUtils.checkStrength(password) == PasswordUtils.PasswordStrength.PasswordStrengthWeak) {
			tipsText.setText("请不要使用过于简单的密码");
			return false;
		}
		// When the password is valid, the tip is cleared, so an earlier error message does not
		// stay on screen.
		tipsText.setText(null);
		return true;
	}

	private void setNormalBackground(CommonPWEditText pasEditText) {
		pasEditText.getEditText().setBackgroundResource(
				R.drawable.passwordbutton_style_init);
	}

	private void setEditingBackground(CommonPWEditText pasEditText) {
		pasEditText.getEditText().setBackgroundResource(
				R.drawable.passwordbutton_style_editing);
	}

	private void setErrorBackground(CommonPWEditText pasEditText) {
		pasEditText.getEditText().setBackgroundResource(
				R.drawable.passwordbutton_style_error);
	}

	private void setSubmitEnabled(boolean enabled) {
		submitButton.setEnabled(enabled);
		if (enabled) {
			// The button label changes together with its enabled state.
			submitButton.setText(R.string.save_password);
		} else {
			submitButton.setText(R.string.toolkit_item_modify_psd);
		}
	}

	private boolean isInUidRange(AccountData account) {
		long uid = account.mYYUid;
		// The lower bound is inclusive and the upper bound exclusive: 50000001 gives true and
		// 50101000 gives false.
		boolean inUidRange = (uid < 50101000 && uid >= 50000001);
		return inUidRange;
	}

	private void sendModifyRequest(AccountData account, String pas,
			boolean isInUidRange) {
		ModifyPasswordReq req = new ModifyPasswordReq();
		ReqHeaders.populateHeaders(req);
		req.account = GalneDexApplication.getAppInstId();
		req.newPassword = CryptoUtils.encode(pas);
		// The old password field carries a token generated from the passport, uid and account
		// token, not a stored password.
		req.oldPassword = TokenGenerator.generateToken(account.mPassport,
				account.mYYUid, account.mToken);
		req.passport = account.mPassport;
		// verifyCode is set only for accounts in the uid range. If encryption throws, it becomes
		// an empty string and the request is still sent.
		if (isInUidRange) {
			try {
				Encryptor encryptor = Encryptor.getInstance(rsaKey);
				String rsaString = encryptor.encrypt(pas.toString());
				req.verifyCode = rsaString;
				LogUtils2.info(this, "change duowan password,passport:"
						+ req.passport);
			} catch (Exception e) {
				req.verifyCode = "";
				LogUtils2.info(this, "encrypt duowan password RSAException");
			}
		}
		showProgressDialog("", null, false);
		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq req, BaseRes res, LogEntry entry) {
				entry.activity = ModifyPasswordActivity.class.getSimpleName();
				showProgress((String) null, (DialogInterface.OnCancelListener) null);
				ModifyPasswordRes resp = (ModifyPasswordRes) res;
				// The callback acts on three result codes: 0 leads to the success path, 1 shows
				// the server message, and 8 opens the exit dialog. Any other code gets no further
				// handling here.
				if (resp.uiStatus == 0) {
					onModifySuccess(resp);
				} else if (resp.uiStatus == 1) {
					ToastUtils.showLong(resp
							.getMessage(getApplicationContext()));
				} else if (resp.uiStatus == 8) {
					showExitDialog();
				}
			}
		});
	}

	private void showStrengthBars(int stregth) {
		// The loop starts at 1 and hides only the level bars, because the background bar in slot 0
		// is set in the branch below.
		for (int i = 1; i < strengthButtons.length; i++) {
			strengthButtons[i].setVisibility(View.INVISIBLE);
		}
		if (stregth >= 0) {
			strengthButtons[stregth].setVisibility(View.VISIBLE);
			strengthButtons[0].setVisibility(View.VISIBLE);
		} else {
			strengthButtons[0].setVisibility(View.INVISIBLE);
		}
	}

	private void clearPassword(CommonPWEditText edittext) {
		edittext.getEditText().setText("");
		edittext.getEditText().setBackgroundResource(
				R.drawable.passwordbutton_style_init);
	}

	void onModifySuccess(ModifyPasswordRes res) {
		Intent intent = getIntent();
		// When the screen was opened with this extra, its int value picks the check item to mark
		// resolved, with 0 as the default. Otherwise an unresolved item 2 sets
		// MainActivity.refreshPending.
		if (intent.hasExtra("AbstractBodyCheckContent")) {
			if (BodyCheckThread.instance != null
					&& BodyCheckThread.instance.getCheckItems() != null) {
				BodyCheckThread.instance.getCheckItems().get(
						intent.getIntExtra(
								"AbstractBodyCheckContent",
								0)).setResolved(true);
			}
		} else {
			if (BodyCheckThread.instance != null
					&& BodyCheckThread.instance.getCheckItems() != null) {
				if (!BodyCheckThread.instance.getCheckItems().get(2)
						.isResolved()) {
					MainActivity.refreshPending = true;
				}
			}
		}

		LogUtils2.info(this, "ModifyPassword SUCCESS!");
		// The active account is read again here, and the success toast depends on whether its uid
		// falls in the range.
		if (isInUidRange(GalneDexApplication.accountHelper.getActivedAccount())) {
			ToastUtils.showLong("密码已修改成功");
		} else {
			ToastUtils.showShort(R.string.tip_modify_password_success);
		}
		finish();
	}
}
