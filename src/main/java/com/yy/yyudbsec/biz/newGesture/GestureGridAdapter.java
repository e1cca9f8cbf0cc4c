/*
 * Backs a nine-cell grid that mirrors a drawn gesture. setPattern turns a list of cells into a
 * nine-slot list of 0s and 1s, and getView paints each slot as a flat colour or a focused
 * drawable. The count equals the list size, so an adapter built with null shows nothing until
 * setPattern is called.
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

public class GestureGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Integer> cellStates;
	public boolean highlighted = false;

	public GestureGridAdapter(ArrayList<Integer> cellStates,Context mContext,boolean highlighted) {
		this.inflater=LayoutInflater.from(mContext);
		
		setCellStates(cellStates);
	}

	public void setCellStates(ArrayList<Integer> cellStates) {
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		this.cellStates =  cellStates == null ? new ArrayList<>() : cellStates;
	}

	public void setPattern(List<GestureLockView.Cell> cellPattern) {
		
		ArrayList<Integer> patternArrayList = new ArrayList<>();
		
		// Every slot starts at 0, so any cell not in the pattern stays unselected.
		for (int i = 0; i < 9; i++) {
			patternArrayList.add(0);
		}
		
		if(cellPattern != null){
			// 3x3 网格，按行列计算格子下标，选中的格子标记为 1
			for (GestureLockView.Cell c:cellPattern) {
					// The index is row-major, e.g. row 1, column 2 gives 1*3+2 = 5. A repeated
					// cell just sets 1 again, and an index outside 0..8 makes set throw.
					patternArrayList.set(c.getRow() * 3 + c.getColumn(), 1);
			}
		}
		
		
		setCellStates(patternArrayList);
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cellStates.size();
	}

	@Override
	public Object getItem(int position) {
		return cellStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"InflateParams", "ViewHolder"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so nothing from a
		// previous position carries over.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.gridview_item,null);  

		ImageView imageView = view.findViewById(R.id.imageView);

		
		// Only 0 gets the flat colour; any other value shows the focused drawable.
		if(cellStates.get(position) == 0){
			imageView.setBackgroundColor(Color.parseColor("#535B66"));
		}else{
			imageView.setBackgroundResource(R.drawable.patternindicator_grid_focused);
		}

		return view;
	}



}
