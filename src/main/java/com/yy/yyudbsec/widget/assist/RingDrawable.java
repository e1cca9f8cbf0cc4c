/*
 * Draws one anti-aliased stroked circle centred in its bounds, sized by innerRadius and thickness.
 * The paint starts transparent, so nothing shows until setColor is called, which also requests a
 * redraw.
 */
package com.yy.yyudbsec.widget.assist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class RingDrawable extends Drawable {	
	private float thickness = 0.0f;
	private float innerRadius = 0.0f;
	private Paint mPaint;
	
	public RingDrawable(){
		init();
	}
	private void init(){
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(thickness+0.5f);
		mPaint.setColor(Color.TRANSPARENT);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The stroke is centred on the path, so a radius of innerRadius plus half the thickness
		// puts the ring's inner edge near innerRadius; e.g. innerRadius 20 and thickness 6 give
		// radius 22.
		canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), innerRadius+thickness/2-1, mPaint);
	}

	@Override
	public int getOpacity() {
		// Reports TRANSPARENT whatever color or alpha is set.
		return PixelFormat.TRANSPARENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
	}	
	
	public float getInnerRadius() {
		return innerRadius;
	}
	public void setInnerRadius(float innerRadius) {
		this.innerRadius = innerRadius;
	}
	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
		mPaint.setStrokeWidth(thickness);
	}
	
	public void setColor(int color){
		mPaint.setColor(color);
		invalidateSelf();
	}
}
