/*
 * Turns a FrameLayout into a title bar from the title_barpic layout, applying TitleBarPic
 * styleable attributes to the title, the back button and an optional right-hand image button. The
 * right button is shown and given a click listener only when attribute 4 yields a drawable. Back
 * clicks go to a listener object built with this bar, and setTitleBarActionListener fills the
 * public actionListener field.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class TitleBarByPic extends FrameLayout {
	public TitleBarByPicActionListener actionListener;

	public TitleBarByPic(Context context) {
		this(context, null);
	}

	public TitleBarByPic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBarByPic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode())
			return;

		// inflate the title bar layout
		View.inflate(context, R.layout.title_barpic, this);

		// apply the styled attributes to the title
		TextView title = (TextView) findViewById(R.id.title_bar_tv_title);
		Resources.Theme theme = context.getTheme();
		TypedArray attributes = theme.obtainStyledAttributes(attrs,
				com.yy.android.R.styleable.TitleBarPic, defStyle, 0);

		// Only supplied attributes are visited; positions 0 to 3 set title text, size, colour and
		// back-button removal.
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
				ImageButton iButton = (ImageButton) findViewById(R.id.title_bar_btn_back);
				// Detaches the button through this bar's removeView; the backButton null check
				// further down allows for it being gone.
				if (attributes.getBoolean(attr, false))
					removeView(iButton);
				break;
			}
		}

		ImageButton rightIB = (ImageButton) findViewById(R.id.title_bar_right_img);
		// getDrawable returns null when index 4 is unset, which hides the button and leaves it
		// without a listener.
		Drawable rImg = attributes.getDrawable(4);
		if (rImg != null) {
			rightIB.setVisibility(View.VISIBLE);
			rightIB.setImageDrawable(rImg);
			rightIB.setOnClickListener(new TitleBarByPicRightClickListener(
					this));
		} else {
			rightIB.setVisibility(View.GONE);
		}

		// Recycled only after index 4 is read, since attributes must not be read after recycle.
		attributes.recycle();

		// initial the back button.
		ImageButton backButton = (ImageButton) findViewById(R.id.title_bar_btn_back);
		if (backButton != null)
			backButton.setOnClickListener(new TitleBarByPicBackClickListener(this));
	}

	/**
	 * Pixel-to-sp conversion with half-up rounding: 36 px at scaledDensity 3.0 gives 12.5,
	 * truncated to 12.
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
	public void setTitleBarActionListener(TitleBarByPicActionListener listener) {
		this.actionListener = listener;
	}

}
