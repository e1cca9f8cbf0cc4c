/*
 * Turns a FrameLayout into a title bar by inflating title_bar and applying TitleBar styleable
 * attributes to the title, back button and right-hand text. Back and right-text clicks go to
 * listener objects built with this bar, and setTitleBarActionListener fills the public
 * actionListener field. The constructor keeps the back button and the title_bar_layout view in
 * fields, and setTitleBgColor paints the latter.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.android.udbsec.R;

/**
 * The title bar.
 */
public class TitleBar extends FrameLayout {
	public TitleBarActionListener actionListener;
	/**
	 * Assigned at the end of the constructor, so it stays null when the constructor returns early
	 * in edit mode.
	 */
	private FrameLayout titleBarLayout;

	private ImageButton backButton;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode())
			return;

		// inflate the title bar layout
		View.inflate(context, R.layout.title_bar, this);

		// apply the styled attributes to the title
		TextView title = (TextView) findViewById(R.id.title_bar_tv_title);
		Resources.Theme theme = context.getTheme();
		TypedArray attributes = theme.obtainStyledAttributes(attrs,
				com.yy.android.R.styleable.TitleBar, defStyle, 0);
		// Only supplied attributes are visited; their styleable positions 0 to 3 mean title text,
		// size, colour and back-button removal.
		int count = attributes.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = attributes.getIndex(i);
			switch (attr) {
			case 0:
				title.setText(attributes.getString(attr));
				break;
			case 1:
				title.setTextSize(spToPx(context,
						attributes.getDimensionPixelSize(attr, 0)));
				break;
			case 2:
				title.setTextColor(attributes.getColor(attr, 0));
				break;
			case 3:
				ImageButton backImageButton = (ImageButton) findViewById(R.id.title_bar_btn_back);
				if (attributes.getBoolean(attr, false))
					((ViewGroup) backImageButton.getParent()).removeView(backImageButton);
				break;
			}
		}

		TextView rightTextView = (TextView) findViewById(R.id.title_bar_right_text);
		CharSequence rightText = attributes.getString(4);
		rightTextView.setText(rightText);
		// Hidden unless attribute 4 yields non-empty text; the background is forced transparent
		// and the click listener is attached regardless.
		rightTextView.setVisibility(View.GONE);
		rightTextView.setBackgroundColor(Color.TRANSPARENT);
		rightTextView
				.setOnClickListener(new TitleBarRightTextClickListener(this));
		if (!TextUtils.isEmpty(rightText)) {
			rightTextView.setVisibility(View.VISIBLE);
		}
		// Colour and size are applied even when unset: colour falls back to 0, which is fully
		// transparent, and size falls back to 15. COMPLEX_UNIT_PX takes that size as raw pixels,
		// without conversion through spToPx.
		rightTextView.setTextColor(attributes.getColor(6, 0));
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				attributes.getDimension(5, 15));
		attributes.recycle();

		// initial the back button.
		backButton = (ImageButton) findViewById(R.id.title_bar_btn_back);
		if (backButton != null)
			backButton.setOnClickListener(new TitleBarBackClickListener(this));

		// 背景Layout
		titleBarLayout = (FrameLayout) findViewById(R.id.title_bar_layout);
	}

	/**
	 * Pixel-to-sp conversion rounded half up: 30 px at scaledDensity 1.5 gives 20.5, truncated to
	 * 20.
	 */
	public static int spToPx(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue / scale + 0.5f);
	}

	/**
	 * Specify the title text.
	 * 
	 * @param title
	 *            the text resource.
	 */
	public void setTitle(int title) {
		TextView titleView = (TextView) findViewById(R.id.title_bar_tv_title);
		titleView.setText(title);
	}

	/**
	 * Specify the title text.
	 * 
	 * @param title
	 *            the text.
	 */
	public void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title_bar_tv_title);
		titleView.setText(title);
	}

	/**
	 * Specify the title bar actionListener listener.
	 * 
	 * @param listener
	 *            the actionListener listener.
	 */
	public void setTitleBarActionListener(TitleBarActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Change title bar's background.
	 * 
	 * @param color
	 *            the background color.
	 */
	public void setTitleBgColor(int color) {
		// Paints the inner title_bar_layout view, not this FrameLayout.
		titleBarLayout.setBackgroundColor(color);
	}
}
