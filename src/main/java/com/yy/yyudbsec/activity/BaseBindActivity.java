/*
 * Base class for the binding screens. The back key and the title-bar back button both open a
 * confirmation dialog instead of leaving directly. On confirm, the dialog goes to the activity
 * named in the SHOULD_GO_BACK_TO_ACTIVITY extra. Without that extra it goes to MainActivity when
 * an account is active, and to LoginBindActivity otherwise. Subclasses call setBindPassport so the
 * dialog can name the account in masked form.
 */
package com.yy.yyudbsec.activity;

import app.mask.PasswordUtils;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.widget.CustomDialog;

public class BaseBindActivity extends BaseActivity {
	/**
	 * Null or empty makes the dialog use the generic message with no passport.
	 */
	private String bindPassport = null;

	protected void setBindPassport(String passport) {
		bindPassport = passport;
	}

	protected void showCancelBindDialog() {
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(BaseBindActivity.this);
		String message = null;
		if (!TextUtils.isEmpty(bindPassport)) {
			// The passport appears only in the form returned by PasswordUtils.maskSpan.
			message = getString(R.string.cancel_bind_message_with_passport,
					PasswordUtils.maskSpan(bindPassport, 2, 2, 5));
		} else {
			message = getString(R.string.cancel_bind_message);
		}

		builder.setTitleRes(R.string.title_dialog_cancel_bind)
				.setMessage(message)
				.setPositiveButtonRes(R.string.comm_btn_cancel,
						null)
				.setNegativeButtonRes(R.string.comm_btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// When a return target was given, that component is started with
								// CLEAR_TOP, and false is stored under the same extra key on the
								// new intent.
								ComponentName componentName = getIntent().getParcelableExtra(
										"yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY");
								if (componentName != null) {
									Intent intent = new Intent();
									intent.setComponent(componentName);
									intent.putExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY",
											false);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else {
									Intent intent = new Intent(BaseBindActivity.this,
											LoginBindActivity.class);
                                    // An active account makes the main screen the fallback target;
                                    // otherwise the login/bind screen is used.
                                    if(GalneDexApplication.accountHelper.getActivedAccount()!=null){
                                        intent=new Intent(BaseBindActivity.this,
                                                MainActivity.class);
                                    }
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
								// Finishes after either branch, so confirming always leaves the
								// bind screen.
								finish();
							}
						});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// onContentChanged runs after each setContentView, so every subclass layout with a
		// title-bar back button gets the dialog without code of its own.
		ImageButton imgBack = (ImageButton) findViewById(R.id.title_bar_btn_back);
		if (imgBack != null) {
			imgBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCancelBindDialog();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishEnabled(false);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so the back key
		// only opens the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showCancelBindDialog();
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
}
