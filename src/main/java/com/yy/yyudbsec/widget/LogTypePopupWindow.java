/*
 * Shows a vertical menu of text items below an anchor view, each item carrying a red point that
 * can be hidden. The popup and its layout are built lazily on the first showAsDropDown. The item
 * views are rebuilt from mMenuItems on every show that finds the popup not already visible.
 * mCheckedId survives each rebuild, but every red point starts hidden again. A click reports the
 * item's index and text to the listener and leaves the popup open.
 */
package com.yy.yyudbsec.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class LogTypePopupWindow {
	public static interface OnMenuItemListener {
		void onMenuItemClick(int index, String menuText);
	}

	private Activity mActivity;

	private String[] mMenuItems;

	private LinearLayout mMainLayout;

	private PopupWindow mPopupWindow;

	private RedPointItem[] mViewItems;

	/**
	 * -1 means nothing is selected, since no item index equals it.
	 */
	private int mCheckedId = -1;

	private OnMenuItemListener mOnItemListener;

	public LogTypePopupWindow(Activity activity, String[] menuItems) {
		this.mActivity = activity;
		this.mMenuItems = menuItems;
	}

	/**
	 * 创建菜单项
	 */
	private RedPointItem createMenuItem(int index, String text) {
		RedPointItem item = new RedPointItem(mActivity);
		// The tag stores the index so the shared click handler can map the clicked view back to
		// mMenuItems.
		item.setTag(index);
		item.setBackgroundResource(R.drawable.title_bar_more_selector);

		// Hide red point by default.
		item.getRedPoint().setVisibility(View.GONE);

		TextView tv = item.getTextView();
		tv.setText(text);
		tv.setTextColor(Color.WHITE);

		return item;
	}

	/**
	 * 创建分隔线
	 */
	private View createSeparator() {
		View v = new View(mActivity);
		v.setBackgroundResource(R.color.title_bar_more_menu_item_pressed);
		return v;
	}

	/**
	 * 初始化弹窗（仅执行一次）
	 */
	private void initPopupWindow() {
		mMainLayout = new LinearLayout(mActivity);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);

		mPopupWindow = new PopupWindow(mMainLayout, //
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// Colour 0 is fully transparent, so only the item views can be seen.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 刷新菜单内容
	 */
	private void refreshMenuItems() {
		// Before initPopupWindow has run there is no layout to fill. showAsDropDown always
		// initialises first.
		if (mMainLayout == null)
			return;

		// Clearing first stops items from piling up, because this runs on every show.
		mMainLayout.removeAllViews();

		final int COUNT = mMenuItems.length;
		mViewItems = new RedPointItem[COUNT];
		for (int i = 0; i < COUNT; ++i) {
			String title = mMenuItems[i];
			DisplayMetrics metrics = mActivity.getResources()
					.getDisplayMetrics();

			// 150 x 45 dp in pixels. For example, at density 2.0 this gives 300 x 90 px.
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 150f, metrics);
			int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 45f, metrics);
			// create item
			RedPointItem item = createMenuItem(i, title);
			// Check the selected item.
			item.setSelected(i == mCheckedId);
			// set dimension
			LayoutParams lp = new LayoutParams(width, height);
			item.setLayoutParams(lp);
			// set listener
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					if (mOnItemListener != null)
						mOnItemListener.onMenuItemClick(index,
								mMenuItems[index]);
				}
			});
			mMainLayout.addView(item);
			mViewItems[i] = item;

			// 添加分隔线
			if (i + 1 < COUNT) {
				// 设置分隔线高度
				float separatorHeight = 0.6f;
				// For example, 0.6 dp at density 3.0 is 1.8, which truncates to 1 px.
				int height1 = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, separatorHeight, metrics);
				mMainLayout.addView(createSeparator(), //
						width, height1);
			}
		}
	}

	/**
	 * 隐藏弹窗
	 */
	public void dismiss() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	public boolean isShowing() {
		return mPopupWindow == null ? false : mPopupWindow.isShowing();
	}

	public void setOnMenuItemListener(OnMenuItemListener l) {
		mOnItemListener = l;
	}

	// Shows or hides the red point of one item.
	public void setRedPointVisible(int mCheckededId, boolean visible) {
		// This does nothing before the first show, because mViewItems is still null. The next show
		// also resets the change, since rebuilt items start with the point hidden.
		if (mViewItems != null && mCheckededId < mViewItems.length) {
			mViewItems[mCheckededId].getRedPoint().setVisibility(
					visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Marks a single item as selected.
	 * 
	 * @param mCheckedId
	 */
	public void setSingleCheckedItem(int mCheckedId) {
		// The index is stored even when no views exist yet, so the next refresh applies it.
		this.mCheckedId = mCheckedId;
		if (mViewItems != null && this.mCheckedId < mViewItems.length) {
			for (int i = 0; i < mViewItems.length; i++) {
				mViewItems[i].setSelected(i == this.mCheckedId);
			}
		}
	}

	public void showAsDropDown(View anchor) {
		if (mPopupWindow == null)
			initPopupWindow();

		// Returning here avoids rebuilding the items while the menu is on screen.
		if (mPopupWindow.isShowing())
			return;

		refreshMenuItems();
		mPopupWindow.showAsDropDown(anchor);
	}

}
