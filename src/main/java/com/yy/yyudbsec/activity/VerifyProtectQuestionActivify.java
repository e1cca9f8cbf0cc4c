/*
 * Screen where the user answers one of the security questions passed in the "extra_question"
 * extra; a correct answer opens BindPhoneActivity. onCreate reads the questions, passport, context
 * and authen code, wires the views and shows one question chosen at random. A click validates the
 * answer and sends it with the shown question as a VerifyCodeRequest, or connects first and lets
 * onConnect send it. onRecvSuccess handles only AuthenSecurityResponse, maps its result code to
 * navigation or a message, and records the exchange through RequestManager.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyProtectQuestionActivify extends BaseBindActivity implements
		View.OnClickListener {

	/**
	 * Questions from the intent; the array must hold at least one entry, since pickRandomQuestion
	 * indexes it directly and Random.nextInt(0) throws.
	 */
	private String[] questions;
	private String passport;
	private String context;
	private String authenCode;
	// the question currently shown to the user
	private String shownQuestion;

	private Button verifyButton;
	private EditText answerInput;
	TextView infoText;
	CommonEditText answerEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		questions = intent.getStringArrayExtra("extra_question");
		passport = intent.getStringExtra("yy.intent.extra.PASSPORT");
		context = intent.getStringExtra("yy.intent.extra.CONTEXT");
		authenCode = getIntent().getStringExtra("yy.intent.extra.AUTHENCODE");
		setContentView(R.layout.activity_verify_protect_question);
		infoText = (TextView)findViewById(R.id.protect_showinfo_confrim);
		answerEdit = (CommonEditText)findViewById(R.id.verify_protect_et_answer);
		answerEdit.setAutoVerifyListener(new AnswerAutoVerifyListener(this));
		answerInput = answerEdit.getEditText();
		verifyButton = (Button)findViewById(R.id.verify_protect_btn_verify);
		verifyButton.setOnClickListener(this);
		// A question is chosen once per onCreate, so a recreated activity may show a different
		// one.
		showQuestion();
	}
	
	private void showQuestion() {
		String question = pickRandomQuestion();
		// Kept so submitAnswer sends the same question text the user saw.
		shownQuestion = question;
		TextView tv = (TextView) findViewById(R.id.verify_protect_tv_question);
		tv.setText(question);
	}
	
	private String pickRandomQuestion() {
		int len = questions.length;
		// A single question is returned without drawing a random number.
		if (len == 1) return questions[0];
		Random r = new Random();
		// nextInt(len) gives an index from 0 to len-1; with len 3 it is 0, 1 or 2.
		int index = r.nextInt(len);
		return questions[index];
	}

	@Override
	public void onClick(View arg0) {
		// The view argument is not checked, because verifyButton is the only view this class
		// registers itself on.
		ActionReporter.report(ActionType.ACTION_verify_question_next);
		String answer = answerInput.getText().toString().trim();
		// Only an answer that is empty after trimming is rejected; unlike the email code, there is
		// no length rule.
		if (TextUtils.isEmpty(answer)) {
			infoText.setText(R.string.tip_answer_required);
			return;
		}
		DialogUtils.showProgress(this, getString(R.string.tip_waitting), false);
		if (NetworkManager.getInstance().isConnected()) 
			submitAnswer(answer);
		else
		{
			// This only connects; onConnect reads the answer from the field again and sends it.
			NetworkManager.getInstance().connect();
		}
	}
	
	private void submitAnswer(String answer) {
		VerifyCodeRequest request = new VerifyCodeRequest();
		RequestHelper.fillCommon(request);
		request.context = context;
		request.authenCode = authenCode;
		request.passport = passport;
		JSONObject obj = new JSONObject();
		try {
			// verifyData is JSON like {"question":"...","answer":"..."}, pairing the answer with
			// the question shown.
			obj.put("question", shownQuestion);
			obj.put("answer", answer);
		} catch (JSONException e) {
			LogUtils.error(this, "answer json gen error!", e);
		}
		request.verifyData = obj.toString();
		NetworkManager.getInstance().send(request, "lgaqcenter", UAuth.getTokenB("mobagent"), 83918825);
	}

	@Override
	protected void onRecvTimeout(ProtocolMessage request) {
		super.onRecvTimeout(request);
		DialogUtils.dismissProgress();
		DialogUtils.showTip(this, R.string.error_msg_timeout);

		// Only VerifyCodeRequest timeouts are reported, the only request type this screen sends.
		if(request instanceof VerifyCodeRequest) {
			RequestManager.getInstance().reportTimeout("AuthenSecurity", (BaseResponse)request, this);
		} 
	}

	@Override
	protected void onRecvSuccess(ProtocolMessage request, ProtocolPacket packet) {
		DialogUtils.dismissProgress();
		ProtocolMessage response = packet.getMessage();

		if(response instanceof AuthenSecurityResponse) {
			// 向服务器验证答案 成功后 跳转到换绑主页面
			RequestRecord task = RequestManager.getInstance().startRecord("AuthenSecurity", this);
			// The record is started before the try, so the finally block always commits it.
			try {
				AuthenSecurityResponse res = (AuthenSecurityResponse)response;
				RequestManager.getInstance().fillRecord(task, (BaseResponse)request, res);
				int rescode = res.resCode;
				switch(rescode) {
				case 0:			
					LogUtils.info(this, "ASRES_SUCCESS");
				
					Bundle bundle = new Bundle(getIntent().getExtras());
					// authenCode is put in explicitly with from_type 3, where the email path uses
					// 2.
					bundle.putString("yy.intent.extra.AUTHENCODE", authenCode);
					bundle.putInt("from_type", 3);

					Intent intent =  new Intent(this,BindPhoneActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					break;
				case 1270011:
					LogUtils.debug(this, "AuthenSecurity AUTHEN_FAIL");
					infoText.setText(R.string.tip_error_code);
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

			} finally {
				RequestManager.getInstance().commitRecord(task);
			}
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
		// There is no pending-action check, since this screen has only one request to send.
		submitAnswer(answerInput.getText().toString().trim());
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
		// Reports the question path as cancelled after the back press is handled.
		ActionReporter.report(ActionType.ACTION_bind_phone_from_question, ActionResult.ACTION_CANCEL);
	}
}
