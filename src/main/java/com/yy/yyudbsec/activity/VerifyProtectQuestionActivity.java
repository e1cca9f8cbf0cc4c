/*
 * Drives the step where the user answers one of their security questions before moving on to phone
 * binding. initViews reads the question list and request data from intent extras and shows one
 * question picked at random. The verify button requires a non-empty answer and sends it, with the
 * shown question, in an AuthenSecurityReq. A pendingContext field, nulled when the progress dialog
 * is cancelled, tells the reply handler whether to act. On success the extras, plus the authen
 * code and a from_type of 3, go to BindPhoneActivity and the activity finishes.
 */
package com.yy.yyudbsec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.AuthenSecurityReq;
import com.yy.yyudbsec.protocol.pack.v2.AuthenSecurityRes;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.widget.CommonEditText;

import java.util.Random;

import org.json.JSONObject;

public class VerifyProtectQuestionActivity extends BaseBindActivity implements View.OnClickListener {

  private TextView tipTextView;
  private EditText answerEditText;
  private Button verifyButton;

  private String[] questions;
  private String passport;
  private String pendingContext;
  private String authenCode;
  /**
   * Kept so the request pairs the answer with the question actually displayed.
   */
  private String shownQuestion;

  private void initViews() {
    Intent intent = getIntent();
    questions = intent.getStringArrayExtra("extra_question");
    passport = intent.getStringExtra("yy.intent.extra.PASSPORT");
    // Overwritten by verifyAnswer before each send; it then acts as the in-flight marker.
    pendingContext = intent.getStringExtra("yy.intent.extra.CONTEXT");
    authenCode = intent.getStringExtra("yy.intent.extra.AUTHENCODE");

    setContentView(R.layout.activity_verify_protect_question);
    tipTextView=(TextView)findViewById(R.id.protect_showinfo_confrim);
    CommonEditText editText = (CommonEditText) findViewById(R.id.verify_protect_et_answer);
    // Whenever the field reports a verify, any tip text, such as the empty-answer warning, is
    // cleared.
    editText.setAutoVerifyListener(new CommonEditText.AutoVerifyListener() {
      @Override
      public void onVerify(String text) {
        if (text.length() >= 0) {
          tipTextView.setText(null);
        }
      }
    });
    answerEditText = editText.getEditText();
    verifyButton = (Button) findViewById(R.id.verify_protect_btn_verify);
    verifyButton.setOnClickListener(this);

    showRandomQuestion();
  }

  private void showRandomQuestion() {
    TextView questionTextView = (TextView) findViewById(R.id.verify_protect_tv_question);
    shownQuestion = pickQuestion();
    questionTextView.setText(shownQuestion);
  }

  /**
   * A single question is used directly; otherwise nextInt(count) picks an index in 0..count-1. The
   * array must be non-empty, since nextInt(0) throws IllegalArgumentException.
   */
  private String pickQuestion() {
    int count = questions.length;
    String question;
    if (count == 1) {
      question = questions[0];
    } else {
      Random rand = new Random();
      question = questions[rand.nextInt(count)];
    }
    return question;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    ActionReporter.reportActionResult(UserAction.ACTION_bind_phone_from_question, ActionResult.ACTION_CANCEL);
  }

  @Override
  public void onClick(View v) {
    // The action is reported before validation, so empty submissions are counted too.
    ActionReporter.reportAction(UserAction.ACTION_verify_question_next);
    String answer = answerEditText.getText().toString().trim();
    if (TextUtils.isEmpty(answer)) {
      tipTextView.setText(R.string.tip_answer_required);
      return;
    }
    verifyAnswer(answer);
  }

  private void verifyAnswer(String answer) {
    AuthenSecurityReq req = new AuthenSecurityReq();
    ReqHeaders.populateHeaders(req);
    req.authenCode = authenCode;
    req.passport = passport;
    // JSONObject.quote escapes both strings. For example, question Q and answer A give
    // {"question":"Q","answer":"A"}.
    req.authenSecret = String.format("{\"question\":%s,\"answer\":%s}",
        JSONObject.quote(shownQuestion), JSONObject.quote(answer));
    pendingContext = req.context;
    showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        pendingContext = null;
      }
    });
    ProtoManager.getInstance().send(req, new ResultCallback() {
      @Override
      public void onResult(BaseReq req, BaseRes res, LogEntry log) {
        log.activity = VerifyProtectQuestionActivity.class.getSimpleName();
        showProgress(null, null);
        if (pendingContext == null) { // cancelled
          return;
        }
        AuthenSecurityRes res2 = (AuthenSecurityRes) res;
        // Other uiStatus values are ignored once the progress dialog is hidden.
        switch (res2.uiStatus) {
          case 0:
            Bundle bundle = new Bundle(getIntent().getExtras());
            // The authen code read at start is written into the copied extras passed to
            // BindPhoneActivity.
            bundle.putString("yy.intent.extra.AUTHENCODE", authenCode);
            bundle.putInt("from_type", 3);
            Intent intent = new Intent(VerifyProtectQuestionActivity.this, BindPhoneActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            break;
          case 1:
            ToastUtils.showShort(res2.getMessage(VerifyProtectQuestionActivity.this));
            break;
        }
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
  }
}
