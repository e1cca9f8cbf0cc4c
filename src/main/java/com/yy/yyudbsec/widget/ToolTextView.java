/*
 * Draws a tool tile from an inflated layout: a main image, a main label, a sub label and a bubble
 * badge, all configured from a ToolTextViewStyle. setLockOn switches between the on and off
 * states. It sets that state's still image and sub text, then optionally plays a frame animation.
 * After the animation's total length plus 100 ms, the handler stops it and puts back the still
 * image saved in mainImage's tag. setNewsOn shows or hides the bubble.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class ToolTextView extends RelativeLayout{
	private TextView subText;
	private ImageView mainImage;
	private TextView mainText;
	private ImageView bubbleView;
	private int lockState;
	private ToolTextViewStyle ttd;
	private String lockOnText,lockOffText;
	public int[] frameIds = null;
	/**
	 * Acts on any message, although only what = 1 is ever sent. It stops a running frame animation
	 * and restores the Drawable that setMainImage stored as the tag.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			Drawable d = mainImage.getDrawable();
			
			if(d != null && d instanceof AnimationDrawable){
				AnimationDrawable ad = (AnimationDrawable)d;
				if(ad.isRunning()){
					ad.stop();
				}
			}
			
			Object o = mainImage.getTag();
			if(o != null && o instanceof Drawable){
				mainImage.setImageDrawable((Drawable)o);
			}
		}
		
	};

	/**
	 * get the duration of an animation drawable 
	 */
	private int computeDuration(AnimationDrawable d){
		int duration = 0;
		
		// The per-frame durations in ms are summed. For example, five 80 ms frames give 400.
		for(int index = 0;index < d.getNumberOfFrames();index++){
			duration += d.getDuration(index);
		}
		return duration;
		
	}
	
	public static class ToolTextViewStyle{
		/**
		 * The constructor's first argument is stored in id. A value of -1 means that resource is
		 * not set; for animOn and animOff, -1 makes playFrameAnimation do nothing.
		 */
		public int imageOn = -1,id;
		public int imageOff = -1;
		public int animOn = -1;
		public int animOff = -1;
		public int textRes = -1;
		public ToolTextViewStyle(int minW,int imageOn,int imageOff,int textRes) {
			super();
			this.imageOn = imageOn;
			this.imageOff = imageOff;
			this.textRes = textRes;
			this.id = minW;
		}
		
	}



	private void initView(Context context,ToolTextViewStyle ttd){
		// The layout must be inflated before any setter runs, since every setter uses the views
		// found here.
		inflate(context, R.layout.main_frame_image_tv, this);
		bubbleView = (ImageView)findViewById(R.id.tv_bubble);
		mainImage = (ImageView)findViewById(R.id.tv_main_image);
		mainText = (TextView)findViewById(R.id.tv_main_tv);
		subText = (TextView)findViewById(R.id.tv_sub_tv);
		bubbleView.setBackgroundResource(R.drawable.dian_normal);
		
	}

	
	public ToolTextView setMinWidthPx(int minWidthPx){
		this.setMinimumWidth(minWidthPx);
		return this;
	}
	public ToolTextView setSubText(String text){
		this.subText.setText(text);
		return this;
	}
	
	public ToolTextView setMainImage(int image){
		Drawable d = getContext().getResources().getDrawable(image);
		this.mainImage.setImageDrawable(d);
		// The drawable is also kept as the tag, because the handler restores this still image
		// after a frame animation has played over it.
		mainImage.setTag(d);
		if(d instanceof AnimationDrawable){
			((AnimationDrawable)d).start();
		}
		return this;
	}

	/**
	 * res must be an animation-list drawable, or the cast throws. Any pending restore is removed
	 * first, so a new animation is not cut short by the previous one's timer. For 400 ms of
	 * frames, the restore runs about 500 ms later.
	 */
	protected ToolTextView playFrameAnimation(int res){
		if(-1 == res){return this;}
		handler.removeMessages(1);
		AnimationDrawable d = (AnimationDrawable) (this.getResources().getDrawable(res));

		if(d != null){
			this.mainImage.setImageDrawable(d);
			d.start();
			handler.sendEmptyMessageDelayed(1, this.computeDuration(d)+100);
		}
		return this;
	}
	
	public ToolTextView setMainText(int res){
		this.mainText.setText(res);
		return this;
	}
	
	public int getLockState(){
		return this.lockState;
	}

	public ToolTextViewStyle getTTD(){
		return this.ttd;
	}
	/**
	 * The still image is set before the animation plays, so the tag holds the image to return to.
	 * lockState becomes 1 for on and 0 for off. When the state's anim is -1, only the still image
	 * is shown.
	 */
	public void setLockOn(boolean on){
		int anim;
		if(on){
			setMainImage(ttd.imageOn);
			this.setSubText(lockOnText);
			this.lockState = 1;
			anim = ttd.animOn;
		}else{
			this.setSubText(lockOffText);
			this.lockState = 0;
			setMainImage(ttd.imageOff);
			anim =  ttd.animOff;
		}
		playFrameAnimation(anim);
	}
	
	public void setNewsOn(boolean on){
		bubbleView.setVisibility(on ? ImageView.VISIBLE : ImageView.GONE);
	}
	
	public ToolTextView(Context context,ToolTextViewStyle default_props) {
		super(context);
		initView(context,default_props);
		ttd = default_props;
		// The tile starts with the on image, with an empty sub text and the bubble hidden.
		setMainImage(ttd.imageOn);
		setMainText(ttd.textRes);
		setSubText("");
		setNewsOn(false);
	}

}
