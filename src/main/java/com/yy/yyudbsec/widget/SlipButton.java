/*
 * Draws a slide toggle from three scaled bitmaps and flips its state after each touch. onTouch
 * stores press and drag positions, calls the click listener on press and the change listener on
 * release, then invalidates. onDraw reads pressed, checked and currentX to choose the background
 * and the slider position. setNowChoose sets the state from code without calling either listener.
 * Every constructor runs init, which loads the bitmaps and slider rectangles that both methods
 * rely on.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yy.android.udbsec.R;

public class SlipButton extends View implements View.OnTouchListener {
	
	private boolean checked = false;
	private boolean pressed = false;
	private boolean hasChangeListener = false;// 是否设置了状态变化监听
	private float downX, currentX;
	private Bitmap switchOnBitmap;
	private Bitmap switchOffBitmap;
	private Bitmap sliderBitmap;
	private Rect leftRect;
	private Rect rightRect;
	
	private OnSwitchChangeListener changeListener;
	private OnSwitchClickListener clickListener;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private Bitmap scaleBitmap(Bitmap bitmap, float scale1, float scale2){
		Matrix m = new Matrix(); // 创建操作图片用的Matrix对象   
		m.setScale(scale1, scale2);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
	}

	/*
	 * 加载按钮的背景图片
	 */
	private void init() {
		// Track bitmaps are shrunk to 90% while the slider keeps its size; touch bounds and
		// clamping use these scaled widths.
		switchOnBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_on), 0.9f, 0.9f);
		switchOffBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.switch_off), 0.9f, 0.9f);
		sliderBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.swithc), 1f, 1f);
		// With an off bitmap 100 px wide and a 40 px slider, strokeWidth is 50, so leftRect spans
		// 50..90 and rightRect 10..50.
		int strokeWidth = switchOffBitmap.getWidth() / 2;
		leftRect = new Rect(strokeWidth, 0, strokeWidth + sliderBitmap.getWidth(),
				sliderBitmap.getHeight());
		rightRect = new Rect(switchOffBitmap.getWidth() - strokeWidth
				- sliderBitmap.getWidth(), 0, switchOffBitmap.getWidth()
				- strokeWidth, sliderBitmap.getHeight());

		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float curX = 0;
		Matrix drawMatrix = new Matrix();
		Paint paint = new Paint();
		// While pressed the slider centres on the finger; otherwise it rests at leftRect when
		// checked and at rightRect when not.
		if (pressed) {
			if (currentX >= switchOnBitmap.getWidth())
				curX = switchOnBitmap.getWidth() - sliderBitmap.getWidth() / 2;
			else
				curX = currentX - sliderBitmap.getWidth() / 2;
		} else {
			if (checked)
				curX = leftRect.left;
			else 
				curX = rightRect.left;
		}
		
		// The first background follows the finger (left half means off); the background chosen
		// from checked is then drawn over it at the same origin.
		if (currentX < (switchOnBitmap.getWidth() / 2)) {
			canvas.drawBitmap(switchOffBitmap, drawMatrix, paint); // 画出关闭时的背景
		} else {
			canvas.drawBitmap(switchOnBitmap, drawMatrix, paint); // 画出打开时的背景
		}
		if (checked) {
			canvas.drawBitmap(switchOnBitmap, drawMatrix, paint); // 画出打开时的背景
		} else {
			canvas.drawBitmap(switchOffBitmap, drawMatrix, paint); // 画出关闭时的背景
		}
		// Keeps the slider on the track: a 90 px track with a 36 px slider limits curX to 0..54.
		if (curX < 0) {
			curX = 0;
		} else if (curX > switchOnBitmap.getWidth() - sliderBitmap.getWidth()) {
			curX = switchOnBitmap.getWidth() - sliderBitmap.getWidth();
		}
		canvas.drawBitmap(sliderBitmap, curX, 0, paint); // 画出滑块
		super.onDraw(canvas);
	}

	/*
	 * 按下时记录位置，抬起或取消时切换开关状态
	 */
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touches beyond the on-bitmap bounds return false before invalidate, leaving the
			// gesture unconsumed.
			if (event.getX() > switchOnBitmap.getWidth()
					|| event.getY() > switchOnBitmap.getHeight()) {
				return false;
			} else {
				pressed = true;
				downX = event.getX();
				currentX = downX;
				if (clickListener != null)
					clickListener.onClick(checked);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			// Release or cancel always toggles, whatever the drag distance; the change listener
			// receives the new value before it is stored.
			boolean newChecked = !checked;
			if (changeListener != null)
				changeListener.onChanged(newChecked);
			checked = newChecked;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		default:
			break;
		}
		// Returning true consumes the event, so the MOVE and UP events that follow keep arriving.
		invalidate();
		return true;
	}

	public void setNowChoose(boolean checked) {
		this.checked = checked;
		currentX = leftRect.left;

		// currentX becomes 100 when checked and 10 otherwise; onDraw compares it with half the
		// on-bitmap width to pick the first background.
		if (this.checked)
			currentX = 100f;
		else
			currentX = 10f;

		invalidate();
	}

	public void setOnChangeListener(OnSwitchChangeListener changeListener) {
		hasChangeListener = true;
		this.changeListener = changeListener;
	}
	
	public void setOnClickListener(OnSwitchClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
