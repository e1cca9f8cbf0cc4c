/*
 * Shows the app instance id in a text view and reports a user action when the screen is left with
 * Back.
 */
package com.yy.yyudbsec.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;

public class SetShowUidActivity extends BaseActivity 
{
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		ActionReporter.reportAction(UserAction.ACTION_show_token_id_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_uid);
		String uid = GalneDexApplication.instance.getAppInstId();
		// A null or empty id leaves the TextView with whatever the layout sets.
		if (!TextUtils.isEmpty(uid)) 
		{
			TextView uidTv = (TextView) findViewById(R.id.show_uid_act_uid);
			uidTv.setText(uid);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}
