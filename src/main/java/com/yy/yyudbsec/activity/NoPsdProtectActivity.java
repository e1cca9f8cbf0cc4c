/*
 * Shows the reminder that no security protection is set, and closes the screen when its back
 * button is tapped.
 */
package com.yy.yyudbsec.activity;

import android.os.Bundle;
import android.view.View;

import com.yy.android.udbsec.R;

/**
 * 未设置密保提醒
 */
public class NoPsdProtectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_psd_protect);

		findViewById(R.id.nosec_protect_btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

}
