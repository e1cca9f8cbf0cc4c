/*
 * Shows a drop-down menu of text labels in a PopupWindow anchored to a view, with a selected state
 * and an optional red dot per item. The window and its vertical container are created on the first
 * show. The item views are rebuilt from the labels on every show, and selection is reapplied from
 * selectedIndex each time. Clicks report the item's index and label to the registered
 * MenuItemClickListener.
 */
package com.yy.yyudbsec.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class PopupMenuHelper {

    /**
     * Filled by populateItems; it is null until the first show, so the setters that touch items do
     * nothing before then.
     */
    private RedPointItem[] items;

    private Activity activity;
    private PopupWindow popupWindow;
    private LinearLayout container;

    private MenuItemClickListener listener;

    private String[] labels;
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;

    public PopupMenuHelper(Activity activity, String[] labels) {
        this.activity = activity;
        this.labels = labels;
    }

    /**
     * The tag holds the item's index for the click handler to read back; the red point starts
     * hidden.
     */
    private RedPointItem createItemView(int i, String s) {
        RedPointItem v = new RedPointItem(activity);
        v.setTag(i);
        v.setBackgroundResource(R.drawable.title_bar_more_selector);
        v.getRedPoint().setVisibility(View.GONE);

        TextView tv = v.getTextView();
        tv.setText(s);
        tv.setTextColor(Color.WHITE);

        return v;
    }

    private void initPopup() {

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);

        // The last argument makes the popup focusable; together with the transparent background
        // and outside touches, a touch outside closes it.
        popupWindow = new PopupWindow(container, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    private void populateItems() {

        if (container == null) {
            return;
        }

        // Old views are removed first, so each show rebuilds the list. Example: 3 labels give
        // item, divider, item, divider, item, five children in all, because a divider is added
        // only when another label follows.
        container.removeAllViews();
        items = new RedPointItem[labels.length];
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Each item is 150 by 45 dp, and the divider is 0.6 dp high, converted to pixels for the
        // screen's density.
        final int itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, dm);
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm);

        int i = 0;
        for (String s : labels) {
            RedPointItem v = createItemView(i, s);
            v.setSelected(i == selectedIndex);
            v.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int index = (Integer) v.getTag();
                    if (listener != null) {
                        // listener is read at click time, so setting it after show still takes
                        // effect.
                        listener.onItemClick(index, labels[index]);
                    }
                }
            });
            container.addView(v);
            items[i] = v;

            if (++i < labels.length) {
                int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.6f, dm);
                container.addView(createDivider(), itemWidth, dividerHeight);
            }
        }

    }

    private View createDivider() {
        View v = new View(activity);
        v.setBackgroundResource(R.color.title_bar_more_menu_item_pressed);
        return v;
    }

    /**
     * Stores the index even before the first show. With -1 or a negative index, every item is
     * deselected. An index at or past the item count leaves the items as they were until the next
     * show.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (items == null) {
            return;
        }

        if (selectedIndex < items.length)
            for (int i = 0; i < items.length; i++) {
                items[i].setSelected(i == selectedIndex);
            }
    }

    /**
     * Affects only the current item views; the next show rebuilds the items with every red point
     * hidden.
     */
    public void setRedPointVisible(int index, boolean visible) {
        if (items == null) {
            return;
        }

        if (selectedIndex < items.length)
            items[index].getRedPoint().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns early while the popup is visible, so its items are not rebuilt under the user.
     */
    public void show(View anchor) {

        if (popupWindow == null) {
            initPopup();
        }

        if (popupWindow.isShowing()) {
            return;
        }

        populateItems();
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public static interface MenuItemClickListener {
        public void onItemClick(int index, String selectedItemText);
    }
}
