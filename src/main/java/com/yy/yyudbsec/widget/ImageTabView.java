/*
 * A LinearLayout with no behaviour added; the context-only constructor is protected, leaving the
 * AttributeSet one as the public constructor.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 顶部切换栏
 */
public class ImageTabView extends LinearLayout {

	protected ImageTabView(Context context) {
		super(context);
	}

	public ImageTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
