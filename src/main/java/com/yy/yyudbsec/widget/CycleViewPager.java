package com.yy.yyudbsec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.android.udbsec.R;

/**
 * A pager that goes round: with n pages (each inflated from the ItemLayout attribute) swiping on
 * past the last page comes back to the first. The caller fills the current page's views.
 */
public class CycleViewPager extends ViewPager {
    /** Virtual pages on each side of the start, so the user never reaches an end. */
    private static final int LOOPS = 1000;

    private final int itemLayout;
    private int itemCount = 0;
    private final SparseArray<View> pages = new SparseArray<View>();
    private final CycleAdapter adapter = new CycleAdapter();

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CycleViewPager);
        itemLayout = a.getResourceId(R.styleable.CycleViewPager_ItemLayout, 0);
        a.recycle();
        setAdapter(adapter);
    }

    /**
     * Sets the number of real pages; the page shown keeps its real index where it still exists,
     * else the first page is shown.
     */
    public void setItemCount(int count) {
        int realIndex = getRealCurrentItemIndex();
        if (realIndex >= count) {
            realIndex = 0;
        }
        itemCount = count;
        pages.clear();
        adapter.notifyDataSetChanged();
        if (count > 0) {
            setCurrentItem(startOf(count) + realIndex, false);
        }
    }

    private static int startOf(int count) {
        return count > 1 ? count * (LOOPS / 2) : 0;
    }

    public int getRealCurrentItemIndex() {
        return itemCount == 0 ? 0 : getCurrentItem() % itemCount;
    }

    /** The page view at the current position, made now if the pager has not laid it out yet. */
    public View getCurrentItemView() {
        if (itemCount == 0) {
            return null;
        }
        return pageAt(getCurrentItem());
    }

    private View pageAt(int position) {
        View page = pages.get(position);
        if (page == null) {
            page = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
            pages.put(position, page);
        }
        return page;
    }

    private class CycleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return itemCount > 1 ? itemCount * LOOPS : itemCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageAt(position);
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (pages.get(position) == object) {
                pages.remove(position);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
