/*
 * Watches this layout's own height to tell when the soft keyboard shows or hides, and shifts one
 * bound view's top margin so that another bound view's bottom fits in the reduced height.
 * bindViews or setViews must supply both views; until then, size changes only record the height
 * from the first layout. When the height returns to that baseline, the cached original margin is
 * restored.
 */
package com.yy.yyudbsec.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class SoftInputListenLinearLayout extends LinearLayout{
    private int originalHeight = 0;
    private int keyboardHeight = 0;
    private boolean keyboardShown = false;
    private View anchorView = null;
    private View adjustView = null;
    private int cachedTopMargin = 0;

    public SoftInputListenLinearLayout(Context context) {
        super(context);
    }

    public SoftInputListenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public SoftInputListenLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When opening, delta is the layout's height minus the anchor's bottom. With height 1000,
     * anchor bottom 1200 and margin 40, the margin becomes -160, lifting the view by 200. When
     * closing, the cached original margin is put back.
     */
    private void adjustTopMargin(boolean open, int keyboardHeight) {
        LayoutParams layoutParams = (LinearLayout.LayoutParams)adjustView.getLayoutParams();
        int topMargin = cachedTopMargin;
        if (open) {
            int bottom = anchorView.getBottom();
            int height = getMeasuredHeight();
            int delta = height - bottom;
            Log.d("xyz", "=========mCacheTopMarrgin: " + cachedTopMargin);
            topMargin = layoutParams.topMargin + delta;
        }
        layoutParams.topMargin = topMargin;
        adjustView.setLayoutParams(layoutParams);

        adjustView.postInvalidate();
    }

    public void bindViews(int anchorViewId, int adjustViewId) {
        View anchorView = findViewById(anchorViewId);
        View adjustView = findViewById(adjustViewId);

        setViews(anchorView, adjustView);
    }

    public void setViews(View anchorView, View adjustView) {
        this.anchorView = anchorView;
        this.adjustView = adjustView;
    }

    // A height change after the first layout is taken as the soft keyboard showing or hiding.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // An oldh of 0 marks the first layout, and its height becomes the baseline for later
        // comparisons.
        if (0 == oldh) {
            originalHeight = h;
            return;
        }

        if (null == anchorView) return;
        if (null == adjustView) return;

        if (h == originalHeight) {
            if (! keyboardShown) return;

            keyboardShown = false;
        } else {
            // Only the first shrink sets keyboardHeight. The margin is cached only while the cache
            // reads 0, so an adjusted margin does not overwrite the original.
            if (0 == keyboardHeight) {
                keyboardHeight = originalHeight - h;
            }

            if (keyboardShown) return;
            keyboardShown = true;

            if (0 == cachedTopMargin) {
                LayoutParams layoutParams = (LayoutParams) adjustView.getLayoutParams();
                cachedTopMargin = layoutParams.topMargin;
            }

            Log.d("xyz", String.format("==========onSizeChanged==h: %d, bottom: %d, mCacheTopMarrgin: %d", h, anchorView.getBottom(), cachedTopMargin));
            // If the anchor's bottom still lies within the new height, the margin is left as it
            // is.
            if (h > anchorView.getBottom()) return;
            Log.d("xyz", "===========onSizeChanged==mCacheTopMarrgin: " + cachedTopMargin);

        }

        adjustTopMargin(keyboardShown, keyboardHeight);
    }
}
