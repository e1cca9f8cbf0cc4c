/*
 * Backs a 3x3 grid of nine indicator cells that shows which cells of a gesture pattern are
 * selected. Each slot of the integer list is 0 for an unselected cell and 1 for a selected one.
 * reshowList rebuilds the whole list from the cells and notifies observers. getView then paints
 * each slot: a fixed color for 0, the focused drawable for any other value.
 */
package com.yy.yyudbsec.biz.newGesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.android.udbsec.R;

import java.util.ArrayList;
import java.util.List;

public class GestureImageAdapter extends BaseAdapter {

	/**
	 * Row-major slot values read by getCount, getItem and getView; setList keeps it non-null.
	 */
	private ArrayList<Integer> list;
	private LayoutInflater inflater;
	public boolean isset = false;

	public GestureImageAdapter(ArrayList<Integer> list, Context context, boolean isset) {
		inflater = LayoutInflater.from(context);
		this.setList(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<Integer> getList() {
		return list;
	}

	@SuppressLint({"InflateParams", "ViewHolder"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.gridview_item, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);

		// Only 0 counts as unselected, so any non-zero value shows the focused drawable.
		if (list.get(position) == 0) {
			imageView.setBackgroundColor(Color.parseColor("#535B66"));
		} else {
			imageView.setBackgroundResource(R.drawable.patternindicator_grid_focused);
		}

		return layout;

	}

	/**
	 * Always builds a new list of exactly nine zeros, so cells missing from listCell are cleared;
	 * a null listCell clears the whole grid.
	 */
	public void reshowList(List<GestureLockView.Cell> listCell) {

		ArrayList<Integer> list = new ArrayList<Integer>();

		for (int i = 0; i < 9; i++) {
			list.add(0);
		}

		if (listCell != null) {
			// mark selected cells of the 3x3 grid
			for (GestureLockView.Cell cl : listCell) {
				// Row-major index: row 1, column 2 gives 1*3+2 = 5; a repeated cell just sets the
				// same slot again.
				list.set((cl.getRow() * 3 + cl.getColumn()), 1);
			}
		}
		
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Replacing null with an empty list keeps getCount returning 0 instead of failing.
	 */
	public void setList(ArrayList<Integer> list) {
		this.list = list == null ? new ArrayList<Integer>() : list;
	}

}
