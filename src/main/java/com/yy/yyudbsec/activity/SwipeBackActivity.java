/*
 * Activity base that turns flings into swipe callbacks. dispatchTouchEvent feeds each touch to a
 * GestureDetector first and passes the event on only when the detector does not consume it.
 * onFling sorts a fling into left, right, up or down by its dominant velocity axis, its travel
 * direction and a fixed 1000 px/s threshold. Only a right swipe has a default action: it finishes
 * the activity while finishEnabled is true. The detector is built in onAttachedToWindow, so touch
 * dispatch depends on that having run.
 */
package com.yy.yyudbsec.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeBackActivity extends Activity
{

	/**
	 * Minimum velocity, in pixels per second along the dominant axis, for a fling to count as a
	 * swipe.
	 */
	private static float swipeThreshold = 1000.0F;
	private GestureDetector gestureDetector;
	boolean swipeEnabled = true;
	boolean finishEnabled = true;

	/**
	 * Remembers the latest down event so onFling still has a start point when the detector passes
	 * a null first event.
	 */
	MotionEvent lastDownEvent = null;

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			lastDownEvent = e;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{

		}

		@Override
		public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY)
		{
			// Example: velocityX = -1500, velocityY = 200 with mostly horizontal travel gives diff
			// 1300 > 0 and -1500 + 1000 < 0, so it is a left swipe. A velocityX of 1200 gives 1200
			// - 1000 > 0, so it is a right swipe.
			event = event == null ? lastDownEvent : event;
			if (swipeEnabled && event != null && event2 != null)
			{

				float absVelX = Math.abs(velocityX);
				float absVelY = Math.abs(velocityY);
				float diff = absVelX - absVelY;

				float offsetX = Math.abs(event.getX()) - Math.abs(event2.getX());
				float offsetY = Math.abs(event.getY()) - Math.abs(event2.getY());
				// Compares the start and end positions; a fling whose vertical travel is larger
				// counts only as up or down, even if its velocity test alone would have made it
				// horizontal.
				boolean withinVertical = Math.abs(offsetY) > Math.abs(offsetX);
				if (diff > 0 && velocityX + swipeThreshold < 0 && !withinVertical)
				{
					return onSwipeLeft();
				}
				if (diff > 0 && velocityX - swipeThreshold > 0 && !withinVertical)
				{
					return onSwipeRight();
				}
				if (diff < 0 && velocityY + swipeThreshold < 0 && withinVertical)
				{
					return onSwipeUp();
				}
				if (diff < 0 && velocityY - swipeThreshold > 0 && withinVertical)
				{
					return onSwipeDown();
				}
			}
			return false;
		}

	};

	private void initGestureDetector()
	{
		gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
	}

	public void setFinishEnabled(boolean finishEnabled)
	{
		this.finishEnabled = finishEnabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// A fling that a swipe handler reports as handled is consumed here and never reaches the
		// views; any other event is dispatched normally.
		boolean directUsed = gestureDetector.onTouchEvent(ev);
		if (!directUsed)
		{
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	public boolean onSwipeLeft()
	{
		return false;
	}

	public boolean onSwipeUp()
	{
		return false;
	}

	/**
	 * The default right swipe closes the activity; setFinishEnabled(false) turns this off, and
	 * subclasses may override it.
	 */
	public boolean onSwipeRight()
	{
		if (finishEnabled)
		{
			finish();
			return true;
		}
		return false;
	}

	public boolean onSwipeDown()
	{
		return false;
	}

	@Override
	public void onAttachedToWindow()
	{
		initGestureDetector();
		super.onAttachedToWindow();
	}
}
