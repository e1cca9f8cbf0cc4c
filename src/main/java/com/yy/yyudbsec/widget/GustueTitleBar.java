/*
 * Turns a FrameLayout into a title bar by inflating title_bar and applying TitleBar styleable
 * attributes to its title, back button and right-hand text. Back and right-text clicks go to
 * listener objects built with this bar, and setTitleBarActionListener fills the public
 * actionListener field. showConfirmDialog builds a two-button dialog whose listeners are also tied
 * to this bar, and the confirm listener to the given activity as well.
 */
package com.yy.yyudbsec.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.android.udbsec.R;

/**
 * The title bar.
 */
public class GustueTitleBar extends FrameLayout {
	public GustueTitleBarActionListener actionListener;

	public GustueTitleBar(Context context) {
		this(context, null);
	}

	public GustueTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GustueTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In the layout editor the constructor stops here, so the bar shows nothing and has no
		// listeners.
		if (isInEditMode())
			return;

		// inflate the title bar layout
		View.inflate(context, R.layout.title_bar, this);

		// apply the styled attributes to the title
		TextView title = (TextView) findViewById(R.id.title_bar_tv_title);
		Resources.Theme theme = context.getTheme();
		TypedArray attributes = theme.obtainStyledAttributes(attrs,
				com.yy.android.R.styleable.TitleBar, defStyle, 0);
		// getIndexCount covers only attributes that were actually supplied, and getIndex gives
		// each one's styleable position: 0 title text, 1 title size, 2 title colour, 3 drop the
		// back button.
		int count = attributes.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = attributes.getIndex(i);
			switch (attr) {
			case 0:
				title.setText(attributes.getString(attr));
				break;
			case 1:
				// The pixel size is turned into sp for setTextSize: 48 px at scaledDensity 3.0
				// gives 48 / 3 + 0.5 = 16.5, truncated to 16.
				title.setTextSize(spToPx(context,
						attributes.getDimensionPixelSize(attr, 0)));
				break;
			case 2:
				title.setTextColor(attributes.getColor(attr, 0));
				break;
			case 3:
				ImageButton backImageButton = (ImageButton) findViewById(R.id.title_bar_btn_back);
				// The button is detached through this bar's own removeView; the back-button null
				// check further down allows for it being gone.
				if (attributes.getBoolean(attr, false))
					removeView(backImageButton);
				break;
			}
		}

		TextView rightTextView = (TextView) findViewById(R.id.title_bar_right_text);
		CharSequence rightText = attributes.getString(4);
		rightTextView.setText(rightText);
		// Starts GONE and becomes visible only for a non-empty string, so null or empty text
		// leaves it hidden; the click listener is set either way.
		rightTextView.setVisibility(View.GONE);
		rightTextView
				.setOnClickListener(new GustueRightTextClickListener(this));
		if (!TextUtils.isEmpty(rightText)) {
			rightTextView.setVisibility(View.VISIBLE);
		}
		// Indexes 6 and 5 give the right text's color and size. Each is applied only when set.
		if (attributes.hasValue(6))
			rightTextView.setTextColor(attributes.getColor(6, 0));
		if (attributes.hasValue(5))
			rightTextView.setTextSize(spToPx(context, attributes.getDimension(5, 0)));
		attributes.recycle();

		// initial the back button.
		ImageButton backButton = (ImageButton) findViewById(R.id.title_bar_btn_back);
		if (backButton != null)
			backButton.setOnClickListener(new GustueBackClickListener(this));
	}

	/**
	 * Divides pixels by scaledDensity and rounds half up by adding 0.5 before truncation: 45 px at
	 * 2.0 gives 23.
	 */
	public static int spToPx(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue / scale + 0.5f);
	}

	/** 弹出Gueste模式确认对话框的 */
	final void showConfirmDialog(final Activity activity) {
		final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
		dialog.setTitle(R.string.set_set_gueste);
		dialog.setMessage(R.string.set_set_gueste_confirm);

		dialog.setNegativeButton(R.string.comm_btn_cancel,
				new CancelClickListener(this));

		dialog.setPositiveButton(R.string.comm_btn_ok,
				new ConfirmClickListener(this, activity));
		
		dialog.create().show();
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
	public void setTitleBarActionListener(GustueTitleBarActionListener listener) {
		this.actionListener = listener;
	}

}
