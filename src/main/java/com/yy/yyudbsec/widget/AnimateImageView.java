/*
 * Image view that draws a circular outline over its image. When progress is non-zero, it also
 * draws an arc that shrinks as progress rises toward 300. setProgress stores the value and
 * invalidates, and onDraw reads it.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimateImageView extends ImageView {

    private Paint progressPaint, backgroundPaint;

    private RectF rect;
    private int progress;

    public AnimateImageView(Context context) {
        this(context, null);
    }

    public AnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes are obtained and recycled without reading any value.
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.yy.android.res.R.styleable.AnimateImageView);
        a.recycle();

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4.0f);
        progressPaint.setColor(0xFFD87244);
        progressPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x00000000);
        backgroundPaint.setAntiAlias(true);

        rect = new RectF();
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are set only while the rect is empty, so they reflect the size at the first
        // draw and stay anchored at 0,0.
        if (rect.isEmpty()) {
            rect.right = (getWidth() - 4);
            rect.bottom = (getHeight() - 5);
        }

        progressPaint.setColor(Color.parseColor("#545E6A"));
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.bottom / 2, progressPaint);

        if (progress == 0) {
            canvas.drawArc(rect, -90, 360, false, backgroundPaint);
        } else {
            progressPaint.setColor(0xFFD87244);
            // The sweep is the remaining share of 300, in degrees clockwise from the top: progress
            // 75 gives 225/300 × 360 = 270 degrees.
            float sweepAngle = (300 - progress) / 300.0f * 360;
            canvas.drawArc(rect, -90, sweepAngle, false, progressPaint);
        }
    }

}
