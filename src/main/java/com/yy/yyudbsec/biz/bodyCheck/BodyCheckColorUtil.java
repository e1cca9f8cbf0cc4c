/*
 * Maps a health-check score to display colours and drawables. Scores below 40 and from 50 to 79
 * get solid red or orange, and 90 and up get green. The graded variants move step by step from red
 * to orange across 40 to 49 and from orange to green across 80 to 89, using the two
 * start-plus-step tables. The Fix variants use just three solid bands split at 50 and 90, and
 * getProgressBarBg returns a drawable only at the two band edges.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.content.Context;
import android.graphics.Color;

import com.yy.android.udbsec.R;

/**
 * 体检结果计算颜色
 */
public class BodyCheckColorUtil {
	/**
	 * Each array holds a start colour (R, G, B) followed by a per-point step (dR, dG, dB); r2o
	 * starts at score 40 and o2g at score 80.
	 */
	private static int[] rgb_r2o = {212, 73, 67, 4, 7, -6};			//r->o 起始rgb及每分增量
	private static int[] rgb_o2g = {255, 144, 0, -24, 2, 7};			//o->g 起始rgb及每分增量
	
	/**
	 * 获取外侧进度条样式
	 */
	public static int getProgressBarBg(int score) {
		// Returns a drawable only at exactly 89 (orange) or 49 (red); every other score, including
		// out-of-range ones, gives 0.
		if(score > 89) {
			return 0;
		} else if(score == 89) {
			return R.drawable.bodycheck_progress_orange;
		} else if(score < 89 && score > 49) {
			return 0;
		} else if(score == 49) {
			return R.drawable.bodycheck_progress_red;
		} else {
			return 0;
		}
	}
	
	/**
	 * 计算led灯颜色
	 * @param score
	 */
	public static int[] getProgressBarLedBg(int score) {
		// Inside the graded bands each channel is start + step × (score − band start). For 45: 212
		// + 4×5 = 232, 73 + 7×5 = 108, 67 − 6×5 = 37. For 85: 255 − 24×5 = 135, 144 + 2×5 = 154, 0
		// + 7×5 = 35.
		if(score < 40) {
			return new int[]{212, 73, 67};
		} else if(score >= 40 && score < 50) {
			int num = 40;
			int[] rgb = new int[3];
			rgb[0] = rgb_r2o[0] + rgb_r2o[3] * (score - num);
			rgb[1] = rgb_r2o[1] + rgb_r2o[4] * (score - num);
			rgb[2] = rgb_r2o[2] + rgb_r2o[5] * (score - num);
			return rgb;
		} else if(score >= 50 && score < 80) {
			return new int[]{255, 144, 0};
		} else if(score >= 80 && score < 90) {
			int num = 80;
			int[] rgb = new int[3];	
			rgb[0] = rgb_o2g[0] + rgb_o2g[3] * (score - num);
			rgb[1] = rgb_o2g[1] + rgb_o2g[4] * (score - num);
			rgb[2] = rgb_o2g[2] + rgb_o2g[5] * (score - num);
			return rgb;
		} else {
			return new int[]{10, 167, 76};
		} 
	}
	
	/**
	 * 计算led灯颜色
	 * @param score
	 */
	public static int[] getProgressBarLedBgFix(int score) {
		// Three solid bands with no interpolation: below 50 red, 50 to 89 orange, 90 and above
		// green.
		if(score < 50) {
			return new int[]{212, 73, 67};
		} else if(score >= 50 && score < 90) {
			return new int[]{255, 144, 0};
		} else {
			return new int[]{10, 167, 76};
		} 
	}
	
	/**
	 * 计算分数颜色
	 * @param score
	 */
	public static int getScoreColor(Context context, int score) {
		// Same bands and arithmetic as getProgressBarLedBg, but the solid bands come from colour
		// resources and the interpolated channels are packed with Color.rgb, e.g. 45 gives
		// rgb(232, 108, 37).
		int num = 0;
		
		if(score < 40) {
			return context.getResources().getColor(R.color.bodycheck_score_red);
		} else if(score >= 40 && score < 50) {
			num = 40;
			return Color.rgb(rgb_r2o[0] + rgb_r2o[3] * (score - num), rgb_r2o[1] + rgb_r2o[4] * (score - num), rgb_r2o[2] + rgb_r2o[5] * (score - num));
		} else if(score >= 50 && score < 80) {
			return context.getResources().getColor(R.color.bodycheck_score_orange);
		} else if(score >= 80 && score < 90) {
			num = 80;
			return Color.rgb(rgb_o2g[0] + rgb_o2g[3] * (score - num), rgb_o2g[1] + rgb_o2g[4] * (score - num), rgb_o2g[2] + rgb_o2g[5] * (score - num));
		} else {
			return context.getResources().getColor(R.color.bodycheck_score_green);
		}
	}
	
	/**
	 * 计算分数颜色
	 * @param score
	 */
	public static int getScoreColorFix(Context context, int score) {
		// Fixed three-band version of getScoreColor, with boundaries at 50 and 90 and colours read
		// from resources.
		if(score < 50) {
			return context.getResources().getColor(R.color.bodycheck_score_red);
		} else if(score >= 50 && score < 90) {
			return context.getResources().getColor(R.color.bodycheck_score_orange);
		} else {
			return context.getResources().getColor(R.color.bodycheck_score_green);
		}
	}
}
