/*
 * Quantizes animation progress into steps of 1/72 and holds the last step until the input passes
 * the next one; an input of 0 resets it.
 */
package com.yy.yyudbsec.widget.b;

import android.view.animation.Interpolator;

public class StepInterpolator implements Interpolator{

    private float lastValue = 0.0f;

    public float getInterpolation(float input) {
        if(0.0f == input) lastValue = 0.0f;

        float step = 0.25f / 18.0f;

        if(input < lastValue + step){
            return lastValue;
        }
        
        float temp = lastValue + step;
        
        // From 0, input 0.03 climbs to about 0.0417, then steps back to 0.0278.
        while(input > temp){	
            temp += step;
        }
        
        if(input < temp){
            temp -= step;
        }
        
        lastValue = temp;
        
        return temp;
    }
}
