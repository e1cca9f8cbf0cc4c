/*
 * Extends ListView so that a SideIndexBar, made when fast scroll is turned on and dropped when it
 * is turned off, takes part in drawing, touch handling, adapter changes and size changes. The bar
 * is drawn after the list, so it lies on top. It gets each touch first and intercepts any gesture
 * that lands inside its area before a list child can take it. A fling on the list calls the bar's
 * show again.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a side index bar (SideIndexBar): touching a letter jumps to its section.
 */
public class IndexableListView extends ListView {
    /**
     * The override never calls super, so isFastScrollEnabled reports this flag and not ListView's
     * own setting.
     */
    private boolean fastScrollEnabled = false;
    private SideIndexBar indexBar = null;
    private GestureDetector gestureDetector = null;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (enabled) {
            // One bar is reused across repeated enables; a disable releases it, so the next enable
            // builds a new one.
            if (indexBar == null) {
                indexBar = new SideIndexBar(getContext(), this);
            }
            indexBar.show();
        } else if (indexBar != null) {
            indexBar.hide();
            indexBar = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (indexBar != null) {
            indexBar.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch the bar handles is consumed here, and the list neither scrolls nor sees it.
        if (indexBar != null && indexBar.onTouchEvent(ev)) {
            return true;
        }
        // Created on the first touch the bar does not take. It only watches for flings and its
        // return value is ignored, so ListView still does the scrolling.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (indexBar != null) {
                        indexBar.show();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting touches inside the bar sends the rest of the gesture to onTouchEvent above
        // instead of to a list item.
        if (indexBar != null && indexBar.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (indexBar != null) {
            indexBar.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indexBar != null) {
            indexBar.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
