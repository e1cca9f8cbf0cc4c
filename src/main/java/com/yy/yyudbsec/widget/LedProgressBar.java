/*
 * Draws 72 radial ticks on a circle inset by the left padding. On each frame a head segment is
 * picked from the animator's value, and the 18 segments at and behind it are brightened, fading
 * with distance. startLoading builds one endlessly repeating 1.8 s animator on first use and
 * restarts it if it was stopped; stopLoading and detaching from the window cancel it. Each update
 * passes the linear value through a LedProgressIndicator, stores the result as head and redraws.
 */
package com.yy.yyudbsec.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.yy.yyudbsec.widget.assist.LedProgressIndicator;

/**
 * A ring of 72 LED segments around the check-up score. While loading, a lit arc turns around the
 * ring one segment at a time; stopped, the ring shows all segments dimmed (or nothing when hidden).
 */
public class LedProgressBar extends View {
    private static final int SEGMENTS = 72;
    /**
     * Length of the lit tail in segments; alpha falls by 200 / 18 = 11 per segment behind the
     * head, because of integer division.
     */
    private static final int LIT = 18;
    private static final long TURN_MILLIS = 1800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.rgb(0x4c, 0xd9, 0x64);
    /**
     * A fraction of a turn; onDraw multiplies it by 72 and truncates it to get the head segment.
     */
    private float head = 0f;
    private boolean loading = false;
    private boolean hidden = false;
    private ValueAnimator animator;

    public LedProgressBar(Context context) {
        this(context, null);
    }

    public LedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int r, int g, int b) {
        color = Color.rgb(r, g, b);
        invalidate();
    }

    public void startLoading() {
        hidden = false;
        loading = true;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(TURN_MILLIS);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            final LedProgressIndicator steps = new LedProgressIndicator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    head = steps.getInterpolation((Float) animation.getAnimatedValue());
                    invalidate();
                }
            });
        }
        // A second startLoading while the ring is running only clears hidden and sets loading; the
        // animator carries on from where it is.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /**
     * @param hide true leaves the ring empty, false leaves all segments dimmed
     */
    public void stopLoading(boolean hide) {
        loading = false;
        hidden = hide;
        if (animator != null) {
            // Cancelling stops updates, so head keeps its last value; with loading false every
            // segment is drawn at alpha 50 anyway.
            animator.cancel();
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hidden) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is the smaller half-dimension minus the left padding only; ticks reach inward 8%
        // of it, are 2% of it thick, and are at least 1 px thick.
        float outer = Math.min(cx, cy) - getPaddingLeft();
        float length = outer * 0.08f;
        paint.setStrokeWidth(Math.max(1f, outer * 0.02f));
        int headSegment = (int) (head * SEGMENTS);
        for (int i = 0; i < SEGMENTS; i++) {
            // Counts segments back from the head, wrapping round: head 3 and i 70 give (3 - 70 +
            // 72) % 72 = 5.
            int behind = (headSegment - i + SEGMENTS) % SEGMENTS;
            // Example: behind 0 gives 255 and behind 17 gives 255 - 17 * 11 = 68; segments past
            // the tail, and all segments when not loading, get 50.
            int alpha = loading && behind < LIT ? 255 - behind * (200 / LIT) : 50;
            // The colour is set before the alpha on every pass, because setColor also replaces the
            // alpha.
            paint.setColor(color);
            paint.setAlpha(alpha);
            // Subtracting pi/2 puts segment 0 at the top; angles grow clockwise because the canvas
            // y axis points down.
            double angle = 2 * Math.PI * i / SEGMENTS - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * (outer - length), cy + sin * (outer - length),
                    cx + cos * outer, cy + sin * outer, paint);
        }
    }
}
