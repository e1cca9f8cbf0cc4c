/*
 * A list item that keeps a fixed-width delete button behind a content layer and reveals it when
 * the content is dragged sideways. dispatchTouchEvent assigns each gesture to an axis once it
 * passes the touch slop. Horizontal moves go to dragContent and the release goes to
 * settleOnRelease, and both queue scrolls on one shared Scroller. computeScroll applies the
 * scroller to the content layer each frame and updates slideStatus through onScrolling. When the
 * animation ends, onSettled marks the item opened or closed and notifies the listener.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.yy.android.udbsec.R;

public class SlideDeleteItem extends RelativeLayout implements com.yy.yyudbsec.widget.c.Marker {

    private OnSlideChangedListener listener = null;
    /**
     * Gesture axis: updateDirection latches it and each ACTION_DOWN resets it to none.
     */
    enum SlideDirection {
        none,
        vertical,
        horizontal
    }
    public enum SlideStatus {
        unknown,
        opened,
        closed,
        opening,
        closing
    }
    protected SlideStatus slideStatus = SlideStatus.unknown;


    private SlideDirection direction = SlideDirection.none;

    private float lastX = 0;
    private float lastY = 0;
    private float downX = 0;
    private float downY = 0;

    /**
     * Set on each ACTION_DOWN and cleared the first time the gesture resolves to an axis, so the
     * one-time action for that axis runs only once per gesture.
     */
    private boolean cancelPending = false;

    protected Button deleteButton = null;
    protected ViewGroup contentLayout = null;

    private Scroller scroller;
    private int buttonWidth;
    /**
     * One eighth of buttonWidth. settleOnRelease uses it as the margin from either end when
     * deciding whether to snap open or closed.
     */
    private double snapThreshold;

    private int touchSlop;

    public SlideDeleteItem(Context context) {
        super(context);
        initViews();
    }

    public SlideDeleteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SlideDeleteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * The first axis whose total travel exceeds touchSlop wins, and horizontal is checked first.
     * Once set, the direction stays fixed until the next ACTION_DOWN.
     */
    private void updateDirection(float deltaX, float deltaY) {
        if (SlideDirection.none != direction) {
            return;
        }

        if (Math.abs(deltaX) > touchSlop) {
            direction = SlideDirection.horizontal;
            return;
        }

        if (Math.abs(deltaY) > touchSlop) {
            direction = SlideDirection.vertical;
            return;
        }
    }


    private Button createDeleteButton() {
        Button button = new Button(getContext());

        button.setBackgroundColor(Color.parseColor("#ff3322"));

        button.setText(R.string.manager_account_delete_short);
        button.setTextSize(15);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);

        addView(button, layoutParams);

        return button;
    }

    private ViewGroup createContentLayout() {
        FrameLayout contentLayout = new FrameLayout(getContext());

        RelativeLayout.LayoutParams childLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(contentLayout, childLayoutParams);

        return contentLayout;
    }

    /**
     * Only a scroll of exactly buttonWidth counts as opened, and then the button is brought to the
     * front so it receives touches. Any other position counts as closed and puts the content back
     * on top.
     */
    private void onSettled() {

        if (contentLayout.getScrollX() == buttonWidth) {
            slideStatus = SlideStatus.opened;
            bringChildToFront(deleteButton);
            if (null != listener) {
                listener.onOpened(this);
            }
        } else {
            slideStatus = SlideStatus.closed;
            bringChildToFront(contentLayout);
            if (null != listener) {
                listener.onClosed(this);
            }
        }
    }

    /**
     * Compares the scroller's final and current x. A target beyond the current offset means
     * opening, one before it means closing, and equal values leave the status unchanged.
     */
    private void onScrolling() {
        int curX = scroller.getCurrX();
        int offsetX = scroller.getFinalX() - curX;
        if (offsetX > 0) {
            slideStatus = SlideStatus.opening;
        } else if (offsetX < 0) {
            slideStatus = SlideStatus.closing;
        }

        bringChildToFront(contentLayout);

        if (null != listener) {
            listener.onScrolling(this);
        }
    }

    protected void initViews() {
        scroller = new Scroller(getContext());

        Resources resources = getResources();
        buttonWidth = (int) resources.getDimension(R.dimen.slide_delete_item_button_width);
        snapThreshold = (double) buttonWidth / 8.0;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The compound assignment truncates back to int, so a slop of 8 becomes 9.
        touchSlop *= 1.2;

        // The button is added before the content layer, so the content is drawn over it until
        // onSettled reorders the two.
        deleteButton = createDeleteButton();
        contentLayout = createContentLayout();


    }

    /**
     * The argument is the gesture's total horizontal travel. With buttonWidth 160 and
     * snapThreshold 20, a rightward gesture stays open only if scrollX exceeds 140, while a
     * leftward one opens once scrollX passes 20.
     */
    public void settleOnRelease(float velocity) {
        int scrollX = contentLayout.getScrollX();

        boolean shouldOpen;
        if (velocity > 0) {
            shouldOpen = scrollX > buttonWidth - snapThreshold;
        } else {
            shouldOpen = scrollX > snapThreshold;
        }

        if (shouldOpen) {
            openDeleteButton();
        } else {
            closeItem();
        }
    }

    /**
     * deltaX is the finger's step since the last event and velocity is its total travel since the
     * down event. Nothing happens while the scroll is outside 0 to buttonWidth. A leftward step
     * that would pass buttonWidth snaps fully open, and a rightward step that would pass 0 snaps
     * shut. Otherwise the content follows the finger: a 10 px move left adds 10 to the scroll
     * offset.
     */
    public void dragContent(float deltaX, float velocity) {
        int scrollX = contentLayout.getScrollX();
        if (scrollX > buttonWidth || scrollX < 0) return;

        if (velocity < 0 && contentLayout.getScrollX() + (-deltaX) > buttonWidth) {
            smoothScrollTo(buttonWidth, 0);
        } else if (velocity > 0 && contentLayout.getScrollX() + (-deltaX) < 0) {
            smoothScrollTo(0, 0);
        } else {

            animateTo((int) (-deltaX), 0);

        }


    }

    /**
     * The delta is measured from the scroller's pending final position rather than the content's
     * current scroll, so a new target replaces any animation still running.
     */
    public void smoothScrollTo(int finalX, int finalY) {
        int deltaX = finalX - scroller.getFinalX();
        int deltaY = finalY - scroller.getFinalY();
        scrollWithDuration(deltaX, deltaY, 500);
    }

    /**
     * Each scroll starts from the previous final position, so relative moves from successive drag
     * events chain together. invalidate leads to computeScroll stepping the animation.
     */
    protected void scrollWithDuration(int deltaX, int deltaY, int duration) {
        int startX = scroller.getFinalX();
        int startY = scroller.getFinalY();
        scroller.startScroll(startX, startY, deltaX, deltaY, duration);

        this.invalidate();
    }




    public void openDeleteButton() {
        smoothScrollTo(buttonWidth, 0);
    }

    public void animateTo(int deltaX, int deltaY) {
        scrollWithDuration(deltaX, deltaY, 300);
    }

    public void closeItem() {
        smoothScrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // onScrolling is reported on every animated frame, including the last, and onSettled
            // then runs once when the scroller finishes.
            contentLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            this.postInvalidate();

            onScrolling();

            if (scroller.isFinished()) {
                onSettled();

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        float deltaX = eventX - lastX;
        float deltaY = eventY - lastY;

        float totalX = eventX - downX;
        float totalY = eventY - downY;

        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                lastX = eventX;
                lastY = eventY;
                direction = SlideDirection.none;
                cancelPending = true;
                break;
            case MotionEvent.ACTION_MOVE:
                updateDirection(totalX, totalY);
                if (SlideDirection.horizontal == direction) {
                    dragContent(deltaX, totalX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (SlideDirection.horizontal == direction) {
                    settleOnRelease(totalX);
                }
                break;
        }

        lastX = eventX;
        lastY = eventY;

        // Once the gesture is vertical, the item settles open or closed a single time. It then
        // returns false for the rest of the gesture without dispatching to the children.
        if (SlideDirection.vertical == direction) {
            if (cancelPending) {
                cancelPending = false;
                settleOnRelease(totalX);
            }
            return false;
        }

        if (SlideDirection.horizontal == direction) {
            // Once a horizontal slide starts, the children get a single cancel event.
            if (cancelPending) {
                cancelPending = false;
                MotionEvent theEvent = MotionEvent.obtain(event);
                theEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(theEvent);
                theEvent.recycle();
            }

            return true;
        }

        // Until an axis is chosen, events reach the children normally, so taps still get through
        // to the item view.
        return super.dispatchTouchEvent(event);
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    public View getItemView() {
        // Returns the view given to setItemView, or null before one has been set.
        return contentLayout.getChildAt(0);
    }

    public SlideStatus getSlideStatus() {
        return slideStatus;
    }

    public void setItemView(View itemView) {
        // A null view is ignored. Otherwise the previous view is removed, so the content layer
        // holds at most one child.
        if (null == itemView) return;
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(itemView, itemParams);
    }

    public void setOnSlideChangedListener(OnSlideChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSlideChangedListener {
        void onClosed(com.yy.yyudbsec.widget.c.Marker item);
        void onOpened(com.yy.yyudbsec.widget.c.Marker item);
        void onScrolling(com.yy.yyudbsec.widget.c.Marker item);
    }
}
