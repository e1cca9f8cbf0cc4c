/*
 * Extends EditText with a tap-to-clear icon taken from the right compound drawable. The icon shows
 * only while the field has text, and on a focus change only if the field is also focused. A
 * release over the icon empties the field, and the text watcher then hides it.
 */
package com.yy.yyudbsec.widget.overView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class CleanableEditText extends EditText {
	private Drawable clearDrawable;

	private boolean focused;

	public CleanableEditText(final Context context) {
		super(context);
		init();
	}

	public CleanableEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CleanableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; without one, clearDrawable is null and no icon ever
		// appears.
		clearDrawable = getCompoundDrawables()[2];
		// Because the focus listener is set here, a later setOnFocusChangeListener call replaces
		// it.
		setOnFocusChangeListener(new FocusListener());
		addTextChangedListener(new ClearTextWatcher());
		setClearDrawableVisible(false);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean isCleanSelected = false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Hits the band between the drawable area and the right padding: width 300, padding 10
			// and total padding 60 clear the field for x between 240 and 290. With the icon hidden
			// both bounds are equal, so no tap clears.
			isCleanSelected = event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight();
			if (isCleanSelected) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	protected void setClearDrawableVisible(final boolean visible) {
		final Drawable right = visible ? clearDrawable : null;
		// Left, top and bottom drawables are passed back unchanged; only the right one toggles.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right,
				getCompoundDrawables()[3]);
	}

	private class FocusListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(final View view, final boolean hasFocus) {
			focused = hasFocus;
			final boolean visible = focused && getText().toString().length() >= 1;
			setClearDrawableVisible(visible);
		}
	}

	private class ClearTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(final Editable s) {
			final boolean visible = getText().toString().length() >= 1;
			setClearDrawableVisible(visible);
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count,
				final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before,
				final int count) {
		}
	}
}
