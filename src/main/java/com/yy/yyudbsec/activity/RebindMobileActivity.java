/*
 * Runs a two-page flow for rebinding the active account's mobile number. On the first page the
 * user picks a country and enters a new number, and a validated number triggers an SMS-code
 * request. A successful reply slides the ViewAnimator to the code page. A six-character code then
 * sends a change-mobile request, and success slides to a result page with the effective time and
 * SMS instructions. Each request stores a pending marker that the progress dialog's cancel
 * listener clears, so replies that arrive after cancellation are dropped.
 */
package com.yy.yyudbsec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.adapter.CountryData;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.ChangeMobileReq;
import com.yy.yyudbsec.protocol.pack.v2.ChangeMobileRes;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsCommonReq;
import com.yy.yyudbsec.protocol.pack.v2.SendSmsCommonRes;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.widget.UdbButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RebindMobileActivity extends BaseActivity {

    ViewAnimator animator;
    TextView countryText;
    TextView effectTimeText;
    TextView smsContentText;
    TextView smsNumberText;

    EditText smsCodeInput;
    EditText newMobileInput;
    TextView newMobileTipsText;

    UdbButton getSmsCodeButton;

    String mobile;
    String smsCode;
    CountryData.Country selectedCountry;
    String pendingSmsToken;
    String pendingChangeToken;

    /**
     * Sends a code request straight away, skipping the number checks in onGotoNextClick, so it can
     * resend with the number already stored in the mobile field.
     */
    public void onGetSMSCodeClick(View view) {
        requestSmsCode();
    }

    /**
     * Stores the trimmed number in the mobile field, which both requests later read. Only +86
     * numbers get a format check: "13812345678" passes with 11 digits starting with 1, while
     * "1381234567" (10 digits) or "+8613812345678" (has a non-digit) is rejected. Other countries
     * only need 1 to 30 characters.
     */
    public void onGotoNextClick(View view){
        mobile = newMobileInput.getText().toString().trim();
        int mobileLength = mobile.length();
        if (mobileLength <= 0) {
            ToastUtils.showShort("手机号码不能为空");
            return;
        }
        if (mobileLength > 30) {
            ToastUtils.showShort("不能超过30个字符");
            return;
        }
        if (selectedCountry.areaCode.equals("+86")) {
            if (mobileLength != 11 || !mobile.startsWith("1") || !TextUtils.isDigitsOnly(mobile)) {
                ToastUtils.showShort("手机号码不合法，请重新输入");
                return;
            }
        }
        requestSmsCode();
    }

    public void onOKClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void onSelectCountryClick(View view) {
        Intent intent = new Intent(this, CountrySelectActivity.class);
        // Request code 34 is the same value as the 0x22 checked in onActivityResult.
        startActivityForResult(intent, 34);
    }

    public void onVerifySmsCodeClick(View view) {
        // The code is not trimmed, so surrounding spaces count toward the required length of
        // exactly 6.
        smsCode = smsCodeInput.getText().toString();
        if (smsCode.length() != 6) {
            ToastUtils.showShort("请输入6位验证码");
            return;
        }

        changeMobile();
    }

    /**
     * Static, so it outlives this activity instance, and onCreate can restart the resend countdown
     * from the last send time when the screen is reopened.
     */
    private static long lastSmsSentTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // setCountry ignores a null extra, so a result without "country_info" keeps the current
        // selection.
        if (requestCode == 0x22 && data != null) {
            CountryData.Country country = (CountryData.Country) data.getSerializableExtra("country_info");
            setCountry(country);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebind_mobile);
        animator = (ViewAnimator) findViewById(R.id.rebind_mobile_animator);
        countryText = (TextView) findViewById(R.id.rebind_mobile_tv_country);
        effectTimeText = (TextView) findViewById(R.id.rebind_mobile_tv_effect_time);
        smsContentText = (TextView) findViewById(R.id.rebind_mobile_tv_sms_content);
        smsNumberText = (TextView) findViewById(R.id.rebind_mobile_tv_sms_number);
        smsCodeInput = (EditText) findViewById(R.id.rebind_mobile_tv_smscode);
        newMobileInput = (EditText) findViewById(R.id.rebind_mobile_tv_new_mobile);
        newMobileTipsText = (TextView) findViewById(R.id.rebind_mobile_tv_tips_new_mobile);
        getSmsCodeButton = (UdbButton) findViewById(R.id.rebind_mobile_btn_get_smscode);

        // Mainland China (+86) is preselected, which makes the 11-digit check in onGotoNextClick
        // apply until another country is chosen.
        selectedCountry = new CountryData.Country();
        selectedCountry.areaCode = "+86";
        selectedCountry.name = "中国大陆";
        setCountry(selectedCountry);
        // The countdown is given start and end times 60 000 ms apart, both based on the shared
        // lastSmsSentTime.
        getSmsCodeButton.startCountdown(lastSmsSentTime, lastSmsSentTime + 60 * 1000, "重新获取", "重新获取(%d)");
        // Runs after the views and countdown are set up. requestSmsCode and changeMobile read this
        // field, so the screen finishes when there is no active account.
        account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            ToastUtils.showLong("当前帐号不可用，请切换账号");
            finish();
        }
    }

    AccountData account;

    private void setCountry(CountryData.Country country) {
        if (country != null) {
            selectedCountry = country;
            countryText.setText(String.format("%s(%s)", country.name, country.areaCode));
        }
    }

    /**
     * The account's passport and a token generated from passport, uid and stored token go into the
     * request, with the area code and number concatenated, e.g. "+86" + "13812345678".
     */
    private void requestSmsCode() {
        SendSmsCommonReq req = new SendSmsCommonReq();
        ReqHeaders.populateHeaders(req);
        req.token = GalneDexApplication.getAppInstId();
        req.user = account.mPassport;
        req.mobile = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        req.mobileExtra = selectedCountry.areaCode + mobile;
        req.smsType = 1;
        pendingSmsToken = req.context;

        // The send time is recorded and the countdown started before the reply arrives. A status-1
        // reply cancels the countdown again.
        lastSmsSentTime = System.currentTimeMillis();
        getSmsCodeButton.startCountdown(lastSmsSentTime, lastSmsSentTime + 60 * 1000, "重新获取", "重新获取(%d)");
        showProgress("", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingSmsToken = null;
            }
        });
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry log) {
                log.activity = RebindMobileActivity.class.getSimpleName();
                // Passing nulls to showProgress closes the dialog before the result is handled.
                showProgress(null, null);

                // 进度框被取消后忽略结果
                if (pendingSmsToken == null) {
                    return;
                }
                SendSmsCommonRes result = (SendSmsCommonRes) res;
                // Only statuses 0, 1 and 8 are handled. Any other value leaves the screen as it
                // is, with the countdown still running.
                if (result.uiStatus == 0) {
                    showSmsSent(result);
                    return;
                }

                if (result.uiStatus == 1) {
                    ToastUtils.showLong(result.getMessage(getApplicationContext()));
                    getSmsCodeButton.cancel();
                    return;
                }

                if (result.uiStatus == 8) {
                    showExitDialog();
                }
            }
        });
    }

    /**
     * Uses the same concatenated number and the stored six-character code, so it relies on mobile
     * and selectedCountry still holding what the code was sent for.
     */
    private void changeMobile() {
        ChangeMobileReq req = new ChangeMobileReq();
        ReqHeaders.populateHeaders(req);
        req.sessionId3 = GalneDexApplication.getAppInstId();
        req.user = account.mPassport;
        req.token = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        req.submitMobile = selectedCountry.areaCode + mobile;
        req.code = smsCode;

        pendingChangeToken = req.context;
        showProgress("", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingChangeToken = null;
            }
        });
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry log) {
                log.activity = RebindMobileActivity.class.getSimpleName();
                showProgress(null, null);

                // 进度框被取消后忽略结果
                if (pendingChangeToken == null) {
                    return;
                }
                ChangeMobileRes result = (ChangeMobileRes) res;
                if (result.uiStatus == 0) {
                    showChangeMobileResult(result);
                    return;
                }

                // Unlike the SMS path, a status-1 reply here leaves the user on the code page so
                // they can retry.
                if (result.uiStatus == 1) {
                    ToastUtils.showLong(result.getMessage(getApplicationContext()));
                    return;
                }

                if (result.uiStatus == 8) {
                    showExitDialog();
                }
            }
        });
    }

    private void showSmsSent(SendSmsCommonRes res){
        // Moves forward only from the first page, so resending from the code page refreshes
        // nothing and does not skip past it.
        if (animator.getDisplayedChild() == 0){
            newMobileTipsText.setText(selectedCountry.areaCode + " " + mobile);
            animator.setOutAnimation(this, R.anim.all_left_out);
            animator.setInAnimation(this, R.anim.all_right_in);
            animator.showNext();
        }
    }

    private void showChangeMobileResult(ChangeMobileRes res) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
            // effectTime is treated as seconds and multiplied by 1000L in long arithmetic to get
            // milliseconds, e.g. 1 becomes 1000 ms.
            Date date = new Date(res.effectTime * 1000L);
            effectTimeText.setText(format.format(date));
        } catch (Exception e) {
            effectTimeText.setText("");
        }

        smsContentText.setText("编辑短信：" + res.requestId);
        smsNumberText.setText("发送到：" + res.extraInfo);

        animator.setOutAnimation(this, R.anim.all_left_out);
        animator.setInAnimation(this, R.anim.all_right_in);
        animator.showNext();
        ActionReporter.reportAction(UserAction.ACTION_ChangeMobile_CheckResult_OK);
    }
}
