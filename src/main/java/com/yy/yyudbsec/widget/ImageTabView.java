package com.yy.yyudbsec.widget;

import android.widget.LinearLayout;

/**
 * 顶部切换栏
 */
public class ImageTabView extends LinearLayout {

	protected ImageTabView() {
		super(null);
	}
}
