/*
 * Shows a single login, recharge or consumption record, passed as a serializable LogDetail under
 * the "loginRecord" extra. logType picks the label for the address row, and detailType picks the
 * hint text and whether an action button appears. onClick reads the same detailType, kept in
 * operateType, to open either the password change screen or the mobile rebind screen.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.biz.account.LogDetail;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;

/**
 * 登录//充值/消费记录明细页面
 */
public class LoginRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView detailActionDesc;
    private TextView opTimeText;
    private TextView opDeviceText;
    private TextView opAddressText;
    private TextView opAddressTipText;
    private TextView hintTipsText;
    private Button operateButton;
    /**
     * Copied from detailType in onCreate. Its empty default makes onClick return without acting.
     */
    private String operateType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_record_detail);
        detailActionDesc = (TextView)findViewById(R.id.login_record_detail_actdesc);
        opTimeText = (TextView)findViewById(R.id.login_record_detail_opttime);
        opDeviceText = (TextView)findViewById(R.id.login_record_detail_optdevice);
        opAddressText = (TextView)findViewById(R.id.login_record_detail_optaddress);
        opAddressTipText = (TextView)findViewById(R.id.login_record_detail_optaddress_tip);
        hintTipsText = (TextView)findViewById(R.id.login_record_detail_hint_tips);
        operateButton = (Button)findViewById(R.id.login_record_detail_operate_btn);
        Intent intent = getIntent();
        // The caller has to supply this extra, because logDetail is used right away.
        LogDetail logDetail = (LogDetail)intent.getSerializableExtra("loginRecord");
        detailActionDesc.setText(logDetail.event);
        opTimeText.setText(logDetail.date + " " + logDetail.time);
        opDeviceText.setText(logDetail.device);
        opAddressText.setText(logDetail.place);
        operateType = logDetail.detailType;
        // logType is compared through the field, so it has to be non-null. detailType below uses
        // the constant-first form, which also accepts null. Types other than 1 and 4 get the
        // location label.
        if(logDetail.logType.equals("1")){                  // 消费
            this.opAddressTipText.setText("消费金额");
        }else if(logDetail.logType.equals("4")){        // 充值
            this.opAddressTipText.setText("充值金额");
        }else{
            this.opAddressTipText.setText("操作地点");
        }
        // 根据详情类型选择提示文字和按钮文字
        int hintStrId = 0;
        int btnStrId = 0;
        if("1".equals(logDetail.detailType)){
            hintStrId = R.string.login_record_detail_hint_checkmibao;
            btnStrId = R.string.login_record_detail_btntext_changemob;
        }else if("2".equals(logDetail.detailType)){
            hintStrId = R.string.login_record_detail_hint_changepwd;
            btnStrId = R.string.login_record_detail_btntext_changepwd;
        }else{
            hintStrId = R.string.login_record_detail_hint_contactkf;
        }

        if(hintStrId > 0){
            this.hintTipsText.setVisibility(View.VISIBLE);
            this.hintTipsText.setText(hintStrId);
        }else{
            this.hintTipsText.setVisibility(View.GONE);
        }
        // The button appears only for types 1 and 2, the cases where btnStrId was set, so setText
        // is never passed 0.
        if("1".equals(logDetail.detailType) || "2".equals(logDetail.detailType)){
            operateButton.setVisibility(View.VISIBLE);
            operateButton.setText(btnStrId);
            operateButton.setOnClickListener(this);
        }else{
            operateButton.setVisibility(View.GONE);
        }
        ActionReporter.reportAction(UserAction.ACTION_userlog_detailpage_init);
    }

    @Override
    public void onClick(View v) {
        ActionReporter.reportAction(UserAction.ACTION_userlog_detailpage_btn_click);
        Intent intent = null;
        // Mirrors the mapping in onCreate: type 2 opens ModifyPasswordActivity and type 1 opens
        // RebindMobileActivity. Other types return without starting anything.
        if("2".equals(operateType)){
            intent = new Intent(this, ModifyPasswordActivity.class);
        }else if("1".equals(operateType)){
            intent = new Intent(this, RebindMobileActivity.class);
        }else{
            return;
        }
        startActivity(intent);
    }
}
