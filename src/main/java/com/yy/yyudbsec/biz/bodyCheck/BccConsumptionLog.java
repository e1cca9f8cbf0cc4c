/*
 * Models the remote-consumption log item. A result array sets the remote flag and three log
 * strings. The status is the inverse of the flag, and the deduction applies only while the flag is
 * set; no button action is attached.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

/**
 * 异地消费记录
 */
public class BccConsumptionLog extends AbstractBodyCheckContent {
	private boolean isRemoteConsumption = false;
	private String logContent = null;
	private String logArea = null;
	private String logTime = null;
	
	public BccConsumptionLog(Activity act, int index) {
		super(act, index);
	}

	@Override
	public int getBccType() {
		return bcc_type_warning_log;
	}

	@Override
	public String getResultTipTxt() {
		// Null fields appear as the text "null" because string concatenation converts them, e.g.
		// after a failed setCheckResult the tip reads "null|null|null".
		return logContent + "|" + logArea + "|" + logTime;
	}

	@Override
	public int getProgressStr() {
		return R.string.bodycheck_content_consumption_log;
	}

	public boolean getCheckStatus() {
		return !isRemoteConsumption;
	}
	
	/**
	 * Same layout as the other log items: index 0 Integer deduction, 1 Boolean flag, 2 to 4
	 * Strings; any cast or index failure clears everything back to defaults.
	 */
	public void setCheckResult(Object result) {
		try {
			Object[] obj = (Object[])result;
			deductionScore = (Integer)obj[0];
			isRemoteConsumption = (Boolean)((Object[])result)[1];
			logContent = (String)((Object[])result)[2];
			logArea = (String)((Object[])result)[3];
			logTime = (String)((Object[])result)[4];
		} catch (Exception e) {
			deductionScore = 0;
			isRemoteConsumption = false;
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

	@Override
	public void setCheckStatus(boolean result) {
		isRemoteConsumption = !result;
	}

	@Override
	public void doBtnOperation(Activity act) {
		;
	}

	@Override
	public int getDeductionScore() {
		if(!isRemoteConsumption) {
			return 0;
		} else {
			return deductionScore;
		}
	}
}
