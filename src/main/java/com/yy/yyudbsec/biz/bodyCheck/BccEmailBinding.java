/*
 * Models the email-binding problem item, which is kept out of the result list (getPutInResult is
 * false) and has no tip, button text or action. setCheckResult stores a phone flag and an email
 * flag; the status reports the email flag, while the deduction depends on the phone flag.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

/**
 * 邮箱绑定
 */
public class BccEmailBinding  extends AbstractBodyCheckContent {
	private boolean phone_idBinding = false;			//手机动态校验
	private boolean email_isBinding = false;
	
	public BccEmailBinding(Activity act, int index) {
		super(act, index);
	}

	@Override
	public int getBccType() {
		return bcc_type_problem;
	}

	@Override
	public String getResultTipTxt() {
		return null;
	}

	@Override
	public int getProgressStr() {
		return R.string.bodycheck_content_account_binding;
	}

	public boolean getCheckStatus() {
		return email_isBinding;
	}
	
	/**
	 * Reads index 0 as the Integer deduction, 1 as the phone flag and 2 as the email flag; any
	 * cast or index failure clears all three.
	 */
	public void setCheckResult(Object result) {
		try {
			Object[] obj = (Object[])result;
			deductionScore = (Integer)obj[0];
			phone_idBinding = (Boolean)((Object[])result)[1];
			email_isBinding = (Boolean)((Object[])result)[2];
		} catch (Exception e) {
			deductionScore = 0;
			phone_idBinding = false;
			email_isBinding = false;
		}
	}
	
	@Override
	public String getResultBtnTxt() {
		return null;
	}

	@Override
	public boolean getPutInResult() {
		return false;
	}

	@Override
	public void setCheckStatus(boolean result) {
		email_isBinding = result;
	}

	@Override
	public void doBtnOperation(Activity act) {
		;
	}

	@Override
	public int getDeductionScore() {
		if(phone_idBinding) {
			return 0;
		} else {
			return deductionScore;
		}
	}
}
