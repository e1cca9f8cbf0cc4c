/*
 * Models the password-age problem item. setCheckResult turns the deduction into a pass flag and a
 * month count, which feeds the tip text. The button records a statistics event and opens the
 * password-change screen, passing this item's index.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;
import android.content.Intent;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.activity.ModifyPasswordActivity;
import com.yy.yyudbsec.report.HiidoUtil;
import com.yy.yyudbsec.report.ReportAction;

/**
 * 账号安全
 */
public class BccPwdSafe extends AbstractBodyCheckContent {
	private boolean is_right = false;					//账号安全
	private long month_space = 0;						//距离上一次改密码的月数
	
	public BccPwdSafe(Activity act, int index) {
		super(act, index);
	}

	@Override
	public int getBccType() {
		return bcc_type_problem;
	}

	@Override
	public String getResultTipTxt() {
		// month_space becomes a string before formatting, so the resource's placeholder receives
		// text, e.g. "6" for a deduction of 15.
		return String.format(act.getString(R.string.bodycheck_result_tip_pwd), month_space + "");
	}

	@Override
	public int getProgressStr() {
		return R.string.bodycheck_content_account_safe;
	}

	@Override
	public boolean getPutInResult() {
		return true;
	}
	
	public boolean getCheckStatus() {
		return is_right;
	}
	
	/**
	 * Only deductions of 20, 15 and 5 mark the password as failing, with 12, 6 and 3 months
	 * respectively. Any other value, such as 0 or 10, counts as passed with 0 months, so
	 * getDeductionScore then returns 0 even though deductionScore keeps that value.
	 */
	public void setCheckResult(Object result) {
		try {
			Object[] obj = (Object[])result;
			deductionScore = (Integer)obj[0];
			if(deductionScore == 20) {
				is_right = false;
				month_space = 12;
			} else if(deductionScore == 15) {
				is_right = false;
				month_space = 6;
			} else if(deductionScore == 5) {
				is_right = false;
				month_space = 3;
			} else {
				is_right = true;
				month_space = 0;
			}
		} catch (Exception e) {
			is_right = true;
			deductionScore = 0;
			month_space = 0;
		}
	}

	@Override
	public String getResultBtnTxt() {
		return act.getString(R.string.toolkit_item_modify_psd);
	}

	@Override
	public void setCheckStatus(boolean result) {
		is_right = result;
	}

	/**
	 * Starts the activity from the stored Activity rather than the parameter, passing this item's
	 * index as an extra keyed by tag.
	 */
	@Override
	public void doBtnOperation(Activity act) {
		HiidoUtil.statEvent(ReportAction.ACTION_strengthen_page_modifypw);
		Intent modifyPwdIntent;
		modifyPwdIntent = new Intent(this.act, ModifyPasswordActivity.class);
		modifyPwdIntent.putExtra(AbstractBodyCheckContent.tag, index);
		this.act.startActivity(modifyPwdIntent);
	}

	@Override
	public int getDeductionScore() {
		if(is_right) {
			return 0;
		} else {
			return deductionScore;
		}
	}
}
