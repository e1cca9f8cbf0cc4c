/*
 * A button that counts down to an end time. It shows the remaining whole seconds in a format
 * string and stays disabled until the time runs out. The button is its own Runnable on a Handler;
 * run() re-posts itself every second until the end time passes or cancel() sets stopped. Either
 * way, the next run re-enables the button and shows finishedText. Detaching from the window
 * cancels the countdown.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

public class UdbButton extends Button implements Runnable {
	Handler handler = new Handler();
	
	long startTime;
	long endTime;
	String finishedText;
	String countdownFormat;
	boolean stopped = false;
	
	public UdbButton(Context context) {
		super(context);
	}

	public UdbButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	public UdbButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Pending callbacks are not removed. The already scheduled tick, at most a second later, sees
	 * stopped and shows finishedText.
	 */
	public void cancel() {
		setEnabled(true);
		stopped = true;
	}

	/**
	 * start countdown
	 * @param startTime (ms)
	 * @param endTime (ms)
	 * @param finishedText button text after countdown finish
	 * @param countdownFormat "xx.%d" , "%d.xx"
	 * @return false if failed
	 */
	public boolean startCountdown(long startTime,long endTime,String finishedText,String countdownFormat){
		// An end time before the start time is rejected and nothing changes. Equal times are
		// accepted, and the first tick then finishes at once.
		if( endTime < startTime){
			return false;
		}
		
		this.startTime = startTime;
		this.endTime = endTime;
		this.finishedText = finishedText;
		this.countdownFormat = countdownFormat;
		
		stopped = false;
		
		// Removing any queued tick first keeps a single chain of ticks running when a countdown is
		// restarted.
		handler.removeCallbacks(this);
		handler.post(this);
		
		return true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		cancel();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void run() {
		if( stopped ){
			setEnabled(true);
			setText(finishedText);
			return ;
		}
		
		long curTime = System.currentTimeMillis();
		if( curTime < endTime ){
			// The format defaults to "%d", and "%d" is appended if it is missing. The remaining ms
			// are truncated to seconds. For example, 59,400 ms left shows 59, and 900 ms left
			// shows 0.
			String str = "%d";
			if( countdownFormat != null ){
				str = countdownFormat;
			}
			if( !str.contains("%d")){
				str = str + "%d";
			}
			str = String.format(str, (endTime - curTime) / 1000);
			
			setEnabled(false);
			setText(str);
			
			handler.postDelayed(this, 1000);
		}else{
			setEnabled(true);
			setText(finishedText);
		}
	}
}
