/*
 * Models the login-protection problem item. The result array gives the deduction and whether
 * protection is on, and that flag drives both the status and the deduction. The button reports a
 * statistics event and then asks the result activity to open protection.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.report.HiidoUtil;
import com.yy.yyudbsec.report.ReportAction;

/**
 * 登录保护
 */
public class BccLoginProtect extends AbstractBodyCheckContent {
	private boolean isOpenLoginProtect = false;			//开启登录保护
	
	public BccLoginProtect(Activity act, int index) {
		super(act, index);
	}

	@Override
	public int getBccType() {
		return bcc_type_problem;
	}

	@Override
	public String getResultTipTxt() {
		return act.getString(R.string.bodycheck_result_tip_login_protect);
	}

	@Override
	public int getProgressStr() {
		return R.string.bodycheck_content_account_protect;
	}

	public boolean getCheckStatus() {
		return isOpenLoginProtect;
	}
	
	/**
	 * Index 0 is the Integer deduction and index 1 the Boolean protection flag; a failed cast or a
	 * short array resets to off with zero deduction.
	 */
	public void setCheckResult(Object result) {
		try {
			Object[] obj = (Object[])result;
			deductionScore = (Integer)obj[0];
			isOpenLoginProtect = (Boolean)((Object[])result)[1];
		} catch (Exception e) {
			deductionScore = 0;
			isOpenLoginProtect = false;
		}
	}
	
	@Override
	public String getResultBtnTxt() {
		return act.getString(R.string.bodycheck_btn_open);
	}

	@Override
	public boolean getPutInResult() {
		return true;
	}

	@Override
	public void setCheckStatus(boolean result) {
		isOpenLoginProtect = result;
	}

	/**
	 * The caller must pass a BodyCheckResultActivity, because the cast would throw otherwise; the
	 * statistics event is sent before protection is opened.
	 */
	@Override
	public void doBtnOperation(Activity act) {
		HiidoUtil.statEvent(ReportAction.ACTION_strengthen_page_login_protect_open);
		((BodyCheckResultActivity)act).openLoginProtect();
	}

	@Override
	public int getDeductionScore() {
		if(isOpenLoginProtect) {
			return 0;
		} else {
			return deductionScore;
		}
	}
}
