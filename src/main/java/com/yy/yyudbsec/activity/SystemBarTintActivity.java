package com.yy.yyudbsec.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.f.a.a_2;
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
		if (Build.VERSION.SDK_INT >= 19 && !(this instanceof MainActivity) && !(this instanceof UserMgrActivity) && !(this instanceof SetActivity)) {
			a_2 tintManager=new a_2(this);
			tintManager.a(true);
			tintManager.b(false);
			tintManager.a(getResources().getColor(R.color.main_view_bg));

		}

	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		if (Build.VERSION.SDK_INT >= 19 && !(this instanceof MainActivity) && !(this instanceof UserMgrActivity) && !(this instanceof SetActivity)) {
			a_2 tintManager=new a_2(this);
			tintManager.a(true);
			tintManager.b(false);
			tintManager.a(getResources().getColor(R.color.main_view_bg));

		}

	}
}
