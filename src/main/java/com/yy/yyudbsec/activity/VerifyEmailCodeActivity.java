/*
 * Drives the step where the user types a six-character code mailed to their protection address
 * before moving on to phone binding. onCreate builds the views from intent extras, shows a partly
 * masked address and starts a 60-second resend countdown, driven by a Handler runnable that
 * reposts itself each second. Next sends the code in an AuthenSecurityReq; success forwards the
 * extras to BindPhoneActivity and finishes. Resend, once the countdown has reached zero, restarts
 * it and sends a LoginBindReq to mail a new code. Both requests share one cancel scheme: a context
 * field is set before sending, nulled if the progress dialog is cancelled, and checked when the
 * reply arrives.
 */
package com.yy.yyudbsec.activity;

import app.mask.PasswordUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.AuthenSecurityReq;
import com.yy.yyudbsec.protocol.pack.v2.AuthenSecurityRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.widget.CommonEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyEmailCodeActivity extends BaseBindActivity
    implements View.OnClickListener {

  private String passport;
  private String email;
  /**
   * Context of the latest login-bind exchange; replaced by the one a successful resend returns,
   * and nulled when the resend progress dialog is cancelled so its reply is dropped.
   */
  private String bindContext;
  /**
   * Set just before a code check is sent and nulled when that check's progress dialog is
   * cancelled; the reply handler acts only while it is non-null.
   */
  private String pendingContext;
  private String authenCode;

  private EditText codeEditText;
  private Button nextButton;
  private Button resendButton;

  private void initViews() {
    setContentView(R.layout.activity_verify_email);
    Intent intent = getIntent();
    passport = intent.getStringExtra("yy.intent.extra.PASSPORT");
    bindContext = intent.getStringExtra("yy.intent.extra.CONTEXT");
    email = intent.getStringExtra("yy.intent.extra.EMAIL");
    authenCode = getIntent().getStringExtra("yy.intent.extra.AUTHENCODE");
    codeEditText = ((CommonEditText) findViewById(R.id.verify_email_ed_code)).getEditText();
    nextButton = (Button) findViewById(R.id.verify_email_btn_next);
    nextButton.setOnClickListener(this);
    resendButton = (Button) findViewById(R.id.verify_email_btn_resend);
    resendButton.setOnClickListener(this);
    resendButton.setEnabled(false);

    TextView textView = (TextView) findViewById(R.id.refresh_tips);
    String alreadySent = "验证码已发送到您的密保邮箱";
    String result;
    if(email!=null&&email.contains("@")){
        String leftEmail;
        // mask the part of the address before '@' (maskEdges keeps a head and a tail length)
        String middleCenter = email.substring(0, email.indexOf("@"));
        if(middleCenter.length()<=3){
            leftEmail = PasswordUtils.maskEdges(email, 0, email.length() - email.indexOf("@"));
        }else{
            leftEmail = PasswordUtils.maskEdges(email, 1, email.length() - email.indexOf("@") + 1);
        }
        result = alreadySent + leftEmail+" ， 请查收";
    }else {
        result = alreadySent + email+" ， 请查收";
    }
    textView.setText(result);
    // One-shot Timer that raises the soft keyboard for the code field after a second; cancelling
    // it inside the task ends the Timer's background thread.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeEditText, 0);
        timer.cancel();
      }
    }, 1000);
  }

  /**
   * Seconds left before Resend is enabled; 0 means the button is enabled and no countdown task is
   * pending.
   */
  int countdownSeconds = 60;
  Handler handler = new Handler();

  Runnable countdownTask = new Runnable() {
    @Override
    public void run() {
      updateResendState();
    }
  };

  /**
   * Each call shows the remaining count, then decrements it and reposts itself. Starting from 60,
   * the label runs "(60)" down to "(1)", and the call after that, about 60 seconds later, finds 0,
   * enables the button and stops reposting.
   */
  private void updateResendState() {
    resendButton.setText(countdownSeconds > 0
        ? "重新发送" + "(" + countdownSeconds + ")"
        : "重新发送");
    resendButton.setEnabled(countdownSeconds <= 0);
    if (countdownSeconds > 0) {
      --countdownSeconds;
      handler.postDelayed(countdownTask, 1000);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    ActionReporter.reportActionResult(UserAction.ACTION_bind_phone_from_email, ActionResult.ACTION_CANCEL);
  }
  private void verifyEmailCode(String code) {
    AuthenSecurityReq req = new AuthenSecurityReq();
    ReqHeaders.populateHeaders(req);
    req.authenCode = authenCode;
    req.passport = passport;
    JSONObject answer = new JSONObject();
    try {
      answer.put("email_code", code);
    } catch (JSONException e) {
      LogUtils2.warnFormat(this, "email code json gen error!", e);
    }
    req.authenSecret = answer.toString();

    // Marks this check as the one in flight; the dialog's cancel listener clears it.
    pendingContext = req.context;
    showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        pendingContext = null;
      }
    });

    ProtoManager.getInstance().send(req, new ResultCallback() {
      @Override
      public void onResult(final BaseReq req, final BaseRes res, LogEntry log) {
        log.activity = VerifyEmailCodeActivity.class.getSimpleName();
        showProgress(null, null);
        if (pendingContext == null) { // cancelled
          return;
        }
        AuthenSecurityRes res2 = (AuthenSecurityRes) res;
        switch (res2.uiStatus) {
        case 0:
          // Copies every current extra, including a context a successful resend wrote back into
          // this intent, and adds from_type 2 for the next screen.
          Bundle bundle = new Bundle(getIntent().getExtras());
          bundle.putInt("from_type", 2);
          Intent intent = new Intent(VerifyEmailCodeActivity.this, BindPhoneActivity.class);
          intent.putExtras(bundle);
          startActivity(intent);
          finish();
          break;
        case 1:
          ToastUtils.showShort(res2.getMessage(VerifyEmailCodeActivity.this));
          if (res2.resCode == 1270021) {
            // enable resend button immediately
            countdownSeconds = 0;
            handler.removeCallbacks(countdownTask);
            updateResendState();
          }
          // Any other uiStatus is ignored, with the progress dialog already hidden.
          break;
        }
      }
    });
  }

  private void resendLoginBind() {
    LogUtils2.info(this, "resend login bind request");
    LoginBindReq req = new LoginBindReq();
    ReqHeaders.populateHeaders(req);
    // The bind request is rebuilt from the same intent extras that opened this screen, with
    // bindStatus 1.
    req.token = getIntent().getStringExtra("yy.intent.extra.SHA1PASSWORD");
    req.passport = getIntent().getStringExtra("yy.intent.extra.PASSPORT");
    req.bindStatus = 1;

    bindContext = req.context;
    showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        bindContext = null;
      }
    });

    ProtoManager.getInstance().send(req, new ResultCallback() {
      @Override
      public void onResult(final BaseReq req, final BaseRes res, LogEntry log) {
        log.activity = VerifyEmailCodeActivity.class.getSimpleName();
        showProgress(null, null);
        if (bindContext == null) { // cancelled
          return;
        }
        LoginBindRes res2 = (LoginBindRes) res;
        switch (res2.uiStatus) {
        case 0:
          // Only securityStatus 2 counts as a sent email; any other status at uiStatus 0 does
          // nothing.
          if (res2.securityStatus == 2) {
            ToastUtils.showShort(R.string.tip_email_code_send_success);
            bindContext = res2.context;
            // Writes the new context back into the intent so a later success copies it via
            // getExtras().
            getIntent().putExtra("yy.intent.extra.CONTEXT", bindContext);
          }
          break;
        case 1:
          ToastUtils.showShort(res2.getMessage(VerifyEmailCodeActivity.this));
          if (res2.resCode == 1270010) { // no security status
            LogUtils2.info(this, "LoginBind NO_SECURITY");
            // NoPsdProtectActivity is started without finishing this one, so it stays on the back
            // stack.
            startActivity(new Intent(VerifyEmailCodeActivity.this, NoPsdProtectActivity.class));
          }
          break;
        // Any uiStatus other than 0 or 1 is logged with its result code and shown as an unknown
        // error.
        default:
          LogUtils2.errorFormat(this, "LoginBind rescode:%d", res2.resCode);
          ToastUtils.showShort(R.string.tip_error_unknown);
          break;
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    if (nextButton == v) {
      ActionReporter.reportAction(UserAction.ACTION_verify_email_code_next);
      String codeString = codeEditText.getText().toString().trim();
      // After trimming, the code must be exactly six characters; anything else only shows a toast.
      if(TextUtils.isEmpty(codeString)||codeString.length() != 6 ){
        ToastUtils.showShort(R.string.tip_verify_code_required);
        return;
      }
      verifyEmailCode(codeString);
    } else if (resendButton == v) {
      ActionReporter.reportAction(UserAction.ACTION_verify_email_code_resend);
      // A click is reported even while the countdown runs, but it is ignored until the count is 0.
      // Then it resets to 60, restarts the countdown and sends the new request.
      if (countdownSeconds == 0) {
        countdownSeconds = 60;
        updateResendState();
        resendLoginBind();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    // Starts the first countdown, so Resend stays disabled for the first minute.
    updateResendState();
  }

  @Override
  protected void onDestroy() {
    // Removing the pending runnable stops the countdown from touching this activity's views after
    // it is destroyed.
    handler.removeCallbacks(countdownTask);
    super.onDestroy();
  }
}
