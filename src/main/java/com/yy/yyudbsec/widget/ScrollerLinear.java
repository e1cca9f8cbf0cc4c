/*
 * A LinearLayout whose scroll position can follow an internal Scroller. Each draw pass applies the
 * scroller's current offset until the animation finishes, and a direct scrollTo call stops any
 * running animation first.
 */
package com.yy.yyudbsec.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.yy.yyudbsec.utils.LogUtils2;

public class ScrollerLinear extends LinearLayout {

    private Scroller scroller = new Scroller(getContext());

    public ScrollerLinear(Context context) {
        super(context);
    }

    public ScrollerLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public ScrollerLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            int currY = scroller.getCurrY();
            LogUtils2.debug(this, "===========computeScroll==currX: %d, currY: %d", currX, currY);
            // This calls the superclass scrollTo because this class's own scrollTo would abort the
            // animation being stepped here. postInvalidate then schedules the next frame.
            super.scrollTo(currX, currY);
            postInvalidate();
        }
        super.computeScroll();
    }

    // A direct scroll cancels any running animation.
    @Override
    public void scrollTo(int x, int y) {
        // The final position is zeroed before aborting, because abortAnimation jumps the current
        // position to the final one, which leaves the scroller reading 0.
        scroller.setFinalX(0);
        scroller.setFinalY(0);
        scroller.abortAnimation();
        super.scrollTo(x, y);
    }


}
