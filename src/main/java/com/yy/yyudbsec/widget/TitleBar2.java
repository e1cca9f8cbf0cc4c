/*
 * Turns a FrameLayout into a title bar using the title_bar2 layout. Besides the main title, back
 * button and right-hand text, that layout has a second title view and a title container. The
 * constructor applies TitleBar styleable attributes and wires back and right-text clicks to
 * listener objects built with this bar, and setTitleBarActionListener fills the public
 * actionListener field. Callers can then set either title's text and attach click handlers to the
 * title text or to its container.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class TitleBar2 extends FrameLayout {
	public TitleBar2ActionListener actionListener;

	public TitleBar2(Context context) {
		this(context, null);
	}

	public TitleBar2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The layout-editor preview gets an empty bar, with no attributes applied and no
		// listeners.
		if (isInEditMode())
			return;

		// inflate the title bar layout
		View.inflate(context, R.layout.title_bar2, this);

		// apply the styled attributes to the title
		TextView title = (TextView) findViewById(R.id.title_bar_tv_title);
		Resources.Theme theme = context.getTheme();
		TypedArray attributes = theme.obtainStyledAttributes(attrs,
				com.yy.android.R.styleable.TitleBar, defStyle, 0);

		// Visits only supplied attributes; positions 0 to 3 set title text, size, colour, and
		// removal of the back button.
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
				// The null check lets a layout without the back button skip removal instead of
				// failing on getParent.
				if (attributes.getBoolean(attr, false) && iButton != null)
					((ViewGroup) iButton.getParent()).removeView(iButton);
				break;
			}
		}

		TextView tButton = (TextView) findViewById(R.id.title_bar_right_text);
		CharSequence strText = attributes.getString(4);
		tButton.setText(strText);
		tButton.setVisibility(View.GONE);
		tButton.setBackgroundColor(Color.TRANSPARENT);
		// The listener is attached even while the text stays GONE, which happens when attribute 4
		// is null or empty.
		tButton.setOnClickListener(new TitleBar2RightTextClickListener(this));
		if (!TextUtils.isEmpty(strText)) {
			tButton.setVisibility(View.VISIBLE);
		}
		// Applied unconditionally: an unset colour falls back to 0, fully transparent, and an
		// unset size to 15 raw pixels.
		tButton.setTextColor(attributes.getColor(6, 0));
		tButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				attributes.getDimension(5, 15));
		attributes.recycle();

		// initial the back button.
		ImageButton backButton = (ImageButton) findViewById(R.id.title_bar_btn_back);
		if (backButton != null)
			backButton.setOnClickListener(new TitleBar2BackClickListener(this));
	}

	/**
	 * Converts pixels to sp with half-up rounding: 20 px at scaledDensity 2.0 gives 10.5,
	 * truncated to 10.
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

	public void setTitle2(String title) {
		TextView titleView = (TextView) findViewById(R.id.title_bar_tv_title_2);
		titleView.setText(title);
	}

	/**
	 * Specify the title bar actionListener listener.
	 * 
	 * @param listener
	 *            the actionListener listener.
	 */
	public void setTitleBarActionListener(TitleBar2ActionListener listener) {
		this.actionListener = listener;
	}

	public void setTitleClicked(OnClickListener l) {
		TextView titleView = (TextView) findViewById(R.id.title_bar_tv_title);
		titleView.setOnClickListener(l);
	}

	public void setTitleLayoutClicked(OnClickListener l) {
		// If setTitleClicked also gave the title text a listener, taps on that text go to it,
		// since a clickable child handles its own touches.
		LinearLayout titleView = (LinearLayout) findViewById(R.id.title_bar_tv_layout);
		titleView.setOnClickListener(l);
	}
}
