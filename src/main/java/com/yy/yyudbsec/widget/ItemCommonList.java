/*
 * Wraps a ListView so it shows a given adapter, fades its scrollbars and uses this object as its
 * item click listener. The constructors differ only in the adapter type and in where the list
 * comes from: an Activity or View looked up by id, or a ListView passed in directly. Only the
 * ViewAdapterDiy constructor allows the id to be missing.
 */
package com.yy.yyudbsec.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

@SuppressLint("NewApi")
public class ItemCommonList implements AdapterView.OnItemClickListener {
	/**
	 * The wrapped list, assigned once in a constructor and returned by getListView.
	 */
	private ListView mLs;

	/**
	 * The id must name a ListView in the activity's current layout. Any other view type fails the
	 * cast, and a missing id fails at setAdapter.
	 */
	public ItemCommonList(Activity activity, int paramInt, ViewAdapter<?> paramViewAdapter) {
		this.mLs = ((ListView) activity.findViewById(paramInt));
		this.mLs.setAdapter(paramViewAdapter);
		this.mLs.setScrollbarFadingEnabled(true);
		this.mLs.setOnItemClickListener(this);
	}

	public ItemCommonList(Activity activity, int paramInt, ViewAdapter2<?> paramViewAdapter2) {
		this.mLs = ((ListView) activity.findViewById(paramInt));
		this.mLs.setScrollbarFadingEnabled(true);
		this.mLs.setAdapter(paramViewAdapter2);
		this.mLs.setOnItemClickListener(this);
	}

	public ItemCommonList(View view, int paramInt, ViewAdapter<?> paramViewAdapter) {
		this.mLs = ((ListView) view.findViewById(paramInt));
		this.mLs.setScrollbarFadingEnabled(true);
		this.mLs.setAdapter(paramViewAdapter);
		this.mLs.setOnItemClickListener(this);
	}

	/**
	 * Unlike the other constructors, this one skips setup when the id is not found, so mLs stays
	 * null and getListView then returns null.
	 */
	public ItemCommonList(Activity activity, int paramInt, ViewAdapterDiy<?> paramViewAdapterDiy) {
		this.mLs = ((ListView) activity.findViewById(paramInt));
		if (this.mLs != null) {
			this.mLs.setScrollbarFadingEnabled(true);
			this.mLs.setAdapter(paramViewAdapterDiy);
			this.mLs.setOnItemClickListener(this);
		}
	}

	/**
	 * The caller supplies the list directly, so no lookup or cast takes place here.
	 */
	public ItemCommonList(ListView listView, ViewAdapter<?> paramViewAdapter) {
		this.mLs = listView;
		this.mLs.setScrollbarFadingEnabled(true);
		this.mLs.setAdapter(paramViewAdapter);
		this.mLs.setOnItemClickListener(this);
	}

	public ItemCommonList(ListView listView, ViewAdapter3<?> paramViewAdapter3) {
		this.mLs = listView;
		this.mLs.setScrollbarFadingEnabled(true);
		this.mLs.setAdapter(paramViewAdapter3);
		this.mLs.setOnItemClickListener(this);
	}

	public ItemCommonList(ListView listView, ViewAdapter2<?> paramViewAdapter2) {
		this.mLs = listView;
		this.mLs.setScrollbarFadingEnabled(true);
		this.mLs.setAdapter(paramViewAdapter2);
		this.mLs.setOnItemClickListener(this);
	}

	public ListView getListView() {
		return this.mLs;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
	}
}
