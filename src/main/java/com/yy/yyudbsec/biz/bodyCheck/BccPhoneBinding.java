/*
 * Models the phone-binding problem item. setCheckResult stores the deduction and a bound flag, and
 * the deduction is waived once bound. The button opens a dialog asking for the account password.
 * On confirm it forwards the active account's passport, the typed password and this item's index
 * to the result activity's bindPhone.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import a.a.MaskUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.widget.CommonPWEditText;
import com.yy.yyudbsec.widget.CustomDialog;

/**
 * 手机绑定
 */
public class BccPhoneBinding extends AbstractBodyCheckContent {
	private boolean isBinding = false;					//是否绑定
	
	public BccPhoneBinding(Activity act, int index) {
		super(act, index);
	}

	@Override
	public int getBccType() {
		return bcc_type_problem;
	}

	@Override
	public String getResultTipTxt() {
		return act.getString(R.string.bodycheck_result_tip_phone_bind);
	}

	@Override
	public int getProgressStr() {
		return R.string.bodycheck_content_account_binding;
	}

	public boolean getCheckStatus() {
		return isBinding;
	}
	
	/**
	 * Index 0 is the Integer deduction and index 1 the Boolean bound flag; a failed cast or a
	 * short array leaves the item unbound with zero deduction.
	 */
	public void setCheckResult(Object result) {
		try {
			Object[] obj = (Object[])result;
			deductionScore = (Integer)obj[0];
			isBinding = (Boolean)((Object[])result)[1];
		} catch (Exception e) {
			deductionScore = 0;
			isBinding = false;
		}
	}
	
	@Override
	public String getResultBtnTxt() {
		return act.getString(R.string.bodycheck_btn_bind);
	}

	@Override
	public boolean getPutInResult() {
		return true;
	}

	@Override
	public void setCheckStatus(boolean result) {
		isBinding = result;
	}

	@SuppressLint("InflateParams") @Override
	public void doBtnOperation(final Activity act) {
		// The active account is read once when the dialog opens, and the same passport is later
		// sent to bindPhone, even if the user switches accounts while the dialog is showing.
		final AccountData data = GalneDexApplication.accountHelper.getActivedAccount();
		final LinearLayout password = (LinearLayout) act.getLayoutInflater()
				.inflate(R.layout.delete_account_password_dialog, null);
		CommonPWEditText verifyPassword = (CommonPWEditText) password.findViewById(R.id.verify_password); 
		// The hint is the input_account_password string formatted with the result of MaskUtil.a
		// applied to the passport.
		verifyPassword.getEditText().setHint(act.getString(R.string.input_account_password, MaskUtil.a(data.mPassport, 2, 2, 5)));		
		
		new CustomDialog.Builder(act)
				.setTitle(R.string.title_bind_phone)
				.setMessage(R.string.bodycheck_result_tip_phone_bind_need_pwd)
				.setMessageGravity(Gravity.CENTER)
				.setContentView(password)
				.setNegativeButton(R.string.comm_btn_cancel, new CustomDialog.OnClickListenerEx() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.comm_btn_ok, new CustomDialog.OnClickListenerEx() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Looks the field up again in the inflated layout so that the text typed
						// at confirm time is read. The cast requires that the caller passed a
						// BodyCheckResultActivity.
						final CommonPWEditText verifyPassword = (CommonPWEditText) password.findViewById(R.id.verify_password);
						((BodyCheckResultActivity)act).bindPhone(data.mPassport, verifyPassword.getText(), index);
						dialog.dismiss();
					}
				})
				.create().show();
	}

	/**
	 * Being bound waives the deduction; otherwise the stored deduction is charged.
	 */
	@Override
	public int getDeductionScore() {
		if(isBinding) {
			return 0;
		} else {
			return deductionScore;
		}
	}
}
