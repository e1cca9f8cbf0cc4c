/*
 * Models the remote-login log item. setCheckResult fills the remote flag and the content, area and
 * time strings; the status is the inverse of the flag. The tip joins the three strings with "|",
 * and there is no button.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

/**
 * 异地登录日志
 */
public class BccLoginLog extends AbstractBodyCheckContent {
	private boolean isRemoteLogin = false;
	private String logContent = null;
	private String logArea = null;
	private String logTime = null;
	
	public BccLoginLog(Activity act, int index) {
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
		return R.string.bodycheck_content_login_log;
	}

	public boolean getCheckStatus() {
		return !isRemoteLogin;
	}
	
	/**
	 * Index 0 must be an Integer and index 1 a Boolean, or unboxing fails and the catch restores
	 * the passed state with zero deduction.
	 */
	public void setCheckResult(Object result) {
		try {
			Object[] obj = (Object[])result;
			deductionScore = (Integer)obj[0];
			isRemoteLogin = (Boolean)((Object[])result)[1];
			logContent = (String)((Object[])result)[2];
			logArea = (String)((Object[])result)[3];
			logTime = (String)((Object[])result)[4];
		} catch (Exception e) {
			deductionScore = 0;
			isRemoteLogin = false;
			logContent = null;
			logArea = null;
			logTime = null;
		}
	}
	
	public String getResultBtnTxt() {
		return null;
	}

	@Override
	public boolean getPutInResult() {
		return true;
	}

	@Override
	public void setCheckStatus(boolean result) {
		isRemoteLogin = !result;
	}

	@Override
	public void doBtnOperation(Activity act) {
		;
	}

	/**
	 * A deduction counts only while the remote-login flag is set: a result of {10, true, ...}
	 * gives 10, and {10, false, ...} gives 0.
	 */
	@Override
	public int getDeductionScore() {
		if(!isRemoteLogin) {
			return 0;
		} else {
			return deductionScore;
		}
	}

}
