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
 * 原型<code>ViewAdapter3</code>支持分割项:
 * 数据为null的项使用单独的布局, 且bindView可返回替换后的View
 * @param <Data> 数据对象
 */
public class ViewAdapter3<Data> extends BaseAdapter implements Filterable {

	protected int mViewId = 0;
	protected int fenkaiViewId = 0;
	protected List<Data> mData;
	protected Context mContext;

	protected Filter mFilter;
	protected ArrayList<Data> mUnfilteredData;

	/**
	 * 构造适配器
	 * @param context : 此屏幕的<code>Context</code>
	 * @param data : 数据集
	 * @param defauldViewId : 普通项的布局
	 * @param defauldfenkaiViewId : 分割项(数据为null)的布局
	 */
	public ViewAdapter3(Context context, List<Data> data, int defauldViewId,int defauldfenkaiViewId) {
		this.mData = data;
		this.mViewId = defauldViewId;
		this.mContext = context;
		this.fenkaiViewId=defauldfenkaiViewId;
	}

	/**
	 * @param context : 此屏幕的<code>Context</code>
	 * @param data : 此屏幕的数据集
	 * @param defauldViewId : 普通项的布局
	 * @param defauldfenkaiViewId : 分割项(数据为null)的布局
	 * @see ViewAdapter3#ViewAdapter3(Context, List, int, int)
	 */
	public ViewAdapter3(Context context, Data[] data, int defauldViewId,int defauldfenkaiViewId) {
		// Arrays.asList gives a fixed-size list backed by the array; add or remove on it throws
		// UnsupportedOperationException.
		this(context, Arrays.asList(data), defauldViewId,defauldfenkaiViewId);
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
		return position;
	}

	@Override
	public int getItemViewType(int position){
		// Null rows get type 1 and the separator layout from viewResId; the two must stay in step
		// so a recycled view matches its row.
		if(mData.get(position)==null){
			return 1;
		}
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object val = getItem(position);
		View v = convertView;
		if (v == null) {
			v = createView(parent, position);
		}
		// Whatever bindView returns is shown and later handed back as convertView for the same
		// type, so it should carry that type's layout.
		v=bindView(v, (Data)val, position,parent);
		return v;
	}
	@Override
	public int getViewTypeCount() {
		// Two types: 0 for data rows, 1 for null separator rows.
		return 2;
	}
	/**
	 * The default ignores v and returns a blank View, so a subclass that does not override this
	 * shows empty rows. Overrides fill v and return it; val is null on separator rows.
	 */
	protected View bindView(View v, Data val, int position,ViewGroup viewGroup) {
		return new View(getContext());
	}

	protected View createView(ViewGroup parent, int position) {
		@SuppressWarnings("static-access")
		View v = LayoutInflater.from(
			getContext())
			.inflate(viewResId(position), parent, false);
		return v;
	}

	protected int viewResId(int position) {
		//分割线判断: 数据为null时使用分割线布局
		if(mData.get(position)==null){
			return fenkaiViewId;
		}
		return mViewId;
	}

	@SuppressWarnings("unchecked")
	public void setData(List<Data> data) {
		mData = (List<Data>) data;
		mUnfilteredData = null;
		// A null list fails here; an empty one invalidates the adapter rather than refreshing it.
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
	 * @param view 需要设置的父级View
	 * @param resId 被设置的id
	 * @param val 要设置的值
	 * @see ViewVal#set(View, Object)
	 */
	protected void setViewVal(View view, int resId, Object val) {
		ViewVal.set(view.findViewById(resId), val);
	}
	/**
	 * 对<code>View</code>设置数据
	 * @param view 要赋值的View
	 * @param val 要设置的值
	 */
	protected void setViewVal(View view, Object val) {
		ViewVal.set(view, val);
	}

	private class ExchangeFilter extends Filter {
		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// Copied on the first filtering after the data is set; later filterings republish that
			// copy whatever the constraint.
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
			// Runs on the UI thread after performFiltering finished on the worker thread.
			mData = (List<Data>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
