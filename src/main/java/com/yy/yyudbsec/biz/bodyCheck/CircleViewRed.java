/*
 * Fills a circle centred in the view in a fixed colour read from a resource at construction;
 * nothing changes it afterwards.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yy.android.udbsec.R;

public class CircleViewRed extends View {
    private Paint circlePaint = null;

    public CircleViewRed(Context context) {
        super(context);
        initPaint();
    }

    public CircleViewRed(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleViewRed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getResources().getColor(R.color.bodycheck_score_red));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre and radius come from integer halves of the width and height, so the circle
        // spans the full height.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, circlePaint);
    }
}
