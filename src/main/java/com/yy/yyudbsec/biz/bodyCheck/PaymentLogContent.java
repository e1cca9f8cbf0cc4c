/*
 * Payment-log entry built like the login-log entry: an array of a score, a flag and three strings,
 * where a true disabled flag makes the entry unresolved and its score count.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

public class PaymentLogContent extends BodyCheckItem {

	private boolean disabled = false;
	private String payerInfo = null;
	private String payAmount = null;
	private String payTime = null;

	public PaymentLogContent(Activity activity, int position) {
		super(activity, position);
	}

	@Override
	public void onAction(Activity activity) {
		// do nothing
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int getTitleResId() {
		return R.string.bodycheck_content_payment_log;
	}

	@Override
	public int getScore() {
		// Counts the score only while disabled is true; {8, true, ...} gives 8 and {8, false, ...}
		// gives 0.
		return disabled ? score : 0;
	}

	@Override
	public void setState(Object p) {
		// Any bad input, such as null, fewer than five elements or a wrong type, resets every
		// field.
		try {
			score = (Integer) ((Object[]) p)[0];
			disabled = (Boolean) ((Object[]) p)[1];
			payerInfo = (String) ((Object[]) p)[2];
			payAmount = (String) ((Object[]) p)[3];
			payTime = (String) ((Object[]) p)[4];
		} catch (Exception e) {
			score = 0;
			disabled = false;
			payerInfo = null;
			payAmount = null;
			payTime = null;
		}
	}

	@Override
	public void setResolved(boolean enabled) {
		// Stored inverted, so isResolved returns the value passed in.
		disabled = !enabled;
	}

	@Override
	public boolean isResolved() {
		return !disabled;
	}

	@Override
	public String getButtonText() {
		return null;
	}

	@Override
	public boolean isActionable() {
		return true;
	}

	@Override
	public String getDescription() {
	    // Parts that are null show as the text null.
	    return this.payerInfo + "|" + this.payAmount + "|" + this.payTime;
	}
}
