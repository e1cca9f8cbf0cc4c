/*
 * Models the remote-payment log item. setCheckResult fills the remote flag and the content, area
 * and time strings; the status is the inverse of the flag. The deduction applies only while the
 * flag is set, and no button action is attached.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

/**
 * 异地支付日志
 */
public class BccPaymentLog extends AbstractBodyCheckContent {
	private boolean isRemotePayment = false;
	private String logContent = null;
	private String logArea = null;
	private String logTime = null;
	
	public BccPaymentLog(Activity act, int index) {
		super(act, index);
	}

	@Override
	public int getBccType() {
		return bcc_type_warning_log;
	}

	@Override
	public String getResultTipTxt() {
		return logContent + "|" + logArea + "|" + logTime;
	}

	@Override
	public int getProgressStr() {
		return R.string.bodycheck_content_payment_log;
	}

	public boolean getCheckStatus() {
		return !isRemotePayment;
	}
	
	/**
	 * Any malformed array (wrong type, missing element, null flag) drops into the catch, which
	 * restores the defaults.
	 */
	public void setCheckResult(Object result) {
		try {
			Object[] obj = (Object[])result;
			deductionScore = (Integer)obj[0];
			isRemotePayment = (Boolean)((Object[])result)[1];
			logContent = (String)((Object[])result)[2];
			logArea = (String)((Object[])result)[3];
			logTime = (String)((Object[])result)[4];
		} catch (Exception e) {
			deductionScore = 0;
			isRemotePayment = false;
			logContent = null;
			logArea = null;
			logTime = null;
		}
	}
	
	@Override
	public String getResultBtnTxt() {
		return null;
	}

	@Override
	public boolean getPutInResult() {
		return true;
	}

	/**
	 * Stores the inverse because the field records remote payment while the status means passed.
	 */
	@Override
	public void setCheckStatus(boolean result) {
		isRemotePayment = !result;
	}

	@Override
	public void doBtnOperation(Activity act) {
		;
	}

	@Override
	public int getDeductionScore() {
		if(!isRemotePayment) {
			return 0;
		} else {
			return deductionScore;
		}
	}
}
