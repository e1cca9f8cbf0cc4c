/*
 * Maps a check score to a red, orange or green color. getScoreColor and getScoreRgbGradient use
 * five bands: fixed colors below 40, from 50 to 79 and from 90, with per-point linear steps from
 * the two ramp arrays for 40–49 and 80–89. getScoreThemeColor and getScoreRgb use three plain
 * bands split at 50 and 90. The methods that return a color int read resource colors for the fixed
 * bands, while those returning arrays give literal RGB triples.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.yy.android.udbsec.R;

public class ScoreColors {
    
    /**
     * The first three entries are the starting RGB and the last three are the per-point steps,
     * computed with integer division that truncates toward zero, which gives steps of 4, 7 and -6.
     */
    private static int[] redToOrangeRamp = { 212, 73, 67, 
        ( 255 - 212 ) / 10, ( 144 - 73 ) / 10, ( 0 - 67 ) / 10 };
    /**
     * Steps here are -24, 2 and 7, so score 89 gives (39, 162, 63), and from 90 the fixed green
     * (10, 167, 76) applies.
     */
    private static int[] orangeToGreenRamp = { 255, 144, 0, 
        ( 10 - 255 ) / 10, ( 167 - 144 ) / 10, ( 76 - 0 ) / 10 };
    
    /**
     * Returns a drawable only for exactly 89 (orange) or exactly 49 (red); every other score,
     * including 90 and above, gives 0.
     */
    public static int getProgressDrawable(int score) {
        if (score > 89)
            return 0;
        else if (score == 89)
            return R.drawable.bodycheck_progress_orange;
        else if (score < 89 && score > 49)
            return 0;
        else if (score == 49)
            return R.drawable.bodycheck_progress_red;
        else
            return 0;
    }
    
    public static int getScoreColor(Context ctx, int score) {
        if (score < 40)
            return ctx.getResources().getColor(R.color.bodycheck_score_red);
        
        else if (score >= 40 && score < 50) { // red -> orange
            // For example score 45 gives relative 5 and rgb(232, 108, 37), and score 49 gives
            // (248, 136, 13).
            int relative = score - 40;
            return Color.rgb(
                    redToOrangeRamp[0] + ( relative * redToOrangeRamp[3] ),
                    redToOrangeRamp[1] + ( relative * redToOrangeRamp[4] ),
                    redToOrangeRamp[2] + ( relative * redToOrangeRamp[5] ));
        }
        
        else if (score >= 50 && score < 80)
            return ctx.getResources().getColor(R.color.bodycheck_score_orange);
        
        else if (score >= 80 && score < 90) { // orange -> green
            // For example score 85 gives relative 5 and rgb(135, 154, 35).
            int relative = score - 80;
            return Color.rgb(
                    orangeToGreenRamp[0] + ( relative * orangeToGreenRamp[3] ),
                    orangeToGreenRamp[1] + ( relative * orangeToGreenRamp[4] ),
                    orangeToGreenRamp[2] + ( relative * orangeToGreenRamp[5] ));
        }
        
        else
            return ctx.getResources().getColor(R.color.bodycheck_score_green);
    }

    /**
     * Has no blending, unlike getScoreColor: 49 is already red and 89 is orange.
     */
    public static int getScoreThemeColor(Context ctx, int score) {
        Resources resources;
        int colorResId;
        if (score < 50) {
            resources = ctx.getResources();
            colorResId = R.color.bodycheck_score_red;
        } else if (score >= 50 && score < 90) {
            resources = ctx.getResources();
            colorResId = R.color.bodycheck_score_orange;
        } else {
            resources = ctx.getResources();
            colorResId = R.color.bodycheck_score_green;
        }
        return resources.getColor(colorResId);
    }
    
    /**
     * Same bands and steps as getScoreColor, but the fixed bands return literal triples instead of
     * resource colors, and each call returns a new array.
     */
    public static int[] getScoreRgbGradient(int score) {
        if (score < 40)
            return new int[] { 212, 73, 67 };
        
        else if (score >= 40 && score < 50) { // red -> orange
            int relative = score - 40;
            return new int[] { 
                    redToOrangeRamp[0] + ( relative * redToOrangeRamp[3] ),
                    redToOrangeRamp[1] + ( relative * redToOrangeRamp[4] ),
                    redToOrangeRamp[2] + ( relative * redToOrangeRamp[5] )};
        }
        
        else if (score >= 50 && score < 80) 
            return new int[] { 255, 144, 0 };
        
        else if (score >= 80 && score < 90) { // orange -> green
            int relative = score - 80;
            return new int[] {
                    orangeToGreenRamp[0] + ( relative * orangeToGreenRamp[3] ),
                    orangeToGreenRamp[1] + ( relative * orangeToGreenRamp[4] ),
                    orangeToGreenRamp[2] + ( relative * orangeToGreenRamp[5] )};
        }
        
        else
            return new int[] { 10, 167, 76 };
    }
    
    /**
     * The triples follow getScoreThemeColor's bands: red below 50, orange from 50 to 89, and green
     * from 90.
     */
    public static int[] getScoreRgb(int score) {
        if (score < 50)
            return new int[] { 212, 73, 67 };
        else if (score >= 50 && score < 90)
            return new int[] { 255, 144, 0 };
        else
            return new int[] { 10, 167, 76 };
    }
    
}
