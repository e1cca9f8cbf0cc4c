/*
 * Builds a bottom-anchored action sheet in code: a dimmed full-screen backdrop with a padded
 * vertical column of item buttons, followed by a separate cancel button. The constructor builds
 * the views and starts the fade-in and slide-in at once; callers then chain setCancelText,
 * setListener and addItems before showing it. A tap on any button starts the slide-out, and the
 * dialog dismisses itself when that animation ends. Item taps also report the item's index to the
 * listener.
 */
package com.yy.yyudbsec.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.yy.android.udbsec.R;

import java.util.Arrays;
import java.util.List;

public class ActionSheetDialog extends Dialog implements View.OnClickListener{
    private FrameLayout 	rootLayout;
    
    private OnActionItemClickListener 	actionListener;
    private String cancelText;
    private Context context;
    private boolean cancelableOnTouch;
    
    private LinearLayout itemContainer;
    
    private View backgroundView;
    
    private boolean dismissing;
    
    
	public ActionSheetDialog(Context context) {
		// The full-screen no-title theme, bottom gravity and transparent window background leave
		// the dim to backgroundView's own colour.
		super(context, android.R.style.Theme_Light_NoTitleBar);
		cancelText = "取　消";
		this.context = context;
		initLayout();
		getWindow().setGravity(Gravity.BOTTOM);
		ColorDrawable c = new ColorDrawable(Color.TRANSPARENT);
		getWindow().setBackgroundDrawable(c);
	}
	
	
    /**
     * The float result is truncated, not rounded. A 0.6 dp divider is 1.2 px at density 2, giving
     * 1 px, but 0.6 px at density 1, giving 0 px.
     */
    private int dpToPx(float dp) {
    	float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    	return (int)r;
    }
    
    /**
     * 位置有以下四种:
     * 1、position = 0 top;
     * 2、position = 1 mid;
     * 3、position = 2 bottom
     * 4、position = 3 only index 0 
     * @param position
     */
    private Button createButton(int index,int subid,String mainText,int position){

    	// Every item row is a fixed 50 dp tall. The index stored as the tag is what onClick later
    	// passes to the listener.
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, dpToPx(50));
    	Button button = new Button(context);
    	button.setId(subid);
    	button.setText(mainText);
    	button.setTextColor(0xFF0272FC);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setOnClickListener(this);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(lp);
		button.setTag(index);
    	
    	if(position == 0){
    		button.setBackgroundResource(R.drawable.selector_action_sheet_top);
    	}else if(position == 1){
    		button.setBackgroundResource(R.drawable.selector_action_sheet_middle);
    	}else if(position == 2){
    		button.setBackgroundResource(R.drawable.selector_action_sheet_bottom);
    	}else if(position == 3){
    		button.setBackgroundResource(R.drawable.selector_action_sheet_single);
    	}else{
    		// A position outside 0 to 3 returns the button with no background set.
    		return button;
    	}
		return button;
	
    }

    
	
	 /**
	  * Each call appends its items and then one cancel button, so cancelText must already be set.
	  * subids needs at least names.size() entries, or indexing it throws. Dividers go before every
	  * item except the first. For three items the column is top, divider, middle, divider, bottom,
	  * cancel. A single item uses the rounded single background and gets no divider.
	  */
	 private void addItems(List<String> names,int[] subids) {
     	if(names != null && names.size() > 0){
     		
         	final int realSize = names.size();
         	
     		for (int i = 0; i < realSize; i++) {
     			int pos = 1;
     			View divider = null;
     			if(realSize == 1){
     				pos = 3;
     			}else if(i == 0){
     				pos = 0;
     			}else if(i == realSize - 1){
     				//bottom
     				pos = 2;
     				divider = createDivider();
     			}else{
     				//mid
     				divider = createDivider();
     			}
     			
     			if(divider != null){
     				itemContainer.addView(divider);
     			}
     			
     			Button btn = createButton(i,subids[i],names.get(i),pos);
     			itemContainer.addView(btn);
     			
     		}
     	}
     	// This part runs even for an empty list, but the public overload returns early on null or
     	// empty names and never reaches it.
     	Button btn = createCancelButton();

		itemContainer.addView(btn);
     	
     }
	
	/**
	 * Casting context to Activity requires the dialog to be created from an Activity. Any focused
	 * view's soft keyboard is hidden first, so it does not cover the sheet.
	 */
	private void initLayout(){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if( imm.isActive()){
			View v = ((Activity)context).getCurrentFocus();
			if( v != null ){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);       
			}
		}
		
		rootLayout = createRoot();
		setContentView(rootLayout);
		
		// Both entrance animations start as soon as the dialog object is built, not when show() is
		// called.
		backgroundView.startAnimation(createFadeIn());
		itemContainer.startAnimation(createSlideIn());
	}
	
	private FrameLayout createRoot(){
		FrameLayout.LayoutParams params;
		FrameLayout root = new FrameLayout(context);
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.BOTTOM;
		root.setLayoutParams(params);
		
		backgroundView = new View(context);
		backgroundView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// An alpha of 136 out of 255 gives a backdrop of roughly half-opacity black.
		backgroundView.setBackgroundColor(Color.argb(136, 0, 0, 0));
		backgroundView.setId(R.id.bg_view_id);
		backgroundView.setClickable(false);
		
		// The 8 dp padding on all four sides keeps the buttons off the screen edges, and it
		// matches the cancel button's top margin.
		int padding = dpToPx(8);
		
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		
		itemContainer = new LinearLayout(context);
		itemContainer.setLayoutParams(params);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setPadding(padding, padding, padding, padding);
		
		root.addView(backgroundView);
		root.addView(itemContainer);
		
		return root;
	}
	
	private Animation createSlideIn(){
		// The Y offset is measured in the container's own height. It starts one full height below
		// its resting place (1) and ends at rest (0), so the column rises from below the screen.
		TranslateAnimation slideIn = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,0, 
				TranslateAnimation.RELATIVE_TO_SELF,0, 
				TranslateAnimation.RELATIVE_TO_SELF,1,
				TranslateAnimation.RELATIVE_TO_SELF,0);
		
		
		slideIn.setDuration(300);
		
		return slideIn;
	}
	
	private Animation createFadeIn(){
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		
		fadeIn.setDuration(300);
		
		return fadeIn;
	}
	
	private Animation createSlideOut(){
		TranslateAnimation slideOut = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,0, 
				TranslateAnimation.RELATIVE_TO_SELF,0, 
				TranslateAnimation.RELATIVE_TO_SELF,0,
				TranslateAnimation.RELATIVE_TO_SELF,1);
		
		slideOut.setDuration(300);
		// Fill-after keeps the column off-screen once the slide ends, so it cannot jump back
		// before dismiss() takes effect.
		slideOut.setFillAfter(true);
		
		return slideOut;
	}
	
	private Animation createFadeOut(){
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		
		fadeOut.setDuration(300);
		fadeOut.setFillAfter(true);
		
		return fadeOut;
	}
	/**
	 * Only the slide-out has a listener, and its end calls dismiss(). The fade-out runs alongside
	 * it for the same 300 ms.
	 */
	private void startDismissAnimation(){
		Animation slideOut = createSlideOut();
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		itemContainer.startAnimation(slideOut);
		backgroundView.startAnimation(createFadeOut());
	}

    private Button createCancelButton(){
    	
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, dpToPx(50));
    	// The top margin separates the cancel button from the item column, and its single-style
    	// background gives it rounded corners on its own.
    	lp.topMargin = dpToPx(8);
    	Button button = new Button(context);
    	button.getPaint().setFakeBoldText(true);
    	button.setId(R.id.cancel_button_id);
    	button.setText(cancelText);
    	button.setTextColor(0xFF666666);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setOnClickListener(this);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(lp);
		button.setBackgroundResource(R.drawable.selector_action_sheet_single);
		return button;
    }

    
    private View createDivider(){
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, dpToPx(0.6f));
    	View divider = new View(context);
    	divider.setLayoutParams(lp);
    	divider.setBackgroundColor(0xffcccccc);
    	return divider;
    }

    /**
     * The resource is resolved now, and the text is read only when addItems builds the cancel
     * button, so the text must be set before that call.
     */
    public ActionSheetDialog setCancelText(int strRes){
		this.cancelText = context.getString(strRes);
		return this;
    }
    public ActionSheetDialog setListener(OnActionItemClickListener listener){
    	this.actionListener = listener;
    	return this;
    }
    public ActionSheetDialog setCancelText(String nameText){
    	this.cancelText = nameText;
    	return this;
    }
    
    public ActionSheetDialog addItems(String[] names,int[] subids) {
    	if(names == null || names.length == 0){
    		return this;
    	}
    	addItems(Arrays.asList(names), subids);
    	return this;
    }
    
    
    public void hideWithAnimation(){
		startDismissAnimation();
    }
	@Override
	public void onClick(View v) {
        Log.i("ActionSheetDialog", "on click,id/CancelableOntouch "+v.getId()+"/"+(cancelableOnTouch ? "true" : "false"));
        // This branch only returns when the clicked view has the backdrop's id and
        // cancelableOnTouch is false.
        if(v.getId() == R.id.bg_view_id && !cancelableOnTouch ){
        	Log.i("ActionSheetDialog", "bg view id");
        	return;
        }
        // The sheet stays up while it slides out, so a second tap in that time is ignored.
        if (dismissing) {
        	return;
        }
        // The flag is never cleared in this class, so once a tap starts the slide-out, every later
        // tap on this instance is ignored.
        dismissing = true;
        hideWithAnimation();
        Log.i("ActionSheetDialog", "handle item on click");
        // The cancel button only closes the sheet. Item buttons also report the Integer tag that
        // createButton set, and the listener runs while the slide-out is still playing.
        if (v.getId() != R.id.cancel_button_id && v.getId() != R.id.bg_view_id) {
            if (actionListener != null) {
                Log.i("ActionSheetDialog", "onActionItemClick");
                actionListener.onItemClick(this, (Integer)v.getTag());
            }
        }
	}

    public interface OnActionItemClickListener {
        public void onItemClick(DialogInterface dialog, int index);
    }

}
