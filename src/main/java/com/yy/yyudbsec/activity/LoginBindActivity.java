/*
 * Signs the user in with a passport and password and binds that account to this device's list of
 * locally stored accounts. Input is checked in validateAndBind, gated on privacy consent in
 * bindWithPrivacyCheck, sent by doBind, and the reply is routed by handleLoginBindResponse to the
 * matching verification screen. pendingBindToken ties each reply to the request that is still
 * awaited. On the no-account layout a version check runs at start; if there is no network then,
 * the receiver runs it once when connectivity returns. The receiver also reacts to account-change
 * broadcasts, and Back on an empty account list exits the app.
 */
package com.yy.yyudbsec.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.statusbar.helper.StatusBarHelper;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.update.UpdateChecker;
import com.yy.yyudbsec.biz.update.UpdateListener;
import com.yy.yyudbsec.biz.update.VersionInfo;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.baidu.PassportSdkManager;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.VersionUtils;
import com.yy.yyudbsec.widget.CommonEditText;
import com.yy.yyudbsec.widget.CommonEditText.AutoVerifyListener;
import com.yy.yyudbsec.widget.CommonPWEditText;
import com.yy.yyudbsec.widget.CustomDialog;
import com.yy.yyudbsec.widget.DownloadProgressDialog;
import com.yy.yyudbsec.widget.SoftInputListenLinearLayout;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBindActivity extends BaseActivity {

    private CommonEditText passportEditText;
    private EditText passwordEditText;
    /**
     * Last trimmed inputs saved by validateAndBind; the email branch of the reply handler reads
     * password again to hash it.
     */
    private String passport;
    private String password;
    private CheckBox privacyCheckBox;
    /**
     * Context of the bind request whose reply is still wanted; cleared when the progress dialog is
     * cancelled so a late reply is dropped.
     */
    private String pendingBindToken;
    /**
     * Starts true so a version check skipped for lack of network is retried once by the receiver;
     * the no-account path in onCreate clears it after checking.
     */
    private boolean networkRetryPending = true;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it only acts while this
     * activity exists.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("yy.intent.action.CHANGE_ACCOUNT")) {
                openMainOrLogin();
            }
            else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && NetworkUtils.isNetworkAvailable(context)) {
                // Only reached when the broadcast is a connectivity change and a network is now
                // available.
                LogUtils2.info(this, "net state changed");
                if (networkRetryPending) {
                    checkVersion();
                    // Cleared after the first retry so later connectivity changes don't start more
                    // version checks.
                    networkRetryPending = false;
                }
            }
        }
    };

    //检查版本
    private UpdateListener versionCheckListener = new UpdateListener() {
        @Override
        public void onCheckFailed() {

        };

        @Override
        public void onUpdateInfo( final VersionInfo info) {
            // The reply arrives asynchronously and may come after the activity began finishing,
            // when a dialog can no longer be shown.
            if ( isFinishing() ) {
                return;
            }
            String localVersion = GalneDexApplication.getVersionName();
            LogUtils2.info( "localVersion>>", localVersion );
            LogUtils2.info( "checkVersion>>", info.toString() );
            // Going by the < 0 test, a dialog is only considered when the local version compares
            // lower than the server's.
            if ( VersionUtils.compareVersion( localVersion, info.version ) < 0 ) {
                // Type 1 (optional) updates are only offered on Wi-Fi; type 2 is offered on any
                // network. Any other type shows nothing.
                boolean wifiNetworkEnable = NetworkUtils.getNetworkType( getApplicationContext() ) == ConnectivityManager.TYPE_WIFI;
                if ( (info.updateType == 1 && wifiNetworkEnable) || info.updateType == 2 ) {
                    // 提示更新对话框
                    showUpdateDialog( info );
                }
            }
        };
    };

    /**
     * Builds the message from the update type: type 2 gets a short "version too old" line, type 1
     * lists version, package size and changes. With another type the text is empty.
     */
    private void showUpdateDialog( final VersionInfo info ) {
        StringBuilder sb = new StringBuilder();
        if ( 2 == info.updateType ) {
            sb.append( "当前版本过低，请升级后使用" );
        } else if ( 1 == info.updateType ) {
            sb.append( "最新版本：" );
            sb.append( info.version );
            sb.append( "\n" );
            sb.append( "安装包大小：" );
            sb.append( info.packageSize );
            sb.append( "\n" );
            sb.append( "更新内容：" );
            sb.append( "\n" );
            sb.append( info.content );
        }

        TextView dialogMsg = new TextView( this );
        dialogMsg.setText( sb.toString() );
        dialogMsg.setTextColor( 0xFF333333 );
        dialogMsg.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16.5f );
        // 30 dp converted to pixels; at density 3.0 this is 90 px of left padding.
        int contentLeftPadding = (int) (30 * getResources().getDisplayMetrics().density);
        dialogMsg.setPadding( contentLeftPadding, 0, 0, 0 );
        // forceUpdate decides both cancelability and the positive button: forced updates can't be
        // dismissed by Back and show Exit, optional ones show Later.
        new CustomDialog.CustomDialogBuilder( this ).setTitleRes( R.string.title_dialog_new_version )
                .setCancelable( !info.forceUpdate ).setCustomView( dialogMsg ).setPositiveButtonRes(
                        info.forceUpdate ? R.string.exit : R.string.comm_btn_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                // The report distinguishes forced from optional declines before
                                // the app is possibly closed below.
                                ActionReporter.reportAction( info.forceUpdate ? UserAction.ACTION_force_update_cancel: UserAction.ACTION_advice_update_cancel );
                                if (info.forceUpdate) {
                                    // Declining a forced update ends every activity instead of
                                    // letting the user continue on the old version.
                                    GalneDexApplication.finishAllActivities();
                                }
                                dialog.dismiss();
                            }
                        } ).setNegativeButtonRes( R.string.update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                ActionReporter.reportAction( info.forceUpdate ? UserAction.ACTION_force_update_update_now: UserAction.ACTION_advice_update_update_now );
                                // A forced dialog is left showing so the user can't go on while
                                // the download dialog runs.
                                if ( !info.forceUpdate ) {
                                    dialog.dismiss();
                                }
                                DownloadProgressDialog dpd = new DownloadProgressDialog( LoginBindActivity.this,
                                        info );
                                dpd.show();
                            }
                        } ).create().show();
    }

    /**
     * 退出应用
     */
    public void exitApp() {
    	GalneDexApplication.handleExitPress();
    }

    /**
     * Each call builds a new checker; its result comes back through
     * versionCheckListener.onUpdateInfo.
     */
    public void checkVersion() {
        new UpdateChecker( getApplicationContext(), versionCheckListener ).checkVersion();
    }

    /**
     * Routes a bind reply. An account already bound locally only gets a toast. uiStatus 0 goes on
     * to securityStatus; 1 shows the server message; any other value logs resCode and shows a
     * generic error.
     */
    private void handleLoginBindResponse(LoginBindReq req, LoginBindRes res) {
        if ( GalneDexApplication.accountHelper.isBinded( res.uname ) ) {
            ToastUtils.showShort( R.string.tip_account_binded );
            return;
        }
        switch (res.uiStatus) {
            case 0: {
                LogUtils2.info(this, "LoginBind SUCCESS");
                // 根据返回的安全项（手机、问题、邮箱）跳转不同的界面
                Intent intent;
                // Picks the verification screen from the account's security item: 3 SMS to mobile,
                // 2 email code, 1 protection question, 0 none, which leads to phone binding. Any
                // other value starts nothing and leaves this screen open.
                switch (res.securityStatus) {
                    case 3:
                        String mobile=null;
                        try {
                            JSONObject passport = new JSONObject(res.passport);
                            // A missing or malformed passport JSON leaves mobile null; the SMS
                            // screen is still started with that null.
                            mobile = passport.getString("mobile");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Bundle bundle = new Bundle();
                        bundle.putLong( "yy.intent.extra.YYUID", res.yyuid );
                        bundle.putString( "yy.intent.extra.PASSPORT", res.uname );
                        bundle.putString( "yy.intent.extra.CONTEXT", res.context );
                        bundle.putString( "yy.intent.extra.MOBILE", mobile );

                        bundle.putString( "yy.intent.extra.AUTHENCODE", res.authenCode );
                        // add_build is passed through unchanged so the next screen knows this bind
                        // was started to add an account.
                        bundle.putString( "add_build", getIntent().getStringExtra( "add_build" ) );

                        // The return target and its auth_login_key are only forwarded when the
                        // caller supplied a component to return to.
                        ComponentName cn = (ComponentName)getIntent().getParcelableExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
                        if (cn != null) {
                            bundle.putString( "auth_login_key", getIntent().getStringExtra( "auth_login_key" ) );
                            bundle.putParcelable("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY", cn);
                        }

                        intent = new Intent(this, VerifySmsCodeActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing here keeps this screen off the back stack once verification
                        // takes over; every navigating branch does the same.
                        finish();
                        break;
                    case 2:
                        String email=null;
                        try {
                            JSONObject passport = new JSONObject(res.passport);
                            email = passport.getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The email screen gets the SHA-1 of the password typed here, so password
                        // must still hold the value sent with this request.
                        String sha1Password = CryptoUtils.sha1(password);

                        Bundle bundle2 = new Bundle();
                        bundle2.putLong( "yy.intent.extra.YYUID", res.yyuid );
                        bundle2.putString( "yy.intent.extra.PASSPORT", res.uname );
                        bundle2.putString( "yy.intent.extra.EMAIL", email );
                        bundle2.putString( "yy.intent.extra.CONTEXT", res.context );
                        bundle2.putString( "yy.intent.extra.SHA1PASSWORD", sha1Password );
                        bundle2.putString( "yy.intent.extra.AUTHENCODE", res.authenCode );
                        bundle2.putString( "add_build", getIntent().getStringExtra( "add_build" ) );
                        // from_type tells the next screen which branch sent the user: 2 for email,
                        // 3 for question, 1 for no security item.
                        bundle2.putInt( "from_type", 2 );

                        ComponentName cn2 = (ComponentName)getIntent().getParcelableExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
                        if (cn2 != null) {
                            bundle2.putString( "auth_login_key", getIntent().getStringExtra( "auth_login_key" ) );
                            bundle2.putParcelable("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY", cn2);
                        }
                        
                        intent = new Intent(getApplicationContext(), VerifyEmailCodeActivity.class);
                        intent.putExtras(bundle2);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                        String question = null;
                        try {
                            JSONObject passport;
                            passport = new JSONObject(res.passport);
                            question = passport.getString("question");
                        } catch (JSONException e) {
                            LogUtils2.logException(this, e);
                        }
                        // Unlike the mobile and email branches, a missing question aborts the
                        // navigation and the user stays here with no message.
                        if (TextUtils.isEmpty(question)) {
                            LogUtils2.warn(this, "LoginBind question is null!");
                            return;
                        }
                        Bundle bundle3 = new Bundle();
                        bundle3.putLong( "yy.intent.extra.YYUID", res.yyuid );
                        bundle3.putString( "yy.intent.extra.PASSPORT", res.uname );
                        bundle3.putString( "yy.intent.extra.CONTEXT", res.context );
                        bundle3.putString( "yy.intent.extra.AUTHENCODE", res.authenCode );
                        bundle3.putInt( "from_type", 3 );
                        bundle3.putString( "add_build", getIntent().getStringExtra( "add_build" ) );

                        ComponentName cn3 = (ComponentName)getIntent().getParcelableExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
                        if (cn3 != null) {
                            bundle3.putString( "auth_login_key", getIntent().getStringExtra( "auth_login_key" ) );
                            bundle3.putParcelable("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY", cn3);
                        }
                        
                        // The single question is wrapped in a one-element array because the extra
                        // is read as a string array.
                        String[] questionData = {question};
                        bundle3.putStringArray( "extra_question" , questionData);

                        intent = new Intent(this, VerifyProtectQuestionActivity.class);
                        intent.putExtras(bundle3);
                        startActivity(intent);
                        finish();
                        break;
                    case 0:
                        // 没有安全项，跳转绑定手机
                        Bundle bundle4 = new Bundle();
                        bundle4.putLong( "yy.intent.extra.YYUID", res.yyuid );
                        bundle4.putString( "yy.intent.extra.PASSPORT", res.uname );
                        bundle4.putString( "yy.intent.extra.CONTEXT", res.context );
                        bundle4.putString( "yy.intent.extra.AUTHENCODE", res.authenCode );
                        bundle4.putString( "add_build", getIntent().getStringExtra( "add_build" ) );
                        bundle4.putInt( "from_type", 1 );

                        ComponentName cn4 = (ComponentName)getIntent().getParcelableExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
                        if (cn4 != null) {
                            bundle4.putString( "auth_login_key", getIntent().getStringExtra( "auth_login_key" ) );
                            bundle4.putParcelable("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY", cn4);
                        }

                        intent = new Intent(this, BindPhoneActivity.class);
                        intent.putExtras(bundle4);
                        startActivity(intent);
                        finish();
                        break;
                }
                break;
            }
            case 1: {
                ToastUtils.showShort(res.getMessage(this));
                // This code also opens the no-protection screen on top, without finishing this
                // activity.
                if ( res.resCode == 1270010 ) {
                    LogUtils2.info(this, "LoginBind NO_SECURITY");
                    Intent intentNoPsd = new Intent( this, NoPsdProtectActivity.class );
                    startActivity( intentNoPsd );
                }
                break;
            }
            default:
                LogUtils2.errorFormat(this, "LoginBind rescode:%d", res.resCode);
                ToastUtils.showShort(R.string.tip_error_unknown);
                break;
        }
    }

    /**
     * Sends the bind request. The password itself is not put into the request; the token field
     * holds its SHA-1 hex digest. accountList lists the accounts already stored, or is null when
     * there are none.
     */
    private void doBind(final String passport, String password ) {
        LoginBindReq req = new LoginBindReq();
        ReqHeaders.populateHeaders( req );
        req.token = CryptoUtils.sha1(password);
        req.passport = passport;
        req.bindStatus = 1;
        req.accountList = getAccountsJson();

        // Recorded after ReqHeaders.populateHeaders so it holds whatever context the headers
        // placed on this request.
        pendingBindToken = req.context;
        showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the wait dialog abandons the request: its reply is discarded in
                // onResult.
                pendingBindToken = null;
            }
        });
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(final BaseReq req, BaseRes res, LogEntry entry) {
                entry.activity = LoginBindActivity.class.getSimpleName();
                // A reply whose context differs from the awaited one belongs to an older request
                // and is ignored, leaving the progress dialog up for the newer one.
                if (pendingBindToken != null && !pendingBindToken.equals(((LoginBindReq) req).context)) {
                    return;
                }
                // Passing nulls hides the progress dialog before the reply is handled or dropped.
                showProgress(null, null);
                // Null here means the user cancelled the wait, so the reply is not acted on.
                if (pendingBindToken == null) {
                    return;
                }
                handleLoginBindResponse((LoginBindReq) req, (LoginBindRes) res);
            }
        });
    }

    /**
     * Binds at once when consent is given or no checkbox exists, else asks for consent first. Any
     * exception while building the dialog is only printed, so nothing is sent in that case.
     */
    private void bindWithPrivacyCheck( final String passport, final String password) {

        try {

            // The titlebar layout chosen when accounts exist never runs setupPrivacyCheckBox, so
            // the field stays null and no consent is required there.
            if (privacyCheckBox == null) {
                doBind(passport,password);
                return;
            }

            if (privacyCheckBox.isChecked()) {
                doBind(passport,password);
                return;
            }

            View view = LayoutInflater.from(LoginBindActivity.this).inflate(R.layout.check_privaty_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(LoginBindActivity.this).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setView(view);
            TextView message = (TextView) view.findViewById(R.id.custom_dlg_message);
            Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
            Button okButton = (Button) view.findViewById(R.id.btn_ok);
            
            String tx = "需同意隐私政策才能操作";
            String tag = "隐私政策";
            // from and to bound the policy words inside the message so only they are coloured and
            // clickable.
            int from = tx.lastIndexOf(tag);
            int len = tag.length();
            int to = from+len;
            SpannableStringBuilder style = new SpannableStringBuilder(tx);
            style.setSpan(new ClickableSpan(){
                @Override
                    public void onClick(View widget) {
                        WebActivity.openSafeCenter(LoginBindActivity.this);
                    }
                @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }, from, to,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置文本颜色
            style.setSpan(new ForegroundColorSpan(Color.rgb(253,200,70)), from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            message.setText(style);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            message.setMovementMethod(LinkMovementMethod.getInstance());

            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Ticking the box records consent, so the next bind goes straight through
                    // without this dialog.
                    privacyCheckBox.setChecked(true);
                    doBind(passport,password);
                }
            });
            dialog.show();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the screen was opened to add an account (add_build extra equal to
     * "add_build") or at least one account is stored. setFinishEnabled is true only in the
     * add-account case. A database error counts as no accounts.
     */
    private boolean checkAccountState () {
        String add_build = getIntent().getStringExtra( "add_build" );

        if (add_build != null && add_build.equals("add_build") ) {
            setFinishEnabled(true);
            return true;
        }

        setFinishEnabled(false);

        try {
            if ( GalneDexApplication.accountHelper.getAccountSize() > 0 ) {
                return true;
            }
        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }

        return false;
    }

    /**
     * 验证passport和password。
     * @return 输入有误时为 true
     */
    private boolean validateAndBind () {
        // Values are trimmed, so input made only of spaces counts as empty.
        passport = passportEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();

        // Checks run in order and the first failure picks the toast: empty passport, then a
        // passport with an inner space, then empty password.
        int resId = 0;
        if ( TextUtils.isEmpty( passport ) ) {
            resId = R.string.tip_passport_required;
        } else if ( passport.contains( " " ) ) {// contains space
            resId = R.string.tip_passport_contain_space;
        } else if ( TextUtils.isEmpty( password ) ) {
            resId = R.string.tip_password_required;
        } else {
            bindWithPrivacyCheck(passport, password);
            // false tells the editor-action listener the event was not consumed, so the keyboard's
            // default action still runs after the bind starts.
            return false;
        }

        if (resId != 0) {
            ToastUtils.showShort( resId );
        }
        // true consumes the editor action, keeping the keyboard and focus on the fields so the
        // user can correct the input.
        return true;
    }

    /**
     * Serialises stored account ids as a JSON array of objects; ids 11 and 22 give
     * [{"yyuid":"11"},{"yyuid":"22"}]. An empty list returns null, not "[]".
     */
    private String getAccountsJson() {
        List< AccountData > accountList = GalneDexApplication.accountHelper.getAllAccount();
        StringBuilder result = null;
        for ( AccountData account : accountList ) {
            // The first element opens the array; each later one is preceded by a comma, so no
            // trailing comma appears.
            if ( result == null ) {
                result = new StringBuilder();
                result.append( "[" );
            } else {
                result.append( "," );
            }
            result.append( String.format( "{\"yyuid\":\"%s\"}", account.mYYUid ) );
        }
        if ( result != null ) {
            result.append( "]" );
        }
        return result == null ? null : result.toString();
    }

    /**
     * Turns the policy part of the checkbox label into a tappable link. Any failure is printed and
     * the label stays as laid out; privacyCheckBox may already be set by then.
     */
    private void setupPrivacyCheckBox() {
        try {
            privacyCheckBox = (CheckBox) findViewById( R.id.cbPrivaty );
            // The movement method lets the ClickableSpan in the label receive taps.
            privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

            String tx = "我已阅读并同意 <<隐私权保护政策>>";
            String tag = "<<隐私权保护政策>>";
            int from = tx.lastIndexOf(tag);
            int len = tag.length();
            int to = from+len;
            SpannableStringBuilder style = new SpannableStringBuilder(tx);
            style.setSpan(new ClickableSpan(){
                @Override
                    public void onClick(View widget) {
                        WebActivity.openSafeCenter(LoginBindActivity.this);
                    }
                @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                }, from, to,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置文本颜色
            style.setSpan(new ForegroundColorSpan(Color.rgb(253,200,70)), from, to, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            privacyCheckBox.setText(style);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void loginWithBaidu() {
        PassportSdkManager psm = new PassportSdkManager( this );
        psm.login("extra_login_with_username");
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The answer chooses the layout and also decides which parts of setup below run.
        boolean hasAccount = checkAccountState();

        if ( hasAccount ) {
            setContentView(R.layout.activity_login_bind_with_titlebar);
        } else {
            //没有任何账号时，清空保存的手势密码
            if ( GalneDexApplication.accountHelper.getActivedAccount() == null &&
                    (GalneDexApplication.accountHelper.getAllUnactivedAccount() == null || GalneDexApplication.accountHelper.getAllUnactivedAccount().size()== 0) ) {
               
                // Runs only when there is no active account and no inactive account, so no stored
                // gesture setting outlives every account.
                SettingsPrefs.INSTANCE.setGestureLockKey(2);
                SettingsPrefs.INSTANCE.setGesturePassword(null);
            }
            
            setContentView( R.layout.activity_login_bind );
            // Only the no-account layout gets status bar styling and the soft-keyboard listener.
            StatusBarHelper.with(this).titleBar(findViewById(R.id.login_bind_layout_main)).init();

            SoftInputListenLinearLayout v = (SoftInputListenLinearLayout) findViewById(R.id.login_bind_layout_main);
            v.bindViews(R.id.forget_password, R.id.tab_icon);

            setupPrivacyCheckBox();

            // With no network now, networkRetryPending stays true and the receiver runs the check
            // once a connection appears.
            if ( NetworkUtils.isNetworkAvailable( this ) ) {
                checkVersion();
                networkRetryPending = false;
            }
        }

        findViewById(R.id.forget_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://account.example/p/pwd/fgt/m/index.do"));
                // Passing the URL through a chooser lets the user pick the app that opens it.
                Intent chooser = Intent.createChooser(intent, null);
                startActivity(chooser);
            }
        });

        // These three entries are only wired on the no-account layout, which is where this code
        // looks them up.
        if (!hasAccount) {
            //账号解封
            View mAccountException = findViewById(R.id.iv_account_exception);
            mAccountException.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.openFaceUnban(LoginBindActivity.this);
                }
            });

            //账号申诉提交
            View appealView = findViewById(R.id.iv_account_appeal);
            appealView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.openComplaintSubmit(LoginBindActivity.this);
                }
            });
            //申诉查询
            View query_appealView = findViewById(R.id.iv_query_appeal_result);
            query_appealView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.openComplaintQuery(LoginBindActivity.this);
                }
            });

        }

        findViewById(R.id.baidu_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithBaidu();
            }
        });

        ViewStub vs = (ViewStub)findViewById( R.id.login_bind_vs_login_pancel);
        // The login panel lives in the stub, so it must be inflated before the two fields below
        // are looked up.
        vs.inflate();
        
        passportEditText = (CommonEditText) findViewById( R.id.set_act_bind_ed_passport );
        passwordEditText = ((CommonPWEditText) findViewById( R.id.set_act_bind_ed_password )).getEditText();

        passportEditText.setAutoVerifyListener(new AutoVerifyListener() {
                @Override
                public void onVerify( String text ) {
                    // Emptying the passport field also clears the password.
                    if ( text.length() == 0 ) {
                        passwordEditText.setText("");
                    }
                }
            });

        passwordEditText.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The return value follows validateAndBind: consumed on bad input, not
                    // consumed once binding starts.
                    return validateAndBind();
                }
            });

        findViewById( R.id.set_act_bind_btn_bind ).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Success is reported for pressing the button, before the input is
                        // validated.
                        ActionReporter.reportActionResult(UserAction.ACTION_start_bind, ActionResult.ACTION_SUCCESS);
                        validateAndBind();
                    }
                });

        // One receiver handles both account changes and connectivity changes.
        IntentFilter intentFilter = new IntentFilter( "yy.intent.action.CHANGE_ACCOUNT" );
        intentFilter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
        registerReceiver( networkReceiver, intentFilter );
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver( networkReceiver );
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // Only Back with no stored accounts is handled here; a database error or any other key
            // falls through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && GalneDexApplication.accountHelper.getAccountSize() < 1) {
                ComponentName cn = (ComponentName)getIntent().getParcelableExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
                // A caller that asked to be returned to gets normal Back handling; otherwise the
                // app exits.
                if (cn != null) {
                    return super.onKeyUp(keyCode, event);
                } else {
                	exitApp();
                    return true;
                }
            }
        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }
        return super.onKeyUp(keyCode, event);
    }
}
