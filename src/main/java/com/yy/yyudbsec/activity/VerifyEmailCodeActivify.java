/*
 * Screen where the user types the code sent to their security mailbox; a good code opens
 * BindPhoneActivity. onCreate reads the passport, context, email and authen code from the intent
 * extras, builds the views and starts a 60-second countdown that keeps the resend button disabled.
 * Next submits the six-character code as a VerifyCodeRequest, and resend restarts the countdown
 * and sends a LoginBindRequest. When the link is down, a click only connects and records
 * pendingAction, and onConnect later sends whichever request that field names. Replies arrive in
 * onRecvSuccess, which routes on response type and result code and logs each exchange through
 * RequestManager.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.mobile.uauth.UAuth;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.NetworkManager;
import com.yy.yyudbsec.ProtocolPacket;
import com.yy.yyudbsec.protocol.pack.ProtocolMessage;
import com.yy.yyudbsec.protocol.pack.message.AuthenSecurityResponse;
import com.yy.yyudbsec.protocol.pack.message.BaseResponse;
import com.yy.yyudbsec.protocol.pack.message.LoginBindRequest;
import com.yy.yyudbsec.protocol.pack.message.LoginBindResponse;
import com.yy.yyudbsec.protocol.pack.message.VerifyCodeRequest;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.ActionType;
import com.yy.yyudbsec.request.RequestManager;
import com.yy.yyudbsec.request.RequestRecord;
import com.yy.yyudbsec.utils.DialogUtils;
import com.yy.yyudbsec.utils.LogUtils;
import com.yy.yyudbsec.utils.RequestHelper;
import com.yy.yyudbsec.widget.CommonEditText;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import text.mask.EmailMasker;

/** 邮箱验证码确认页面 */
public class VerifyEmailCodeActivify extends BaseBindActivity implements
		View.OnClickListener {

	private Button resendButton;
	private Button nextButton;
	/**
	 * Seconds left before a resend is allowed; refreshResendButton shows it and decrements it, and
	 * the resend click does nothing unless it is exactly 0.
	 */
	int countdown = 60;
	Handler handler = new Handler();
	/**
	 * Built with this activity and posted once a second by refreshResendButton; onDestroy and the
	 * expired-code reply remove it from handler.
	 */
	Runnable countdownTask = new CountdownTask(this);
	EditText codeInput;
	TextView infoText;
	/**
	 * Context sent with each code check; it starts from the intent extra and is replaced when a
	 * resend reply with bindType 2 arrives.
	 */
	private String context;
	private String email;
	private String passport;
	/**
	 * onClick sets 1 for resend and 2 for next, and onConnect reads it to choose the request to
	 * send once a connection comes up; it is 0 before any click, which onConnect treats like 2.
	 */
	private int pendingAction;
	private String authenCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_email);
		Intent intent = getIntent();
		passport = intent.getStringExtra("yy.intent.extra.PASSPORT");
		context = (String) intent.getStringExtra("yy.intent.extra.CONTEXT");
		email = (String) intent.getStringExtra("yy.intent.extra.EMAIL");
		authenCode = getIntent().getStringExtra("yy.intent.extra.AUTHENCODE");
		initViews();
		refreshResendButton();
	}
	
	/**
	 * While countdown > 0 the label carries the seconds and the button stays disabled, then the
	 * value drops by one and countdownTask is posted one second later; at 0 the label loses its
	 * number, the button is enabled and nothing more is posted. For example, countdown 1 shows
	 * "重新发送(1)", disabled, and leaves 0 behind.
	 */
	final void refreshResendButton() {
		String txt = countdown > 0 ? "重新发送("+countdown+")" : "重新发送";
		resendButton.setText(txt);
		resendButton.setEnabled(countdown <= 0);
		if (countdown > 0) {
			--countdown;
			handler.postDelayed(countdownTask, 1000);
		}
	}
	
	private void initViews() {
		CommonEditText ced = (CommonEditText)findViewById(R.id.verify_email_ed_code);
		infoText = (TextView) findViewById(R.id.email_showinfo_confrim);
		ced.setAutoVerifyListener(new EmailAutoVerifyListener(this));
		codeInput = ced.getEditText();
		nextButton = (Button) findViewById(R.id.verify_email_btn_next);
		nextButton.setOnClickListener(this);
		resendButton = (Button) findViewById(R.id.verify_email_btn_resend);
		resendButton.setOnClickListener(this);
		// Also disabled here; refreshResendButton, called right after initViews, keeps it disabled
		// until the countdown reaches 0.
		resendButton.setEnabled(false);
		TextView resendTips = (TextView)findViewById(R.id.refresh_tips);
		if(email != null && email.contains("@")){
			String tmp = email.substring(0, email.indexOf("@"));
			if(tmp.length()<=3){
				String mask = EmailMasker.mask(email, 0, email.indexOf("@"));
				resendTips.setText("验证码已发送到您的密保邮箱"+mask+" ， 请查收");
			}else{
				String mask = EmailMasker.mask(email, 1, email.indexOf("@")-1);
				resendTips.setText("验证码已发送到您的密保邮箱"+mask+" ， 请查收");
			}
			
		}else{
			// Without an '@' the address is shown as it is, and a null email prints as "null"
			// through string concatenation.
			resendTips.setText("验证码已发送到您的密保邮箱"+email+" ， 请查收");
		}
		(new Timer()).schedule(new ResendTimerTask(this), 1000);
	}
	
	private void sendLoginBind() {
		LogUtils.info(this, "resend login bind request");
		// The request context is the current time in milliseconds, not the server context kept in
		// the context field.
		String ts = String.valueOf(System.currentTimeMillis());
		LoginBindRequest request = new LoginBindRequest();
		RequestHelper.fillCommon(request);
		request.context = ts;
		request.sha1Password = getIntent().getStringExtra("yy.intent.extra.SHA1PASSWORD");
		request.passport = getIntent().getStringExtra("yy.intent.extra.PASSPORT");
		request.bindType =1;
		LogUtils.info(this, "Context: " + request.toString());
		// Sent with an empty byte array, where submitCode passes a UAuth token.
		NetworkManager.getInstance().send(request, "lgaqcenter", new byte[0], 50364393);
	}

	@Override
	public void onClick(View view) {
		if (nextButton == view) {
			// Set before the code is validated, so a rejected code still marks next as the pending
			// action.
			pendingAction = 2;
			ActionReporter.report(ActionType.ACTION_verify_email_code_next);
			String code = codeInput.getText().toString().trim();
			// Only exactly six characters after trimming pass; " 12345 " trims to five characters
			// and shows the required-code tip.
			if (TextUtils.isEmpty(code) || code.length() != 6) {
				infoText.setText(R.string.tip_verify_code_required);
				return;
			}
			DialogUtils.showProgress(this, getString(R.string.tip_waitting), false);
			if (NetworkManager.getInstance().isConnected()) 
				submitCode(code);
			else
			{
				// This only connects; the code is sent from onConnect, which reads the input field
				// again.
				NetworkManager.getInstance().connect();
			}
		} else if (resendButton == view) {
			pendingAction = 1;
			ActionReporter.report(ActionType.ACTION_verify_email_code_resend);
			// Any nonzero countdown ignores the click, so taps during the 60 seconds send nothing,
			// though the action is still reported.
			if(0 != countdown){
				return;
			}
			DialogUtils.showProgress(this, getString(R.string.tip_waitting), false);
			// The countdown restarts before the request goes out, so a send that fails still
			// blocks resend for a minute.
			countdown = 60;
			refreshResendButton();
			if (NetworkManager.getInstance().isConnected()) 
				sendLoginBind();
			else
			{
				NetworkManager.getInstance().connect();
			}
		}
	}

	private void submitCode(String code) {
		VerifyCodeRequest request = new VerifyCodeRequest();
		RequestHelper.fillCommon(request);
		request.context = context;
		request.authenCode = authenCode;
		request.passport = passport;
		JSONObject obj = new JSONObject();
		try {
			obj.put("email_code", code);
		} catch (JSONException e) {
			LogUtils.error(this, "email code json gen error!", e);
		}
		// verifyData is JSON like {"email_code":"123456"}; if put fails, the error is logged and
		// the object is sent as it stands.
		request.verifyData = obj.toString();
		// The token comes from UAuth.getTokenB("mobagent"), unlike the resend request.
		NetworkManager.getInstance().send(request, "lgaqcenter", UAuth.getTokenB("mobagent"), 83918825);
	}

	@Override
	protected void onRecvTimeout(ProtocolMessage request) {
		super.onRecvTimeout(request);
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.error_msg_timeout);

		// Timeouts are reported by request type, under the same names onRecvSuccess uses for its
		// records.
		if (request instanceof VerifyCodeRequest) {
			RequestManager.getInstance().reportTimeout("AuthenSecurity", (BaseResponse) request, this);
		} else if (request instanceof LoginBindRequest) {
			RequestManager.getInstance().reportTimeout("LoginBind",(BaseResponse) request, this);
		}
	}

	@Override
	protected void onRecvSuccess(ProtocolMessage request, ProtocolPacket packet) {
		DialogUtils.dismissProgress();
		ProtocolMessage response = packet.getMessage();
		
		// Stays null for other response types, so the finally block commits nothing for them.
		RequestRecord task = null;
		try {
			if (response instanceof AuthenSecurityResponse) {
				AuthenSecurityResponse res = (AuthenSecurityResponse) response;
				task = RequestManager.getInstance().startRecord("AuthenSecurity", this);
				RequestManager.getInstance().fillRecord(task, (BaseResponse) request, res);
				String reason = res.reason;
				int rescode = res.resCode;
				LogUtils.debug(this, "AuthenSecurity Rescode:%d Reason:%s",rescode, reason);

				switch (rescode) {
				case 0:
					// Copies all current extras, including a CONTEXT refreshed by a resend reply,
					// and passes them on to BindPhoneActivity with from_type 2.
					Bundle bundle = new Bundle(getIntent().getExtras());
					bundle.putInt("from_type", 2);

					Intent intent =  new Intent(this,BindPhoneActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing removes this screen, so back from the bind-phone screen does not
					// return to it.
					finish();
					break;
					
				case 1270011:
					LogUtils.debug(this, "AuthenSecurity AUTHEN_FAIL");
					infoText.setText(R.string.tip_error_code);
					break;
				
				case 1270020:
					LogUtils.debug(this, "AuthenSecurity CODE_ERR");
					infoText.setText(R.string.tip_code_err);
					break;
				
				case 1270021:
					//加一行强制把你刷新
					countdown =0;
					// With countdown at 0 and the pending tick removed, refreshResendButton
					// enables the button at once, so the user can ask for a new code right away.
					handler.removeCallbacks(countdownTask);
					refreshResendButton();
					infoText.setText(R.string.tip_code_expired);					
					break;
				
				case 1270091:
					LogUtils.info(this, "AuthenSecurity DB_ERR");
					DialogUtils.showTip(this, R.string.tip_error_db_error);
					break;
				
				case 1270100:
					LogUtils.debug(this, "AuthenSecurity SERVICE_DESCRIBE!");
					DialogUtils.showTip(this, res.description);
					break;
				case 1279900:
					LogUtils.info(this, "AuthenSecurity UNKNOWN_ERR");
					DialogUtils.showTip(this, R.string.tip_error_unknown);
					break;
				// Codes not listed above only get the generic unknown-error tip.
				default:
					LogUtils.debug(this, "AuthenSecurity rescode:%d", rescode);
					DialogUtils.showTip(this, R.string.tip_error_unknown);
				}
			} else if (response instanceof LoginBindResponse) {				
				LoginBindResponse res = (LoginBindResponse) response;
				task = RequestManager.getInstance().startRecord("LoginBind", this);
				RequestManager.getInstance().fillRecord(task, (BaseResponse) request, res);
				String reason = res.reason;
				int rescode = res.resCode;
				LogUtils.debug(this, "LBRES Rescode:%d Reason:%s",rescode, reason);
				switch (rescode) {
				case 0:
					DialogUtils.dismissProgress();
					// Only bindType 2 shows the success tip and stores the new context; any other
					// bind type does nothing visible after a 0 code.
					switch(res.bindType) {
					case 2:
						DialogUtils.showTip(this, R.string.tip_email_code_send_success);
						context = res.context;
						// Writing it back into the intent means the extras copied on successful
						// verification carry the new context.
						getIntent().putExtra("yy.intent.extra.CONTEXT", context);
					}
					break;
				case 1270010:
					DialogUtils.showTip(this,R.string.tip_important_account_no_sec);
					break;

				case 1270003:  //密码错误
					DialogUtils.showTip(this,R.string.tip_error_password_or_passport);
					break;

				case 1279900:
					DialogUtils.showTip(this, R.string.tip_error_unknown);
					break;
				case 1270091:
					DialogUtils.showTip(this, R.string.tip_error_db_error);
					break;
				case 1270100:
					DialogUtils.showTip(this, res.description);
					break;
				default:
					DialogUtils.showTip(this, R.string.tip_error_unknown);
				}
			}
		} finally {
			// Pairs with startRecord in either branch, and it still runs if a handler throws.
			if (task != null)
				RequestManager.getInstance().commitRecord(task);
		}
	}

	@Override
	protected void onDisconnect() {
		super.onDisconnect();
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.tip_net_err);
	}

	@Override
	protected void onConnect() {
		super.onConnect();
		// Any other value, including the initial 0, submits the code currently in the field.
		if (pendingAction == 1) {
			sendLoginBind();
		} else {
			submitCode(codeInput.getText().toString().trim());
		}
	}

	@Override
	protected void onError() {
		super.onError();
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.tip_net_err);
	}

	@Override
	protected void onConnTimeout() {
		super.onConnTimeout();
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.tip_net_err);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActionReporter.report(ActionType.ACTION_bind_phone_from_email, ActionResult.ACTION_CANCEL);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the countdown stops posting once the screen is destroyed.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}
