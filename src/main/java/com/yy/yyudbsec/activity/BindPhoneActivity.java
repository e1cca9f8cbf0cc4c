/*
 * Collects a phone number for binding, checks it, prefixes the chosen country code and asks the
 * server to send a verification SMS. onCreate wires the views, opens the keyboard after a
 * one-second delay and sets the default country to +86. Choosing another country goes through
 * CountrySelectActivity with request code 534 and returns through onActivityResult. onClick
 * validates the input and calls sendVerifySms, which keeps a pending token, so a response that
 * arrives after the progress dialog was cancelled is ignored. On success the incoming extras plus
 * the full number go to VerifySmsCodeActivity, and this screen finishes.
 */
package com.yy.yyudbsec.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.adapter.CountryData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsReq;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.CommonEditText;
import com.yy.yyudbsec.widget.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 */

public class BindPhoneActivity extends BaseBindActivity implements
		View.OnClickListener {
	private Button nextButton;
	/**
	 * Read from the AUTHENCODE extra and sent as the request token.
	 */
	private String authEncode;
	private String passport;
	private CommonEditText bindPhoneView;
	private TextView showMsg;
	private TextView tv_country;
	private EditText phoneEdt;
	/**
	 * Holds the number as typed until validation passes, then the number with its area code in
	 * front; VerifySmsCodeActivity receives that prefixed form.
	 */
	private String phone;
	/**
	 * Copy of the request's context value. Cancelling the progress dialog sets it to null, and the
	 * response callback then drops the result.
	 */
	private String pendingRequestToken;
	/**
	 * Set to a +86 default in onCreate, so it is non-null before onClick reads its area code.
	 */
	CountryData.Country countryInfo;

	/**
	 * A null country, such as a result without the extra, leaves the current selection unchanged.
	 */
	private void setCountry(CountryData.Country country) {
		if (country != null) {
			countryInfo = country;
			tv_country.setText(String.format("%s(%s)", country.name, country.areaCode));
		}
	}

	/**
	 * When the intent carries the AbstractBodyCheckContent extra, closing the screen skips the
	 * cancel-bind dialog and just finishes.
	 */
	@Override
	protected void showCancelBindDialog() {
		if (getIntent().hasExtra("AbstractBodyCheckContent")) {
			finish();
		} else {
			super.showCancelBindDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 534 matches the request code in onSelectCountryClick. resultCode is not checked; only
		// the presence of data is.
		if (requestCode == 534 && data != null) {
			CountryData.Country country = (CountryData.Country) data.getSerializableExtra("country_info");
			setCountry(country);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports the source flow after the default back handling; from_type values other than 1
		// to 3 report nothing.
		reportFromType();
	}

	@Override
	public void onClick(View v) {
		// from_type 1, 2 or 3 names the flow that opened this screen. This report runs on every
		// tap, before the input is checked.
		int from_type = getIntent().getIntExtra("from_type", 0);
		switch (from_type) {
		case 1:
			ActionReporter.reportActionResult(
					UserAction.ACTION_bind_phone_from_new_account,
					ActionResult.ACTION_SUCCESS);
			break;
		case 2:
			ActionReporter.reportActionResult(
					UserAction.ACTION_bind_phone_from_email,
					ActionResult.ACTION_SUCCESS);
			break;
		case 3:
			ActionReporter.reportActionResult(
					UserAction.ACTION_bind_phone_from_question,
					ActionResult.ACTION_SUCCESS);
			break;
		default:
			break;
		}

		phone = phoneEdt.getText().toString();
		// 验证输入
		if (TextUtils.isEmpty(phone)) {
			showMsg.setText(R.string.tip_phone_number_required);
			setInputError(bindPhoneView);
			return;
		}

		// Input longer than 30 characters is rejected for every country.
		if (phone.length() > 30) {
			showMsg.setText(R.string.tip_chars_limit_in_30);
			setInputError(bindPhoneView);
			return;
		}

		// The stricter check applies only to +86. It needs 11 digits starting with 1, so
		// 12345678901 passes and 1234567890 fails.
		if (countryInfo.areaCode.equals("+86") && !isValidPhone(phone)) {
			showMsg.setText(R.string.tip_phone_number_invaild);
			setInputError(bindPhoneView);
			return;
		}
		// 验证输入 end

		phone = countryInfo.areaCode + phone;

		// The number sent is the area code plus the digits, so +86 and 12345678901 give
		// +8612345678901.
		sendVerifySms(authEncode, phone, passport);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);

		bindPhoneView = (CommonEditText) findViewById(R.id.bind_phone_et_num);
		phoneEdt = bindPhoneView.getEditText();
		nextButton = (Button) findViewById(R.id.bind_phone_btn_next);
		showMsg = (TextView) findViewById(R.id.bind_phone_et_num_show_msg);
		tv_country = (TextView) findViewById(R.id.bind_phone_tv_country);

		Intent intent = getIntent();
		authEncode = intent.getStringExtra("yy.intent.extra.AUTHENCODE");
		passport = intent.getStringExtra("yy.intent.extra.PASSPORT");

		nextButton.setOnClickListener(this);

		bindPhoneView.requestFocus();
		// Each edit clears the message and sets the gray style when the field is empty, or the
		// editing style otherwise.
		bindPhoneView.setAutoVerifyListener(new CommonEditText.AutoVerifyListener() {
			@Override
			public void onVerify(String arg0) {
				showMsg.setText("");
				if (arg0.length() == 0) {
					setInputNormal(bindPhoneView);
				} else {
					setInputEditing(bindPhoneView);
				}
			}
		});

		// Waits one second, then requests the soft keyboard from the timer's own thread and
		// cancels the timer, so the task runs once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) BindPhoneActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(bindPhoneView.getEditText(), 0);
				timer.cancel();
			}
		}, 1000);

		// Default country, so countryInfo is set before the first tap on next.
		countryInfo = new CountryData.Country();
		countryInfo.areaCode = "+86";
		countryInfo.name = "中国大陆";
		setCountry(countryInfo);
	}

	public void onSelectCountryClick(View v) {
		Intent intent = new Intent(this, CountrySelectActivity.class);
		startActivityForResult(intent, 534);
	}

	private void sendVerifySms(final String authCode, String mobile,
			final String passport) {
		LogUtils2.info(this, "call verifyMobile");

		SendSmsReq req = new SendSmsReq();
		ReqHeaders.populateHeaders(req);
		req.token = authCode;
		req.smsInfo = mobile;
		req.passport = passport;
		// Read after populateHeaders has run; it is compared in the callback to tell a live
		// request from a cancelled one.
		pendingRequestToken = req.context;

		// Cancelling the dialog only clears the pending token; the request itself still completes.
		showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestToken = null;
			}
		});

		ProtoManager.getInstance().send(req, new ResultCallback() {
			@Override
			public void onResult(BaseReq request, BaseRes response,
					LogEntry entry) {
				// Tags the log entry with this screen's name.
				entry.activity = BindPhoneActivity.class.getSimpleName();

				// cancel processing
				showProgress(null, null);

				// Checked after the progress dialog is dismissed, so the dialog closes even when
				// the result is dropped.
				if (pendingRequestToken == null) {
					// request cancelled
					return;
				}

				SendSmsRes res = (SendSmsRes) response;
				// uiStatus 0 counts as success and 1 as an error shown to the user; any other
				// value does nothing.
				if (res.uiStatus == 0) {
					// Copies every incoming extra and adds the full number, so the code screen
					// gets the auth code, passport and source as well.
					Bundle extras = new Bundle(getIntent().getExtras());
					extras.putString("yy.intent.extra.MOBILE", phone);

					Intent intent = new Intent(getApplicationContext(),
							VerifySmsCodeActivity.class);
					intent.putExtras(extras);
					startActivity(intent);

					// finish current activity
					finish();
				} else if (res.uiStatus == 1) {
					// mobile number invalid
					if (res.resCode == 1270014) {
						// This one result code gets a dialog whose OK button reports the
						// SMS-failure action. Any other code with uiStatus 1 shows the response's
						// own message as a toast.
						LogUtils2.info(this, "SendSms MOBILE_INVALID");
						CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
								BindPhoneActivity.this);
						builder.setTitleRes(R.string.comm_dlg_title_info);
						builder.setMessageRes(R.string.tip_phone_over_limit);
						builder.setPositiveButtonRes(R.string.comm_btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										ActionReporter
												.reportAction(UserAction.ACTION_error_phone_sms_failure);
									}
								});
						builder.create().show();
					} else {
						ToastUtils.showShort(res.getMessage(BindPhoneActivity.this));
					}
				} else {
					switch (res.uiStatus) {
					default:
						break;
					}
				}
			}
		});
	}

	private void setInputNormal(CommonEditText et) {
		EditText edittext = et.getEditText();
		edittext.setBackgroundResource(R.drawable.passwordbutton_style_gray);
	}

	private void setInputError(CommonEditText et) {
		EditText edittext = et.getEditText();
		edittext.setBackgroundResource(R.drawable.passwordbutton_style_error);
	}

	private void setInputEditing(CommonEditText et) {
		EditText edittext = et.getEditText();
		edittext.setBackgroundResource(R.drawable.passwordbutton_style_editing);
	}

	/**
	 * Digits only, starting with 1, exactly 11 characters.
	 */
	private boolean isValidPhone(String str) {
		return (TextUtils.isDigitsOnly(str) && str.startsWith("1")
				&& str.length() == 11);
	}

	/**
	 * The default of 99 falls into the default branch, so a missing extra returns without a
	 * report.
	 */
	private void reportFromType() {
		int from_type = getIntent().getIntExtra("from_type", 99);
		UserAction action = null;
		switch (from_type) {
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
			return;
		}
		ActionReporter.reportActionResult(action, ActionResult.ACTION_SUCCESS);
	}

}
