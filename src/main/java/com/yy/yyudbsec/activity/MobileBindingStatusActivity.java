/*
 * Shows the phone-binding state of the active account, fetched with a CheckMobileStatusReq. When
 * changeStatus is 0 the bound number is shown in the switcher's first child. Otherwise the second
 * child shows the current and new numbers, the effect time, and the SMS text and destination from
 * the reply. The switcher stays hidden until a uiStatus 0 reply arrives, and the old number is
 * then stored for the account. Coming back from RebindMobileActivity with RESULT_OK loads the
 * status again.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckMobileStatusReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckMobileStatusRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.AppBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MobileBindingStatusActivity extends BaseActivity {
    ViewSwitcher contentSwitcher;
    TextView mobileText;
    TextView currentMobileText;
    TextView newMobileText;
    TextView effectTimeText;
    TextView smsContentText;
    TextView smsNumberText;
    AppBar appBar;
    /**
     * Context of the last status request; the callback ignores replies while it is null.
     */
    String requestId;

    private void showStatus(com.yy.yyudbsec.protocol.pack.v2.CheckMobileStatusRes res) {
        if (res.uiStatus == 0) {
            if (res.changeStatus == 0) {
                mobileText.setText(res.oldMobile);
            } else {
                try {
                    // Reply times are in seconds; multiplying by 1000 as a long gives the
                    // milliseconds Date expects, e.g. 1,600,000,000 s becomes 1,600,000,000,000
                    // ms. If formatting throws, the effect time text is left as it was.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                    Date submitDate = new Date(res.submitTime * (long) 1000);
                    Date effectDate = new Date(res.effectTime * (long) 1000);
                    effectTimeText.setText(dateFormat.format(effectDate));
                } catch (Exception e) {
                }

                smsContentText.setText("编辑短信：" + res.token);
                smsNumberText.setText("发送到：" + res.message);
                currentMobileText.setText(res.oldMobile);
                newMobileText.setText(res.newMobile);
                contentSwitcher.setDisplayedChild(1);
            }
            contentSwitcher.setVisibility(View.VISIBLE);
            // Stores the old mobile number for the reply's yyuid in the local account data, in
            // both the changed and unchanged cases.
            GalneDexApplication.accountHelper.updateMobileMask(res.yyuid, res.oldMobile);
        }
    }

    private void loadMobileStatus() {
        AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
        if (accountData == null) {
            ToastUtils.showShort("当前帐号不可用");
            return;
        }
        CheckMobileStatusReq req = new CheckMobileStatusReq();
        ReqHeaders.populateHeaders(req);
        // The context set by populateHeaders is replaced with the current time in milliseconds,
        // and that value is kept in requestId.
        req.context = String.valueOf(System.currentTimeMillis());
        req.appId = GalneDexApplication.getAppInstId();
        req.user = accountData.mPassport;
        req.token = TokenGenerator.generateToken(accountData.mPassport, accountData.mYYUid, accountData.mToken);
        requestId = req.context;
        appBar.showProgress();
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq baseReq, BaseRes res, LogEntry logEntry) {
                logEntry.activity = MobileBindingStatusActivity.class.getSimpleName();
                appBar.hideProgress();
                if (requestId == null) return;
                CheckMobileStatusRes checkMobileStatusRes = (CheckMobileStatusRes)res;
                if (checkMobileStatusRes.uiStatus == 0) {
                    showStatus(checkMobileStatusRes);
                } else if (checkMobileStatusRes.uiStatus == 1) {
                    ToastUtils.showLong(checkMobileStatusRes.getMessage(getApplicationContext()));
                } else if (checkMobileStatusRes.uiStatus == 8) {
                    showExitDialog();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of RebindMobileActivity
        if(requestCode == 343 && resultCode == RESULT_OK) {
            loadMobileStatus();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_binding_status);
        appBar = (AppBar)findViewById(R.id.app_bar);
        contentSwitcher = (ViewSwitcher)findViewById(R.id.mobile_binding_switcher);
        mobileText = (TextView)findViewById(R.id.mobile_binding_status_tv_mobile);
        newMobileText = (TextView)findViewById(R.id.mobile_binding_status_tv_new_mobile);
        currentMobileText = (TextView)findViewById(R.id.mobile_binding_status_tv_curr_mobile);
        effectTimeText = (TextView)findViewById(R.id.mobile_binding_status_tv_effect_time);
        smsContentText = (TextView)findViewById(R.id.mobile_binding_status_tv_sms_content);
        smsNumberText = (TextView)findViewById(R.id.mobile_binding_status_tv_sms_number);
        // Hidden until showStatus receives a uiStatus 0 reply.
        contentSwitcher.setVisibility(View.GONE);
        loadMobileStatus();

        ActionReporter.reportAction(UserAction.ACTION_ChangeMobile_Click);
    }

    public void onOKClick(View view) {
        finish();
    }

    public void onRebindMobileClick(View view) {
        Intent intent = new Intent(this, RebindMobileActivity.class);
        // Started for a result so onActivityResult can reload the status after a successful
        // rebind.
        startActivityForResult(intent, 343);
    }
}
