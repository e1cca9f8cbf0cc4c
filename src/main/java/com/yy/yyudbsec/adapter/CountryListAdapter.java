/*
 * Displays a country list as one flat sequence in which some items are section headers, recognised
 * by a marker string inside `name`. `getView` styles headers as short grey rows with the marker
 * removed, and other rows as taller clickable rows that also show the area code. Through
 * `SectionIndexer` it offers "#" and A–Z as index sections, and maps each letter to the header row
 * whose name starts with it.
 */
package com.yy.yyudbsec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yy.android.udbsec.R;

import java.util.List;

/**
 * 国家列表的适配器
 * 
 */
public class CountryListAdapter extends BaseAdapter implements SectionIndexer{

	// 分组标题项的标记
	private static final String ITEM_DIVIDER = "-----123---321-----";

	/**
	 * Index labels in section order: index 0 is "#" and indexes 1–26 are A–Z, so there are 27
	 * sections.
	 */
	private static final String INITIAL = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private LayoutInflater inflater;
	/**
	 * Holds header items and country items together; the caller's list is kept by reference.
	 */
	private List<CountryData.Country> items;

	// 密度
	private float density;

	/**
	 * `density` turns the dp sizes in `getView` into pixels.
	 */
	public CountryListAdapter(Context context, List<CountryData.Country> apps) {
		inflater = LayoutInflater.from(context);
		items = apps;
		// 密度
		density = context.getResources().getDisplayMetrics().density;
	}

	public boolean isSectionHeader(int position) {
		return items.get(position).name.contains(ITEM_DIVIDER);
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		if (items == null)
			return null;
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getPositionForSection(int i) {
		if (i == 0) {
			return 0;
		} else {
			String s = (String) getSections()[i];
			char firstChar = s.charAt(0);
			for (int j = getCount() - 1; j > 0; j--) {
				CountryData.Country country = items.get(j);
				if (country.name.contains(ITEM_DIVIDER)
						&& CountryData.isSameInitial(firstChar,
						country.name.charAt(0))) {
					return j;
				}
			}
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int i) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// A new array is built on every call; its order matches the section indexes used above.
		String[] as = new String[INITIAL.length()];
		for (int index = 0; index < INITIAL.length(); index++) {
			as[index] = String.valueOf(INITIAL.charAt(index));
		}
		return as;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_country, parent, false);
		}

		TextView name = (TextView) convertView.findViewById(R.id.item_country_name);
		TextView number = (TextView) convertView.findViewById(R.id.item_country_number);

		CountryData.Country country = items.get(position);

		if (country.name.contains(ITEM_DIVIDER)) {
			// With density 2.0, a header gets 34 px side padding and 60 px height; country rows
			// get 30 px and 90 px.
			int padding = (int) (17 * density);
			int height = (int) (30 * density);

			// Padding, height, background and colours are set in both branches because a recycled
			// view may last have shown the other kind of row.
			convertView.setPadding(padding, 0, padding, 0);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			convertView.setBackgroundColor(0xFFF6F6F6);

			// Only the marker is removed, so the rest of the header name becomes the visible
			// title.
			String header = country.name.replace(ITEM_DIVIDER, "");
			name.setText(header);
			name.setTextColor(0xFF767676);

			number.setVisibility(View.GONE);
		} else {
			int padding = (int) (15 * density);
			int height = (int) (45 * density);

			convertView.setPadding(padding, 0, padding, 0);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			convertView.setBackgroundResource(R.drawable.selector_list_item);

			name.setText(country.name);
			name.setTextColor(0xFF333333);

			number.setVisibility(View.VISIBLE);
			number.setText(country.areaCode);
		}

		return convertView;
	}
}
