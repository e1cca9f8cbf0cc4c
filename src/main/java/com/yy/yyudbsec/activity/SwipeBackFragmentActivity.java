/*
 * Activity base that feeds every touch event to a GestureDetector driven by SwipeGestureListener
 * before normal dispatch. onSwipeFinish closes the activity only while finishOnSwipe is set. The
 * three edge and direction queries all return false here and are public so subclasses can override
 * them.
 */
package com.yy.yyudbsec.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeBackFragmentActivity extends Activity 
{	
	static float minFlingVelocity = 1000;
	private GestureDetector gestureDetector;
	boolean swipeFromLeftEnabled = true;
	boolean finishOnSwipe = true;
	MotionEvent lastTouchEvent=null;
	private GestureDetector.OnGestureListener gestureListener = new SwipeGestureListener(this);
	
	public SwipeBackFragmentActivity() {}

	private void initGestureDetector() 
	{
		gestureDetector = new GestureDetector(getApplicationContext(),gestureListener);
	}	

	public boolean isSwipeFromLeftEnabled()
	{		
		return false;
	}	
	
	public boolean isSwipeFromRightEnabled()
	{	
		return false;
	}	
		
	public  boolean onSwipeFinish()
	{
		if(finishOnSwipe){
			finish();
			return true;
		}
		return false;
	}	

	public boolean isSwipeEdgeOnly() 
	{
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// The detector is only created in onAttachedToWindow, so it must exist before touches
		// arrive; an event it consumes returns true and never reaches the views.
		return gestureDetector.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onAttachedToWindow() 
	{
		initGestureDetector();
		super.onAttachedToWindow();
	}
}
