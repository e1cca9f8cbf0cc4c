/*
 * Draws the scanner overlay: onDraw asks getFramingRect for a square sized from the view's current
 * size, dims everything around it, then outlines it.
 */
package com.yy.yyudbsec.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay of the QR scanner: the screen is dimmed outside a centred square frame.
 */
public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF3BA8F0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The square the user should put the code in, in view coordinates. */
    public Rect getFramingRect() {
        // The side is five eighths of the shorter edge, centred by halving the slack; a 1080x1920
        // view gives side 675, left 202, top 622, so the frame spans 202..877 by 622..1297.
        int side = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public synchronized void drawViewfinder() {
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands surround the frame: full-width strips above and below, side strips only
        // between frame.top and frame.bottom, so no area is painted twice and the translucent mask
        // stays even.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);
    }
}
