/*
 * Adapts a list of tagged entries to a list view. Each entry's code is the layout resource
 * inflated for its row, and a non-null payload goes to the bindView hook. The constructor maps
 * each distinct code to a view-type index, in first-seen order, and stores it per position. The
 * filter swaps the items field for a copy, which later lookups then read.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class GroupedAdapter<Data> extends BaseAdapter implements Filterable {
	
	
	protected LinkedList<Integer> viewTypes = new LinkedList<Integer>();
	
    protected Context context;
	protected List<Tagged<Data>> items;
	protected int defaultViewType;

	protected ArrayList<Tagged<Data>> filteredItems;
	protected Filter filter;
	
	public GroupedAdapter(Context ctx, List<Tagged<Data>> items, int defaultViewType) {
		this.items = items;
		this.context = ctx;
		this.defaultViewType = defaultViewType;
		// 统计项目类型
        int nextType = 0;
        // Maps each code to its assigned index; for codes 7, 9, 7 and a null entry with default 5,
        // the positions get types 0, 1, 0, 2.
        LinkedHashMap<Integer, Integer> typeMap = new LinkedHashMap<Integer, Integer>();
        for (int i = 0; i < items.size(); ++i) {
            Tagged<Data> item = items.get(i);
            int type;
            // A null entry counts as the default code, matching resolveViewType.
            int code = (item != null) ? item.code : defaultViewType;
            if (typeMap.containsKey(code)) {
                type = typeMap.get(code);
            } else {
                type = nextType;
                typeMap.put(code, type);
                ++nextType;
            }
            viewTypes.add(Integer.valueOf(type));
        }
	}

	public Context getContext() {
		return context;
	}
	
	protected View newView(ViewGroup parent, int position) {
		return LayoutInflater.from(getContext()).inflate(resolveViewType(position), parent, false);
	}
	
	public Tagged<Data> getGroupItem(int position) {
        return (Tagged<Data>) getItem(position);
    }
	
	
	/**
	 * Empty hook where subclasses fill the row; getView calls it only when the entry and its
	 * payload are both non-null.
	 */
	protected void bindView(View view, Data data, int position, ViewGroup parent) {
		
	}
	
	protected int resolveViewType(int position) {
		if (items.get(position) != null) {
			return items.get(position).code;
		} else {
			return defaultViewType;
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
	}
	
	@Override
    public Object getItem(final int position) {
        return items.get(position);
    }

	@Override
    public long getItemId(final int position) {
        return position;
    }

	@Override
    public int getItemViewType(final int position) {
        return viewTypes.get(position).intValue();
    }

	@Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = newView(parent, position);
        } 
        if (null == items) {
            return view;
        }
        Tagged<Data> data = getGroupItem(position);
        if (null != data && null != data.payload) {
            bindView(view, data.payload, position, parent);
        }
        return view;
    }

	@Override
    public int getViewTypeCount() {
        // Returns the number of positions recorded at construction, and at least 1 because Android
        // needs a positive count even for an empty list.
        return Math.max(1, viewTypes.size());
    }
	
	private class ItemFilter extends Filter {
		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (null == filteredItems) {
				filteredItems = new ArrayList<Tagged<Data>>(items);
			}
			results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the adapter's backing list with the filter result; a zero count invalidates
			// the data set instead of just notifying a change.
			items = (List<Tagged<Data>>) results.values;
	        if (results.count > 0) {
	            notifyDataSetChanged();
	        } else {
	            notifyDataSetInvalidated();
	        }
		}
	}
}
