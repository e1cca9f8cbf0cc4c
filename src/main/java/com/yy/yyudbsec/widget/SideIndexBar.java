/*
 * Draws a section index strip along the right edge of a ListView and jumps the list to a section
 * as the user drags over it. A state machine drives an alpha value that a Handler changes in 10 ms
 * steps, invalidating the list so it repaints. The states are 0 hidden, 1 fading in, 2 shown and
 * held, and 3 shown with a fade-out pending or running. The host has to forward size changes,
 * drawing and touches to onSizeChanged, draw and onTouchEvent; bounds exists only after
 * onSizeChanged. Section labels and list positions come from the adapter when it implements
 * SectionIndexer.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SideIndexBar {

    /**
     * Section under the finger while dragging, or -1 otherwise; when it is 0 or more, draw shows a
     * large bubble with that section's label.
     */
    private int selectedIndex = -1;
    private RectF bounds;

    private float density;
    private float scaledDensity;
    /**
     * Opacity factor from 0 to 1 that scales the strip background and its labels.
     */
    private float alpha;

    private float indexWidth;
    private float edgePadding;
    private float innerPadding;

    private int width;
    private int height;
    private ListView listView = null;
    private SectionIndexer sectionIndexer = null;
    /**
     * Changed only through setState, which ignores values outside 0 to 3.
     */
    private int state = 0;
    private boolean dragging = false;
    private String[] sections = null;

    /**
     * Reads the sections once from the list's current adapter, so the list needs its adapter
     * before this runs. The strip is 20 dp wide with 10 dp edge padding and 5 dp inner padding.
     */
    public SideIndexBar(Context context, ListView lv) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        this.listView = lv;

        setAdapter(this.listView.getAdapter());

        this.indexWidth = 20 * this.density;
        this.edgePadding = 10 * this.density;
        this.innerPadding = 5 * this.density;
    }

    /**
     * Splits the strip's height, minus edgePadding at top and bottom, into equal slots. Example:
     * top 10, height 400, padding 10 and 4 sections give 95-pixel slots. Then y = 200 yields
     * (200-10-10)/95 = 1.89, truncated to 1. A y below 20 clamps to 0, and a y of 400 or more
     * clamps to 3.
     */
    private int sectionForY(float y) {
        if (sections != null) {
            if (sections.length == 0)
                return 0;
            if (y < (bounds.top + edgePadding))
                return 0;
            if (y >= (bounds.top + bounds.height() - edgePadding))
                return (sections.length - 1);
            return (int) ((y - bounds.top - edgePadding) / ((bounds.height() - 2 * edgePadding) / sections.length));
        }
        return 0;
    }

    /**
     * Entering 0 or 2 cancels any pending step. Entering 1 starts from invisible and steps at
     * once. Entering 3 sets full opacity and waits 3000 ms before the fade-out steps begin.
     */
    private void setState(int state) {
        if (state < 0 || state > 3)
            return;
        this.state = state;
        switch (this.state) {
            case 0:
                this.animationHandler.removeMessages(0);
                break;
            case 1:
                this.alpha = 0;
                scheduleAnimation(0);
                break;
            case 2:
                this.animationHandler.removeMessages(0);
                break;
            case 3:
                this.alpha = 1;
                scheduleAnimation(3000);
                break;
            default:
                break;
        }
    }

    /**
     * Older pending steps are removed first, so at most one step is queued.
     */
    private void scheduleAnimation(long n) {
        animationHandler.removeMessages(0);
        animationHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + n);
    }

    /**
     * From hidden it starts a fade-in. In state 3 it restores full opacity and restarts the
     * 3-second wait. In states 1 and 2 it does nothing.
     */
    public void show() {
        if (this.state == 0)
            setState(1);
        else if (this.state == 3)
            setState(3);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        // The strip is indexWidth wide and inset by edgePadding from the right, top and bottom of
        // the view.
        this.bounds = new RectF(w - this.edgePadding - this.indexWidth, this.edgePadding, w - this.edgePadding, h - this.edgePadding);
    }

    /**
     * Nothing is drawn while hidden. The background reaches at most alpha 64 of 255 and the labels
     * up to 255, both scaled by alpha; the bubble has a fixed opacity.
     */
    public void draw(Canvas canvas) {
        if (this.state == 0)
            return;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (64 * this.alpha));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(this.bounds, 5 * density, 5 * density, paint);
        if (this.sections != null && this.sections.length > 0) {
            if (this.selectedIndex >= 0) { // selectedIndex 为 每次触摸点对应分类索引
                Paint paint1 = new Paint();
                paint1.setColor(Color.BLACK);
                paint1.setAlpha(96);
                paint1.setAntiAlias(true);
                paint1.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
                Paint paint2 = new Paint();
                paint2.setColor(Color.WHITE);
                paint2.setAntiAlias(true);
                paint2.setTextSize(50 * scaledDensity);
                // The bubble is a square whose side is the text height plus innerPadding on each
                // side, centred in the whole view; the label width a is used only to centre the
                // text.
                float a = paint2.measureText(this.sections[this.selectedIndex]);
                float b = this.innerPadding * 2 + paint2.descent() - paint2.ascent();
                RectF bubbleRectf = new RectF((this.width - b) / 2, (this.height - b) / 2, (width - b) / 2 + b, (height - b) / 2 + b);
                canvas.drawRoundRect(bubbleRectf, 5 * density, 5 * density, paint1);
                canvas.drawText(this.sections[this.selectedIndex], bubbleRectf.left + (b - a) / 2 - 1, bubbleRectf.top + this.innerPadding
                        - paint2.ascent() + 1, paint2);
            }

            Paint paint11 = new Paint();
            paint11.setColor(Color.WHITE);
            paint11.setAlpha((int) (255 * this.alpha));
            paint11.setAntiAlias(true);
            paint11.setTextSize(12 * scaledDensity);
            // Each label gets a slot of equal height h, the same split sectionForY uses, and is
            // centred horizontally in the strip and vertically in its slot by delta.
            float h = (bounds.height() - 2 * this.edgePadding) / this.sections.length;
            float delta = (h - (paint11.descent() - paint11.ascent())) / 2;
            for (int i = 0; i < this.sections.length; i++) {
                float pos = (this.indexWidth - paint11.measureText(sections[i])) / 2;
                canvas.drawText(sections[i], bounds.left + pos, this.bounds.top + this.edgePadding + i * h + delta - paint11.ascent(), paint11);
            }
        }
    }

    /**
     * Only adapters implementing SectionIndexer change anything, and their sections must be a
     * String[] at runtime for the cast to succeed. Any other adapter keeps the earlier sections;
     * with none, the strip draws no labels and every touch maps to section 0.
     */
    public void setAdapter(android.widget.Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            this.sectionIndexer = ((SectionIndexer) adapter);
            this.sections = ((String[]) this.sectionIndexer.getSections());
        }
    }

    /**
     * There is no right-hand limit, so touches between the strip and the view's right edge also
     * count.
     */
    public boolean contains(float x, float y) {
        return x >= this.bounds.left && y >= this.bounds.top && y <= (this.bounds.top + this.bounds.height());
    }

    /**
     * A down inside a visible strip holds it shown and starts a drag. Moves stay consumed even
     * outside the strip but change the section only inside it. An up ends the drag and starts the
     * delayed fade-out, and it always returns false. Example: a down in section 2's slot moves the
     * list to the position of section 2.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.state != 0 && contains(ev.getX(), ev.getY())) {
                    setState(2);
                    this.dragging = true;
                    this.selectedIndex = sectionForY(ev.getY());
                    if (this.sectionIndexer != null) {
                        this.listView.setSelection(this.sectionIndexer.getPositionForSection(this.selectedIndex));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    if (contains(ev.getX(), ev.getY())) {
                        this.selectedIndex = sectionForY(ev.getY());
                        if (this.sectionIndexer != null) {
                            this.listView.setSelection(this.sectionIndexer.getPositionForSection(this.selectedIndex));
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.dragging) {
                    this.dragging = false;
                    this.selectedIndex = -1;
                }
                if (this.state == 2) {
                    setState(3);
                    return false;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Only a held strip moves on to the delayed fade-out; other states are left alone.
     */
    public void hide() {
        if (this.state == 2)
            setState(3);
    }

    /**
     * Each message advances the fade by one step. In state 1, alpha moves 20% of the way to 1, so
     * from 0 it takes 11 steps (0.2, 0.36, ..., 0.914) to pass 0.9. In state 3, alpha drops by
     * 20%, so from 1 it takes 11 steps (0.8^11 ≈ 0.086) to fall under 0.1.
     */
    private Handler animationHandler = new Handler() {

        @Override
        public void handleMessage(Message msgMessage) {
            super.handleMessage(msgMessage);

            switch (SideIndexBar.this.state) {
                // Reached when a finished fade-in has queued one more step; it starts the 3-second
                // wait before fading out.
                case 2:
                    SideIndexBar.this.setState(3);
                    break;
                case 1:
                    SideIndexBar.this.alpha = (float) (SideIndexBar.this.alpha + 0.2 * (1.0f - SideIndexBar.this.alpha));
                    if (SideIndexBar.this.alpha > 0.9) {
                        SideIndexBar.this.alpha = 1.0f;
                        SideIndexBar.this.setState(2);
                    }
                    SideIndexBar.this.listView.invalidate();
                    SideIndexBar.this.scheduleAnimation(10);
                    break;
                case 3:
                    SideIndexBar.this.alpha = (float) (SideIndexBar.this.alpha - 0.2 * SideIndexBar.this.alpha);
                    if (SideIndexBar.this.alpha < 0.1) {
                        SideIndexBar.this.alpha = 0.0f;
                        SideIndexBar.this.setState(0);
                    }
                    SideIndexBar.this.listView.invalidate();
                    SideIndexBar.this.scheduleAnimation(10);
                    break;
                default:
                    break;
            }
        }
    };
}
