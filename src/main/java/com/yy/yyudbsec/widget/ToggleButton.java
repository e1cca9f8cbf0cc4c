/*
 * Reads its colours, border width and starting state from the ToggleButton styleable, falling back
 * to a 2 dp border, a grey border, white off and spot colours, and a green on colour. Taps reach
 * toggle through the view's own click listener; toggle flips the state and redraws before it
 * notifies. onDraw paints a pill and puts the spot at the left end when off and at the right end
 * when on, with no animation between the two.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yy.android.udbsec.R;

/**
 * An on/off switch: a rounded track with a round spot. A tap flips it and tells the listener;
 * setToggle only sets the state shown.
 */
public class ToggleButton extends View {
    public interface OnToggleChangedListener {
        void onToggleChanged(boolean on);
    }

    private boolean toggleOn;
    private OnToggleChangedListener listener;
    /**
     * Also sets the gap between the spot and the track edge, because the spot's radius is half the
     * height minus this width.
     */
    private float borderWidth;
    private int offBorderColor;
    private int offColor;
    private int onColor;
    private int spotColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        // The fallback is 2 dp in pixels; getDimension also returns pixels for a dimension given
        // in XML.
        borderWidth = a.getDimension(R.styleable.ToggleButton_tbBorderWidth, 2 * density);
        offBorderColor = a.getColor(R.styleable.ToggleButton_tbOffBorderColor, Color.parseColor("#dadbda"));
        offColor = a.getColor(R.styleable.ToggleButton_tbOffColor, Color.WHITE);
        onColor = a.getColor(R.styleable.ToggleButton_tbOnColor, Color.parseColor("#4ebb7f"));
        spotColor = a.getColor(R.styleable.ToggleButton_tbSpotColor, Color.WHITE);
        toggleOn = a.getBoolean(R.styleable.ToggleButton_tbAsDefaultOn, false);
        a.recycle();
        // A View holds one click listener, so a later setOnClickListener call would replace this
        // one and stop taps from toggling.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public void setToggle(boolean on) {
        toggleOn = on;
        invalidate();
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void toggle() {
        // State and redraw come before the callback, so the listener already sees isToggleOn()
        // matching its argument.
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggleChanged(toggleOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 50 x 30 dp is only the wanted size: resolveSize returns the spec's size when it is
        // EXACTLY, the smaller of wanted and limit under AT_MOST, and the wanted size when
        // UNSPECIFIED.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Radius is half the height, so the pill's ends are half circles only while the width is
        // at least the height.
        float radius = h / 2;
        rect.set(0, 0, w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(toggleOn ? onColor : offBorderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // When off, the border colour fills the whole pill and the off colour then covers all but
        // a ring borderWidth wide; when on, the on colour fills it with no ring.
        if (!toggleOn) {
            rect.set(borderWidth, borderWidth, w - borderWidth, h - borderWidth);
            paint.setColor(offColor);
            canvas.drawRoundRect(rect, radius - borderWidth, radius - borderWidth, paint);
        }
        float spotRadius = radius - borderWidth;
        // The spot's centre sits one radius in from the left when off and from the right when on;
        // at 50 x 30 px that is x 15 or x 35.
        float cx = toggleOn ? w - radius : radius;
        paint.setColor(spotColor);
        canvas.drawCircle(cx, radius, spotRadius, paint);
    }
}
