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
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 适配器的简化版<p>
 * 此<code>ViewAdapter</code>作为<code>SimpleAdapter</code>简化版<p>
 * 每一项可以指定自己的布局
 * @param <Data> 数据类型
 */
public class ViewAdapterDiy<Data> extends BaseAdapter implements Filterable {

    protected List<ItemData<Data>> mData;
    protected int defauldViewID;
    protected Context mContext;

    protected Filter mFilter;
    protected ArrayList<ItemData<Data>> mUnfilteredData;
    /**
     * View type for each position, filled in the constructor and rebuilt by setData; the filter
     * leaves it as built.
     */
    protected LinkedList<Integer> mItemType = new LinkedList<>();

    /**
     * 构造适配器
     * @param context 上下文
     * @param data 数据集
     * @param defauldViewId 默认布局
     */
    public ViewAdapterDiy(Context context, List<ItemData<Data>> data, int defauldViewId) {
        // 数据集
        this.mData = data;
        // 布局ID
        defauldViewID = defauldViewId;
        // 上下文对象
        this.mContext = context;
        // 按布局资源为每一项分配视图类型, 相同布局共用同一类型
        buildItemTypes();
    }

    private void buildItemTypes() {
        mItemType.clear();
        LinkedHashMap<Integer, Integer> hashMap = new LinkedHashMap<>();
        // Types are numbered by first appearance of each layout: resources A, B, A, C give types
        // 0, 1, 0, 2. A null element takes the default layout.
        int count = 0;
        int dataSize = mData.size();
        for (int i = 0; i < dataSize; i++) {
            ItemData<Data> itemData = mData.get(i);
            int resource = itemData != null ? itemData.resource : defauldViewID;
            // hashMap maps a layout to its type; count is the next unused type.
            if(hashMap.containsKey(resource)) {
                Integer index = hashMap.get(resource);
                mItemType.add(index);
            } else {
                hashMap.put(resource, count);
                mItemType.add(count);
                count++;
            }

        }
    }

    /**
     * 上一个函数的数组版
     * @param context 上下文
     * @param data 数据集
     * @param defauldViewId 默认布局
     */
    public ViewAdapterDiy(Context context, ItemData<Data>[] data, int defauldViewId) {
        // Arrays.asList gives a fixed-size list backed by the array; add or remove on it throws
        // UnsupportedOperationException.
        this(context, Arrays.asList(data), defauldViewId);
    }

    /**
     * 返回上下文
     * @return 上下文
     */
    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * 返回数据集
     * @return 数据集
     */
    public List<ItemData<Data>> getData() {
        return mData;
    }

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

    public ItemData<Data> getItemData(int position) {
        return (ItemData<Data>)getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * 返回为该项分配的视图类型
     * @param position 索引
     * @return 视图类型
     */
    @Override
    public int getItemViewType(int position) {
        // Types are rebuilt whenever the data is set, so every current position has one.
        return mItemType.get(position);
    }
    @Override
    public int getViewTypeCount() {
        // This is the number of items (at least 1), never less than the number of distinct
        // layouts, so every assigned type is below it.
        return Math.max(1, mItemType.size());
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // The view is inflated before the null checks, so rows without data still get their
            // layout.
            v = createView(parent, position);
        }

        if (mData == null) {
            return v;
        }

        ItemData<Data> id = getItemData(position);
        // Rows with a null entry or null data are left unbound, and a recycled view then keeps its
        // earlier content.
        if (id == null || id.data == null) {
            return v;
        }

        bindView(v, id.data, position, parent);

        return v;
    }

    /**
     * 处理Data<p>
     * 把<code>Data</code>绑定到View上
     * @param view
     * @param data
     */
    protected void bindView(View view, Data data, int position,ViewGroup parent) {}

    protected View createView(ViewGroup parent, int position) {
        @SuppressWarnings("static-access")
        View v = LayoutInflater.from(
                getContext())
                .inflate(viewResId(position), parent, false);

        return v;
    }

    protected int viewResId(int position) {
        // A null entry falls back to the default layout.
        if (mData.get(position) != null) {
        return mData.get(position).resource;
        }
        return defauldViewID;
    }

    @SuppressWarnings("unchecked")
    public void setData(List<ItemData<Data>> data) {
        mData = (List<ItemData<Data>>) data;
        mUnfilteredData = null;
        buildItemTypes();
        // A null list fails here; an empty one invalidates the adapter rather than refreshing it.
        if (mData.size() > 0) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    public void setData(ItemData<Data>[] data) {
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

    /**
     * 对<code>View</code>设置数据
     * @param view
     * @param val
     */
    protected void setViewVal(View view, Object val) {
        ViewVal.set(view, val);
    }

    private class ExchangeFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Copied on the first filtering after construction or setData; every later filtering
            // publishes that copy and ignores the constraint.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<ItemData<Data>>(mData);
            }

            results.values = mUnfilteredData;
            results.count = mUnfilteredData.size();

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint,
                FilterResults results) {
            mData = (List<ItemData<Data>>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
