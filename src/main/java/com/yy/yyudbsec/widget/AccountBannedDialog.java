/*
 * Shows a non-cancelable notice that an account has been banned, but only when the given passport
 * belongs to the active account. Tapping OK removes the invalid account, passes the tap to the
 * caller's listener, and then either forces a logout or announces an account change. show() only
 * displays the dialog if it is not already showing, and logs any failure.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.utils.LogUtils2;

import java.sql.SQLException;

public class AccountBannedDialog {
	private CustomDialog dialog;

	public AccountBannedDialog(final Context context,final String passport, final OnClickListener listener){
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		
		// Only the active account's passport gets a dialog. For any other passport the constructor
		// returns without building one, so dialog stays null.
		if(!GalneDexApplication.accountHelper.getActivedAccount().mPassport.equals(passport)){
			return;
		}

		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
		builder.setTitle("绑定失效");
		builder.setMessage("您的帐号由于存在安全风险已被禁用");
		builder.setNegativeButtonRes(R.string.comm_btn_ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The passport is checked again when the button is tapped, because the active
				// account may have changed while the dialog was up. If it has, nothing is deleted
				// and the caller's listener is not called.
				if(!GalneDexApplication.accountHelper.getActivedAccount().mPassport.equals(passport)){
					return;
				}
				GalneDexApplication.accountHelper.deleteInvalidAccount();
				listener.onClick(dialog, which);
				// The account count is read after the deletion. Zero left starts MainActivity with
				// the force-logout action; otherwise a change-account broadcast is sent. A failed
				// count query is only logged.
				try {
					if (GalneDexApplication.accountHelper.getAccountSize() < 1) {
						// force logout.
						Intent intent = new Intent(context, MainActivity.class);
						intent.setAction("yy.intent.action.FORCE_LOGOUT");
						context.startActivity(intent);
					} else {
						context.sendBroadcast(new Intent("yy.intent.action.CHANGE_ACCOUNT"));
					}
				} catch (SQLException e) {
					LogUtils2.error(this, "query account size error!");
				}
			}
		});
		dialog = builder.create();
		// Both back and outside taps are blocked, so the OK button is the only way out of the
		// dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	public void show(){
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		try{
			dialog.show();
			
		}catch(Exception e){
			LogUtils2.error(this, "show AccountBanned Dialog Error");
		}
	}
}
