/*
 * Draws a stroked, anti-aliased circle ring centered in its bounds, with radius, stroke width and
 * color set by callers.
 */
package com.yy.yyudbsec.widget.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    private Paint paint;

    private float radius = 0.0f;
    private float strokeWidth = 0.0f;

    public CircleDrawable() {
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth + 0.5f);
        // Color starts at 0, which is fully transparent, so nothing shows until setColor is
        // called.
        paint.setColor(0);
    }

    /**
     * Unlike setColor, this does not invalidate, so the new radius shows on the next redraw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        paint.setStrokeWidth(strokeWidth); 
    }

    @Override
    public void draw(Canvas canvas) {
        // The ring's centerline sits half a stroke outside the radius, less one pixel; radius 10
        // and stroke 4 give a circle of radius 11.
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius + strokeWidth / 2.0f - 1.0f, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }
}
