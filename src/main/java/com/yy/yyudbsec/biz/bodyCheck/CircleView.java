/*
 * Fills a circle centred in the view. Its paint colour starts from a resource and can be changed
 * through setCircleColor, which also triggers a redraw.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.android.udbsec.R;

public class CircleView extends View {
    private Paint circlePaint = null;

    public CircleView(Context context) {
        super(context);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getResources().getColor(R.color.bodycheck_progress_circle));
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the height only, and the centre uses integer halves, so a view
        // narrower than it is tall clips the circle at its sides.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, circlePaint);
    }
}
