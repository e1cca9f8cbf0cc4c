/*
 * Draws the score as a ring: an opaque white arc clockwise from twelve o'clock for the score and a
 * translucent white arc for the rest. The score is read from BodyCheckThread.instance on every
 * draw, so callers must invalidate the view after changing it.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BodyCheckResultView extends View {
    private Paint trackPaint = null;
    private Paint progressPaint = null;
    private RectF areaRectF = null;

    public BodyCheckResultView(Context context) {
        super(context);
        initPaints();
    }

    public BodyCheckResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BodyCheckResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.WHITE);
        // An alpha of 50 out of 255 makes the remaining part of the track faint.
        trackPaint.setAlpha(50);
        trackPaint.setStrokeWidth(20);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(20);
        progressPaint.setStyle(Paint.Style.STROKE);

        areaRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        float miniEdge = Math.min(width, height);
        // This is the side of the square arc bounds, 65% of the shorter edge and centred; e.g. a
        // 400x300 view gives a 195 square at left 102.5, top 52.5.
        float radius = miniEdge * 0.65f;

        areaRectF.left = (width - radius) / 2;
        areaRectF.top = (height - radius) / 2;
        areaRectF.right = areaRectF.left + radius;
        areaRectF.bottom = areaRectF.top + radius;

        int score = BodyCheckThread.instance.getScore();
        // 3.6 degrees per point maps 0 to 100 onto a full turn; score 25 sweeps 90 degrees and the
        // track sweeps -270, counterclockwise over the remaining three quarters.
        float progressAngle = score * 3.6f;

        canvas.drawArc(areaRectF, 270, progressAngle, false, progressPaint);
        canvas.drawArc(areaRectF, 270, progressAngle - 360, false, trackPaint);
    }
}
