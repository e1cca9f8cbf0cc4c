/*
 * Re-checks the password of the active account before letting the user through the gesture lock or
 * into gesture-lock setup; the account name is shown masked and cannot be edited. The "target"
 * intent extra sets the button label, whether the close button and back key work, and where
 * navigateAfterLogin goes. bindAccount sends the encoded password in a LoginBindReq through
 * ProtoManager. The reply callback acts only while pendingRequestId is non-null, so cancelling the
 * progress dialog discards the reply. The static lastLoginTime lets target 2 skip the prompt
 * within one minute of a previous success.
 */
package com.yy.yyudbsec.activity;

import app.mask.PasswordUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.newGesture.SetGestureLockActivity;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.widget.CommonEditText;
import com.yy.yyudbsec.widget.CommonPWEditText;
import com.yy.yyudbsec.widget.SoftInputListenLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class GestureLoginActivity extends BaseActivity {
	private CommonEditText passportEdit;
	private CommonPWEditText passwordEdit;
	/**
	 * Context string of the request in flight; cancelling the progress dialog sets it to null, and
	 * the callback then ignores the reply.
	 */
	private String pendingRequestId;
	/**
	 * Entry mode read from the "target" extra; values other than 1, 2 and 3 take the same path as
	 * 0: close button hidden and MainActivity as the destination.
	 */
	private int target=0;
	/**
	 * Read only when target is 3: true leads to SetGestureLockActivity after login, false sets the
	 * gesture lock key to 2 and returns to SetActivity.
	 */
	private boolean tag=true;
	/**
	 * Static, so it is shared across instances of this screen in the process; it is set only when
	 * a reply has uiStatus 0.
	 */
	private static long lastLoginTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_lock);
		// 填充浮动面板视图
		ViewStub panelVS = (ViewStub) findViewById(R.id.login_bind_vs_login_pancel);
		panelVS.inflate();
		
		passportEdit = (CommonEditText) findViewById(R.id.set_act_bind_ed_passport);
		passwordEdit = (CommonPWEditText) findViewById(R.id.set_act_bind_ed_password);
		// 当账号清空时，密码也相应清空
		passportEdit.setAutoVerifyListener(new CommonEditText.AutoVerifyListener() {
			@Override
			public void onVerify(String newText) {
				if (newText.length() == 0) {
					passwordEdit.setText("");
				}
			}
		});
		
		findViewById(R.id.forget_password).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("android.intent.action.VIEW");    
			            Uri content_url = Uri.parse("https://security.example/p/pwd/fgt/m/index.do");   
			            intent.setData(content_url);
			            GestureLoginActivity.this.startActivity(intent);

					}
				});

		Button bindBtn = (Button) findViewById(R.id.set_act_bind_btn_bind);
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccount();
			}
		});

		// 用户名框不可用
		AccountData accountData = GalneDexApplication.accountHelper
				.getActivedAccount();
		if (accountData != null) {
			EditText edPassport = passportEdit.getEditText();
			// Only the masked text is shown; the request later takes the unmasked mPassport from
			// the account.
			edPassport.setText(PasswordUtils.maskDefault(accountData.mPassport));
		}
		View cleanButton = passportEdit.getCleanButton();
		EditText edit = passportEdit.getEditText();
		// Disabled, not focusable and with its clean button hidden, so the account cannot be
		// changed on this screen.
		edit.setEnabled(false);
		cleanButton.setVisibility(View.GONE);
		cleanButton.setEnabled(false);
		edit.setFocusable(false);
		edit.setFocusableInTouchMode(false);
		
		
		target = getIntent().getIntExtra("target", 0);
		
		ImageView imgButton = (ImageView) findViewById(R.id.close_button);
		imgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Target 3 opens SetActivity before finishing; every other target only finishes.
				if(target == 3){
					intent = new Intent(GestureLoginActivity.this, SetActivity.class);
					if (intent != null) {
						startActivity(intent);
					}
				}
				finish();
			}
			
		});
		if(target == 1){
			bindBtn.setText(R.string.set_lock_login);
			imgButton.setVisibility(View.INVISIBLE);
			setFinishEnabled(false);
			
		}else if(target == 2){
			bindBtn.setText(R.string.set_lock_login_v);
			imgButton.setVisibility(View.VISIBLE);
			// Example: success at time t, then reopening at t+45000 ms gives 45000 ≤ 60000 and
			// goes straight to SetGestureLockActivity; at t+61000 the prompt stays. While
			// lastLoginTime is still 0 the difference is far above the window.
			if (System.currentTimeMillis() - lastLoginTime <= 60000) {
				navigateAfterLogin();
			}
		}else if(target == 3){
			tag=getIntent().getBooleanExtra("tag", true);
		}else{
			imgButton.setVisibility(View.INVISIBLE);
			setFinishEnabled(false);
		}
		
		// 弹出输入法
		final Timer timer = new Timer();
		// Asks for the soft keyboard after one second, then cancels the timer so its thread ends.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(passportEdit.getEditText(), 0);
				timer.cancel();
			}
		}, 1000);
		SoftInputListenLinearLayout mInputLayoutView = (SoftInputListenLinearLayout) findViewById(R.id.login_lock_layout_main);
        mInputLayoutView.bindViews(R.id.forget_password, R.id.tab_icon);
	}
	
	private void bindAccount() {
		AccountData accountData = GalneDexApplication.accountHelper
				.getActivedAccount();

		// Trimmed before the check, so a password of only spaces counts as empty and nothing is
		// sent.
		String password = passwordEdit.getText().trim();
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showShort(R.string.tip_password_required);
			return;
		}

		// Without an active account it returns silently; this runs after the password check, so
		// the empty-password toast still appears.
		if (accountData == null) {
			return;
		}

		LoginBindReq req = new LoginBindReq();

		ReqHeaders.populateHeaders(req);

		req.token = CryptoUtils.encodePassword(password);

		req.passport = accountData.mPassport;
		req.bindStatus = 0;
		// The send time in milliseconds tags the request and is stored as the pending id.
		req.context = String.valueOf(System.currentTimeMillis());
		pendingRequestId = req.context;
		showProgressFromRes(R.string.tip_waiting,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestId = null;
					}
				});
		// 异步请求，处理返回数据
		ProtoManager.getInstance().send(req, new ResultCallback() {
			@Override
			public void onResult(final BaseReq baseReq, final BaseRes baseRes,
					LogEntry logEntry) {
				logEntry.activity = GestureLoginActivity.class.getSimpleName();
				showProgress(null, null);
				// Null means the user cancelled the wait, so a late reply changes nothing.
				if (GestureLoginActivity.this.pendingRequestId != null) {

					LoginBindRes res = (LoginBindRes) baseRes;

					// Status 0 records the time and navigates. Status 1 with resCode 1270003 shows
					// the wrong-password text, and any other resCode shows the server's message
					// and returns. Any other status shows the generic failure text.
					switch (res.uiStatus) {
					case 0:
						// 记录上次登录成功时间
						lastLoginTime = System.currentTimeMillis();
						navigateAfterLogin();
						break;
					case 1:
						int msgId = R.string.set_lock_login_f;
						if (res.resCode == 1270003) {
							msgId = R.string.wrong_password;
						} else {
							ToastUtils.showShort(res.getMessage(getApplicationContext()));
							return;
						}
						ToastUtils.showShort(msgId);
						break;
					default:
						ToastUtils.showShort(R.string.set_lock_login_f);
					}
				}
			}
		});
	}

	private void navigateAfterLogin() {
		// Clears the need-lock setting before any destination is chosen.
		SettingsPrefs.INSTANCE.setNeedLock(false);

		Intent intent = null;
		// 0 and any unknown value go to MainActivity; 1 also sets the gesture lock key to 2 first;
		// 2 goes to SetGestureLockActivity with the target passed on; 3 depends on tag.
		switch (target) {
		case 0:
			intent = new Intent(this, MainActivity.class);
			break;
		case 1:
			SettingsPrefs.INSTANCE.setGestureLockKey(2);
			intent = new Intent(this, MainActivity.class);
			break;
		case 2:
			intent = new Intent(this, SetGestureLockActivity.class);
			intent.putExtra("target", target);
			break;
		case 3:
			if(tag){
				intent = new Intent(this, SetGestureLockActivity.class);
			}else{
				SettingsPrefs.INSTANCE.setGestureLockKey(2);
				intent = new Intent(this, SetActivity.class);
			}
			break;
		default:
			intent = new Intent(this, MainActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}
	
	public void exitApp() {
		GalneDexApplication.handleExitPress();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with target 1 exits the app; with target 3 it opens SetActivity without finishing
		// this screen; other targets keep the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(target == 1){
				exitApp();
				return true;
			}
			if(target == 3){
				Intent intent = new Intent(GestureLoginActivity.this, SetActivity.class);
				startActivity(intent);
				return true;
			} 
		}
		return super.onKeyDown(keyCode, event);
	}
}
