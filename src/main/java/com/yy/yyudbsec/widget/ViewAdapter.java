package com.yy.yyudbsec.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 适配器的简化版<p>
 * 此<code>ViewAdapter</code>作为<code>SimpleAdapter</code>简化版<p>
 *
 * 原型<code>SimpleAdapter</code>构造器与<code>ViewAdapter</code>有很大不同, 因此, 使用<code>ViewAdapter</code>时, 不要斌定到<code>SimpleAdapter</code>的具体实现类上
 *
 * @param <Data> 数据类型
 */
public class ViewAdapter<Data> extends BaseAdapter implements Filterable {

	/**
	 * Every row uses the single layout mViewId, so any convertView the list hands back already has
	 * the right layout.
	 */
	protected int mViewId = 0;
	protected List<Data> mData;
	protected Context mContext;

	protected Filter mFilter;
	protected ArrayList<Data> mUnfilteredData;

	/**
	 * 构造适配器
	 * @param context : 此屏幕的<code>Context</code>
	 * @param data : 此屏幕的数据集
	 * @param defauldViewId : 用于被适配的<code>View</code>原型
	 */
	public ViewAdapter(Context context, List<Data> data, int defauldViewId) {
		this.mData = data;
		this.mViewId = defauldViewId;
		this.mContext = context;
	}

	/**
	 * @param context : 此屏幕的<code>Context</code>
	 * @param data : 此屏幕的数据集
	 * @param defauldViewId : 用于被适配的<code>View</code>原型
	 * @see ViewAdapter#ViewAdapter(Context, List, int)
	 */
	public ViewAdapter(Context context, Data[] data, int defauldViewId) {
		// Arrays.asList wraps the array as a fixed-size list backed by it, so writes to the array
		// show through and add or remove on getData() throws UnsupportedOperationException.
		this(context, Arrays.asList(data), defauldViewId);
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * 返回逻辑数据
	 * @return 适配器里保存的数据
	 */
	public List<Data> getData() {
		return mData;
	}

	/**
	 * 过滤器, 详情参见{@link Filter}
	 * @return 过滤器
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ExchangeFilter();
		}
		return mFilter;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * 获得当前项的逻辑数据
	 * @param position : 索引
	 * @return 当前项的逻辑数据
	 */
	public Data getItemData(int position) {
		return (Data)getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object val = getItem(position);
		// A recycled view may still show an earlier item, so bindView must set every field it
		// uses.
		View v = convertView;
		if (v == null) {
			v = createView(parent, position);
		}
		bindView(v, (Data)val, position);
		return v;
	}

	/**
	 * Empty by default; subclasses fill the row here on every call, for new and recycled views
	 * alike.
	 */
	protected void bindView(View v, Data val, int position) {}

	protected View createView(ViewGroup parent, int position) {
		@SuppressWarnings("static-access")
		View v = LayoutInflater.from(
			getContext())
			.inflate(viewResId(position), parent, false);

		return v;
	}

	protected int viewResId(int position) {
		return mViewId;
	}

	@SuppressWarnings("unchecked")
	public void setData(List<Data> data) {
		mData = (List<Data>) data;
		mUnfilteredData = null;
		// A null list fails here. An empty list invalidates the adapter instead of just refreshing
		// it.
		if (mData.size() > 0) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	public void setData(Data[] data) {
		setData(Arrays.asList(data));
	}

	/**
	 * 对<code>View</code>设置数据
	 * @param view
	 * @param resId
	 * @param val
	 */
	protected void setViewVal(View view, int resId, Object val) {
		ViewVal.set(view.findViewById(resId), val);
	}

	protected void setViewVal(View view, Object val) {
		ViewVal.set(view, val);
	}

	private class ExchangeFilter extends Filter {
		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// The copy is taken from the data current at the first filtering after setData; every later
			// filtering publishes that same copy whatever the constraint.
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<Data>(mData);
			}

			results.values = mUnfilteredData;
			results.count = mUnfilteredData.size();

			return results;
		}

		@Override
		public void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread, after performFiltering ran on the filter's worker thread.
			mData = (List<Data>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
