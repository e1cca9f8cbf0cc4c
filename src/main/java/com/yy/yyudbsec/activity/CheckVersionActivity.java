/*
 * Activity that only inflates the version-check layout on creation; all other behaviour comes from
 * BaseActivity.
 */
package com.yy.yyudbsec.activity;

import android.os.Bundle;

import com.yy.android.udbsec.R;

public class CheckVersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_version);
	}
}
