/*
 * Tints the status bar with the app's main background color each time content is set, on API 19
 * and above. It does this for every subclass except MainActivity, UserMgrActivity and SetActivity.
 * Both setContentView overloads do the same thing after calling the superclass, so the tint is
 * applied only once the layout is set.
 */
package com.yy.yyudbsec.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.yy.android.udbsec.R;

public class SystemBarTintActivity extends SwipeBackActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// SystemBarTintManager is created after the content is set; MainActivity, UserMgrActivity
		// and SetActivity are left with their own status bar handling.
		if (Build.VERSION.SDK_INT >= 19 && !(this instanceof MainActivity) && !(this instanceof UserMgrActivity) && !(this instanceof SetActivity)) {
			SystemBarTintManager tintManager=new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(false);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_view_bg));

		}

	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		if (Build.VERSION.SDK_INT >= 19 && !(this instanceof MainActivity) && !(this instanceof UserMgrActivity) && !(this instanceof SetActivity)) {
			SystemBarTintManager tintManager=new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(false);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_view_bg));

		}

	}
}
