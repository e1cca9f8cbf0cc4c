/*
 * Quantizes animation progress into 72 equal steps, so output moves in discrete ticks; the last
 * step reached is kept between calls and cleared when input is 0.
 */
package com.yy.yyudbsec.widget.assist;

import android.view.animation.Interpolator;

public class LedProgressIndicator implements Interpolator{
	private static final int STEP = 72;
	private static final float STEP_SIZE = 1.0f / STEP; // 0.0138888889f
	private float mLastInput = 0;

	@Override
	public float getInterpolation(float input) {

		if(0.0f == input){
		 	mLastInput = 0;
		}

		float start_index = mLastInput;
		float end_index = mLastInput+STEP_SIZE;
		
		if(input < end_index)
			return start_index;
		
		// Example: from 0 with input 0.03, end climbs to 0.0417, steps back once, and 0.0278 is
		// returned.
		while(input > end_index)
			end_index += STEP_SIZE;
		if(input < end_index)
			end_index -= STEP_SIZE;
		
		mLastInput = end_index;
		return end_index;
		
	}
}
