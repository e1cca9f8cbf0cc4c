/*
 * Lets a calling app obtain a login credential for a local account. onCreate reads the caller's
 * parameters from the "bundle" extra, and when they are complete initViews picks an account and
 * queries the app's name and logo. The login button turns on only after that query succeeds;
 * pressing it sends a MobtokenAuthorizationReq, and a matching successful reply finishes with
 * result 444111001 and a JSON extra. The current account can change through the provider's login
 * page, ChangeUserActivity, onNewIntent or a later resume, and each of these goes through
 * showAccount. Backing out, cancelling login, or still having no account after an add-account
 * round finishes with 444111002.
 */
package com.yy.android.udbauth.open.agent;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.udbauth.protocol.pack.ErrorMessages;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationReq;
import com.yy.udbauth.protocol.pack.MobtokenAuthorizationRes;
import com.yy.udbauth.protocol.pack.QueryAppNameReq;
import com.yy.udbauth.protocol.pack.QueryAppNameRes;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.SystemBarTintActivity;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.utils.DeviceIdUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ToastUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorityActivity extends SystemBarTintActivity {

	private FinalImageView avatarView;
	private FinalImageView appLogoView;
	private FinalImageView grantAppView;

	private TextView appNameView;
	private TextView usernameView;
	private TextView changeUserView;
	private TextView loginTipsView;

	private Button loginButton;

	private ProgressDialog progressDialog;

	/**
	 * Key passed to the provider's account lookups and to ChangeUserActivity; it starts null and
	 * is replaced by the login page's result.
	 */
	private String loginKey;
	private String callingPackage;
	/**
	 * Required by readIntentParams and sent as appSecret in both requests.
	 */
	private String callingSign;

	// request parameteres
	private int sdkVersion;
	private String appId;
	private String appKey;

	private int protocolVersion;
	private String format;

	private String appName;
	private String appVersion;
	private String deviceId;
	private String deviceInfo;
	// response parameters
	private String appLogo;

	private AccountInfo currentAccount;
	/**
	 * Millisecond timestamp sent as the request token of the app-name query.
	 */
	private String queryRequestTime;
	/**
	 * Token of the authorization request in flight; set to null when the progress dialog is
	 * cancelled, so the late reply no longer matches.
	 */
	private String authRequestTime;

	/**
	 * Stays 0 unless initViews started an add-account round; after that every resume adds one (see
	 * initViews).
	 */
	private int retryCount = 0;

	/**
	 * Makes the account the one requestAuthorization will send and shows its name and round
	 * avatar, with the small account icon while loading or on failure.
	 */
	private void showAccount(AccountInfo account) {
		currentAccount = account;
		usernameView.setText(currentAccount.username);
		avatarView.setIsCircle(true);
		avatarView.loadImageResources(currentAccount.avatarUrl,
				R.drawable.account_small, R.drawable.account_small);
		loginTipsView.setVisibility(View.VISIBLE);
	}

	private void handleAuthorizationResult(MobtokenAuthorizationRes res) {
		// A reply to a cancelled (or an earlier) request is dropped.
		if (authRequestTime == null || !authRequestTime.equals(res.requestToken)) {
			return;
		}
		// A null message only dismisses the dialog that requestAuthorization opened.
		showProgress(null, null);
		if (res.resultCode != 0) {
			ToastUtils.showLong(String.format(Locale.getDefault(), "授权登录失败，%s(%d)",
					ErrorMessages.getErrorMessage(res.resultCode, res.message),
					res.resultCode));
			return;
		}
		LogUtils2.debug(this, "AuthorityActivity : MobtokenAuthorizationRes + "
				+ res.yyuid, new Object[0]);
		// The caller receives the uid and the reply's extra data as a JSON string under "resjson".
		JSONObject json = new JSONObject();
		try {
			json.put("yyuid", res.yyuid);
			json.put("credit", res.extraData);
		} catch (JSONException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		Intent data = new Intent();
		data.putExtra("resjson", json.toString());
		setResult(444111001, data);
		finish();
		ActionReporter.reportEvent("授权登录", "授权成功");
	}

	/**
	 * Hides the title-bar spinner; on success it is the only place the login button is enabled, so
	 * authorization can't start before this query succeeds.
	 */
	private void handleAppNameResult(QueryAppNameRes res) {
		setProgressVisible(false);
		if (res.resultCode != 0) {
			ToastUtils.showLong(String.format(Locale.getDefault(),
					"获取应用信息失败，%s(%d)", ErrorMessages.getErrorMessage(
							res.resultCode, res.message), res.resultCode));
			return;
		}
		LogUtils2.debug(this, "AuthorityActivity : QueryAppNameRes + "
				+ res.appName, new Object[0]);
		appName = res.appName;
		appLogo = res.appId;

		loginButton.setEnabled(true);
		loginButton.setText("授权并登录");
		appNameView.setText(appName);
		appLogoView.loadImageResources(appLogo, R.drawable.auth_default_app_logo,
				R.drawable.auth_default_app_logo);
	}

	/**
	 * Returns false after it has already finished with a result code: 444222000 without an intent,
	 * 444222002 without the "bundle" extra, 444222003 when appid, appkey, calling_package or
	 * calling_sign is empty. The other fields may stay null or 0.
	 */
	private boolean readIntentParams() {
		if (getIntent() == null) {
			setResult(444222000);
			finish();
			return false;
		}
		Bundle data = getIntent().getBundleExtra("bundle");
		if (data == null) {
			setResult(444222002);
			finish();
			return false;
		}
		callingPackage = data.getString("calling_package");
		callingSign = data.getString("calling_sign");

		appId = data.getString("appid");
		appKey = data.getString("appkey");
		appName = data.getString("appname");
		appVersion = data.getString("appver");
		deviceId = data.getString("appdeviceid");
		deviceInfo = data.getString("appdeviceinfo");
		format = data.getString("format");
		protocolVersion = data.getInt("protover");
		sdkVersion = data.getInt("sdkver");
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
				|| TextUtils.isEmpty(callingPackage)
				|| TextUtils.isEmpty(callingSign)) {
			setResult(444222003);
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Needs readIntentParams to have filled the request fields first, since the views and both
	 * requests read them.
	 */
	private void initViews() {
		avatarView = (FinalImageView) findViewById(R.id.authority_iv_avatar);
		appLogoView = (FinalImageView) findViewById(R.id.authority_iv_app_logo);
		grantAppView = (FinalImageView) findViewById(R.id.authority_iv_grantapp);

		appNameView = (TextView) findViewById(R.id.authority_tv_app_name);
		usernameView = (TextView) findViewById(R.id.authority_tv_username);
		changeUserView = (TextView) findViewById(R.id.authority_tv_change_user);
		loginTipsView = (TextView) findViewById(R.id.authority_tv_login_tips);

		loginButton = (Button) findViewById(R.id.authority_btn_authlogin);

		appNameView.setText(appName);
		appLogoView.setIsCircle(false);
		appLogoView.setImageResource(R.drawable.auth_default_app_logo);
		grantAppView.setIsCircle(false);
		loginButton.setEnabled(false);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestAuthorization();
			}
		});
		changeUserView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuthorityActivity.this,
						ChangeUserActivity.class);
				intent.putExtra("auth_login_key", loginKey);
				startActivityForResult(intent, REQCODE_CHANGE_USER);
			}
		});

		// When the provider offers a login page, the account is chosen from its result in
		// onActivityResult; otherwise the first stored account is shown, or an add-account flow
		// starts.
		Intent loginIntent = AgentRegistry.getInstance().getLoginIntent(this);
		if (loginIntent != null) {
			startActivityForResult(loginIntent, REQCODE_LOGIN);
		} else {
			List<AccountInfo> accounts = AgentRegistry.getInstance()
					.findAccounts(loginKey);
			if (accounts == null || accounts.size() <= 0) {
				ToastUtils.showLong("没有可用帐户，请先登录!");
				AgentRegistry.getInstance().startAddAccount(this, loginKey);
				// Example: with this at 1, the onResume right after onCreate makes it 2 and the
				// next resume makes it 3. If there is still no account then, onResume finishes
				// with 444111002.
				retryCount++;
			} else {
				showAccount(accounts.get(0));
			}
		}
		// Runs in every branch, so the app name loads while the account choice is still pending.
		requestAppName();
		ActionReporter.reportEvent("授权登录", "打开页面");
	}

	private void requestAppName() {
		QueryAppNameReq req = new QueryAppNameReq();
		req.appId = appId;
		req.appKey = appKey;
		req.appSecret = callingSign;
		// The current time in milliseconds serves as the request token.
		req.requestToken = queryRequestTime = String.valueOf(System
				.currentTimeMillis());
		req.deviceId = deviceId;
		req.deviceInfo = deviceInfo;
		req.sdkVersion = String.valueOf(sdkVersion);
		req.signVersion = "2";
		setProgressVisible(true);
		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq req, BaseRes res, LogEntry entry) {
				entry.activity = AuthorityActivity.this.getClass().getSimpleName();
				handleAppNameResult((QueryAppNameRes) res);
			}
		});
	}

	/**
	 * Lets the provider refresh the account first, then sends its uid and mobToken together with
	 * the caller's credentials, this install's grant key and the device id.
	 */
	private void requestAuthorization() {
		if (currentAccount == null) {
			ToastUtils.showLong("没检测到已登录帐号，请先登录");
			return;
		}
		currentAccount = AgentRegistry.getInstance().refreshAccount(
				currentAccount);
		// A new token replaces the older one, so handleAuthorizationResult drops a reply to an
		// earlier click.
		authRequestTime = String.valueOf(System.currentTimeMillis());
		MobtokenAuthorizationReq req = new MobtokenAuthorizationReq();
		req.appId = appId;
		req.appKey = appKey;
		req.appSecret = callingSign;
		req.grantKey = GalneDexApplication.getAppInstId();
		req.requestToken = authRequestTime;
		req.sdkVersion = String.valueOf(sdkVersion);
		req.deviceId = deviceId;
		req.deviceInfo = deviceInfo;
		req.yyuid = currentAccount.uid;
		req.mobileNumber = currentAccount.mobToken;
		req.grantAppId = AgentRegistry.getInstance().getSessionToken();
		req.grantDeviceId = DeviceIdUtils.getDeviceId(this);
		req.signVersion = "2";
		// Cancelling the dialog doesn't stop the request; it clears the token so the reply is
		// ignored.
		showProgress("进行验证……", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				authRequestTime = null;
			}
		});
		ProtoManager.getInstance().send(req, new ResultCallback() {

			@Override
			public void onResult(BaseReq req, BaseRes res, LogEntry entry) {
				entry.activity = AuthorityActivity.this.getClass().getSimpleName();
				handleAuthorizationResult((MobtokenAuthorizationRes) res);
			}
		});
	}

	/**
	 * A null message only dismisses the dialog. Otherwise one dialog is reused, dismissed first if
	 * it is showing, and made cancellable by back but not by touching outside.
	 */
	public void showProgress(String msg, DialogInterface.OnCancelListener cancelListener) {
		if (msg == null) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.setMessage(msg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);
		// Skips showing while the activity is finishing, since a window for a closing activity
		// can't be shown.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * The title-bar spinner marks the app-name query; the dialog marks authorization.
	 */
	public void setProgressVisible(boolean visible) {
		findViewById(R.id.title_bar_progressbar).setVisibility(
				visible ? View.VISIBLE : View.GONE);
	}

	private final static int REQCODE_LOGIN = 129477;
	private final static int REQCODE_CHANGE_USER = 129488;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result from the provider's login page started in initViews.
		if (requestCode == REQCODE_LOGIN) {
			// back from login page
			if (resultCode == RESULT_CANCELED) {
				// cancel authorization
				setResult(444111002);
				finish();
				return;
			}

			// A result without data, or with any other code, leaves the current account unchanged.
			if (resultCode == RESULT_OK && data != null) {
				loginKey = data.getStringExtra("auth_login_key");
				List<AccountInfo> accounts = AgentRegistry.getInstance()
						.findAccounts(loginKey);
				if (accounts != null && accounts.size() > 0) {
					showAccount(accounts.get(0));
				}
			}
		} else if (requestCode == REQCODE_CHANGE_USER) {
			// back from change user page
			if (data != null) {
				// ChangeUserActivity puts the chosen account under the same extra key.
				AccountInfo account = (AccountInfo) data.getSerializableExtra("");
				if (account != null) {
					showAccount(account);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * Every back press, including the title-bar back button, reports 444111002 to the caller.
	 */
	@Override
	public void onBackPressed() {
		setResult(444111002);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authority);
		// When parameters are missing the activity has already finished, so no views are bound and
		// no requests are sent.
		if (readIntentParams()) {
			initViews();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Picks up an account that was added while this activity was in the background.
		if (currentAccount == null) {
			List<AccountInfo> accounts = AgentRegistry.getInstance()
					.findAccounts(loginKey);
			if (accounts != null && accounts.size() > 0) {
				showAccount(accounts.get(0));
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Counts resumes only after an add-account round has begun; see initViews for the worked
		// count.
		if (retryCount > 0) {
			retryCount++;
		}
		if (currentAccount == null) {
			List<AccountInfo> accounts = AgentRegistry.getInstance()
					.findAccounts(loginKey);
			if (accounts != null && accounts.size() > 0) {
				showAccount(accounts.get(0));
			} else if (retryCount > 2) {
				setResult(444111002);
				finish();
			}
		}
		super.onResume();
	}
}
