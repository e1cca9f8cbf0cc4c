/*
 * Decides whether the system notification background is dark. It renders a throwaway notification,
 * finds its title TextView and compares that view's text color with black by RGB distance; a title
 * color far from black counts as a dark bar. Activity contexts inflate the layout of an empty
 * NotificationCompat notification. Other contexts build a Notification.Builder with DUMMY_TITLE
 * and apply its RemoteViews. When neither path finds a view with android.R.id.title, it walks the
 * view tree instead, and the non-Activity path leaves its match in the shared titleColor field.
 */
package com.yy.pushsvc.template;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.yy.pushsvc.util.PushLog;

import java.util.ArrayList;
import java.util.List;

public class NoficationBar {

    /**
     * 通知标题颜色阈值
     */
    private static final double COLOR_THRESHOLD = 180.0;
    private static final String TAG = "NoficationBar";
    /**
     * Written only by the filter callback in getNotificationColorInternal; it stays 0 when no
     * TextView matches and keeps its value across calls on the same instance.
     */
    private int titleColor;

    /**
     * 判断状态栏通知背景是否为深色
     */
    public boolean isDarkNotificationBar(Context context) {
        // Any exception leaves this false, so failure reports a light background.
        boolean result = false;
        try {
            int notifiTitlecolor = getNotificationTitleColor(context);

            int blackColor = Color.BLACK;

            // A failed color lookup returns 0, which becomes opaque black in isColorSimilar, so it
            // counts as similar and the bar as light.
            if (!isColorSimilar(blackColor, notifiTitlecolor)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.inst().log("NoficationBar.templateNotificationIntercept() exception:" + e);
        }
        return result;
    }

    /**
     * 获取通知标题颜色
     */
    private int getNotificationTitleColor(Context context) {
        int color = 0;
        try {
            // Both helpers' errors land in the catch below and give 0.
            color = context instanceof Activity ? getNotificationColorCompat(context) : getNotificationColorInternal(context);
        } catch (Throwable throwable) {
            PushLog.inst().log("NoficationBar,getNotificationTitleColor ,erro =" + throwable);
        }
        return color;
    }

    /**
     * Marker text that lets the tree walk find the title TextView by its content.
     */
    private static String DUMMY_TITLE = "DUMMY_TITLE";

    /**
     * 判断两个颜色的RGB距离是否小于阈值
     */
    private boolean isColorSimilar(int color1, int color2) {
        double distance = 0;
        // Forces the alpha byte to opaque; the distance below uses only the red, green and blue
        // channels.
        color1 |= 0xFF000000;
        color2 |= 0xFF000000;
        try {
            int diffRed = Color.red(color1) - Color.red(color2);
            int diffGreen = Color.green(color1) - Color.green(color2);
            int diffBlue = Color.blue(color1) - Color.blue(color2);
            distance = Math.sqrt((diffRed * diffRed + diffGreen * diffGreen + diffBlue * diffBlue));
        } catch (Throwable throwable) {
            PushLog.inst().log("NoficationBar,isColorSimilar ,erro =" + throwable);
        }
        // For a grey title 0xFF808080, distance = sqrt(3 * 128^2) ≈ 221.7, which is not below 180,
        // so it is not similar and the bar counts as dark; if an exception is thrown, distance
        // stays 0 and the colors count as similar.
        return distance < COLOR_THRESHOLD;
    }

    /**
     * 先构建一个通知，然后获取标题View并获取颜色值
     */
    private int getNotificationColorInternal(Context context) {
        try {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(DUMMY_TITLE);
            builder.setContentText(DUMMY_TITLE);
            RemoteViews contentView = null;

            // API 24 and up asks the builder for its content view; API 16 to 23 reads contentView
            // from the built notification; below 16 contentView stays null and black is returned.
            if (Build.VERSION.SDK_INT >= 24) {
                contentView = builder.createContentView();
            } else if (Build.VERSION.SDK_INT >= 16) {
                contentView = builder.build().contentView;
            }
            if (contentView == null) {
                return Color.BLACK;
            }
            // apply inflates the RemoteViews into real views, using a new FrameLayout as the
            // parent.
            ViewGroup localView = (ViewGroup) contentView.apply(context, new FrameLayout(context));
            TextView title = (TextView) localView.findViewById(android.R.id.title);
            if (title == null) {
                // Walks the whole tree; every TextView whose text equals DUMMY_TITLE overwrites
                // titleColor, so the last match wins.
                iteratorView(localView, new Filter() {
                    @Override
                    public void filter(View view) {
                        if (view instanceof TextView) {
                            TextView tv = (TextView) view;
                            if (DUMMY_TITLE.equals(tv.getText().toString())) {
                                titleColor = tv.getCurrentTextColor();
                            }
                        }
                    }
                });
                // With no match this is 0 or a value left from an earlier call.
                return titleColor;
            } else {
                return title.getCurrentTextColor();
            }
        } catch (Throwable throwable) {
            PushLog.inst().log("NoficationBar,getNotificationColorInternal ,erro =" + throwable);
            return Color.BLACK;
        }
    }

    private int getNotificationColorCompat(Context context) {
        // Inflates the layout id of an empty compat notification directly instead of applying its
        // RemoteViews.
        Notification notification = new NotificationCompat.Builder(context).build();

        if (notification == null || notification.contentView == null) {
            return Color.BLACK;
        }

        int layoutId = notification.contentView.getLayoutId();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup localView = (ViewGroup) inflater.inflate(layoutId, null);

        TextView title = (TextView) localView.findViewById(android.R.id.title);

        if (title == null) {
            final List<TextView> textList = new ArrayList<>();

            iteratorView(localView, new Filter() {
                @Override
                public void filter(View view) {
                    if (view instanceof TextView) {
                        textList.add((TextView) view);
                    }
                }
            });

            // 字号最大的TextView视为标题
            int maxIndex = 0;
            // Starting below any real size makes the first TextView win; ties keep the earlier
            // index. An empty list makes get(0) throw, and getNotificationTitleColor turns that
            // into 0.
            float maxSize = Integer.MIN_VALUE;
            for (int i = 0, size = textList.size(); i < size; i++) {
                float temp = textList.get(i).getTextSize();
                if (temp > maxSize) {
                    maxIndex = i;
                    maxSize = temp;
                }
            }
            // Puts the marker text on the chosen view before reading its current color.
            textList.get(maxIndex).setText(DUMMY_TITLE);
            return textList.get(maxIndex).getCurrentTextColor();
        } else {
            return title.getCurrentTextColor();
        }
    }

    /**
     * View遍历回调接口
     */
    interface Filter {
        /**
         * 对遍历到的每个View回调
         */
        void filter(View view);
    }

    /**
     * 递归遍历View树
     */
    private void iteratorView(View root, Filter filter) {
        // A null root or filter ends that branch quietly.
        if (root == null || filter == null) {
            return;
        }

        // Pre-order: the parent is passed to the filter before its children.
        filter.filter(root);

        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                iteratorView(parent.getChildAt(i), filter);
            }
        }
    }
}
