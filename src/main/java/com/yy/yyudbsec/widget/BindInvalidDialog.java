/*
 * Shows a non-cancelable notice that a login has expired, with a default or caller-supplied title
 * and message. Tapping OK deletes the invalid account, passes the tap to the caller's listener,
 * and then forces a logout if no accounts remain, or otherwise broadcasts an account change. A
 * static flag shared by all instances lets only one such dialog be shown at a time, and the
 * dialog's dismiss listener clears that flag.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.utils.LogUtils2;

import java.sql.SQLException;

public class BindInvalidDialog {
	private CustomDialog dialog;

	public BindInvalidDialog(final Context context, final OnClickListener listener){
		this(context, "登录失效", "您的帐号登录已失效，请重新登录", listener);
	}

	public BindInvalidDialog(final Context context,String title,String message, final OnClickListener listener){
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButtonRes(R.string.comm_btn_ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Unlike the banned-account dialog, no passport is checked here. The tap always
				// deletes the invalid account before the caller is notified.
				GalneDexApplication.accountHelper.deleteInvalidAccount();
				listener.onClick(dialog, which);
				try {
					// The count is taken after the deletion, so removing the last account leads to
					// the force-logout path. A failed query is only logged.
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
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the shared flag on any dismissal lets a later instance's show() display
				// its dialog again.
				dialogShowing = false;
			}
		});
		
	}
	
	//share with all bind invalid dialog
	static private boolean dialogShowing = false;
	public void show(){
		try{
			// The check and the set happen under the class lock, so two instances racing in show()
			// cannot both pass the check. The flag is set only after dialog.show() returns without
			// throwing.
			synchronized (BindInvalidDialog.class) {
				if(!dialogShowing){
					dialog.show();
					dialogShowing = true;
				}
			}
		}catch(Exception e){
			LogUtils2.error(this, "show BindInvalid Dialog Error");
		}
	}
}
