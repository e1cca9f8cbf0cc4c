/*
 * Stand-in for the immersive status-bar helper library the screens use (an ImmersionBar-style
 * chain; the registry's immersionbar needs androidx parts it does not serve): it makes the status
 * bar take the given colour (an empty colour keeps the current one), darkens its icons on request,
 * and pads the title bar view by the status bar's height so the bar does not cover it.
 */
package com.statusbar.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

public class StatusBarHelper {
    private final Activity activity;
    private View titleBar;
    private String color;
    private boolean darkFont;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(activity);
    }

    public StatusBarHelper titleBar(View view) {
        this.titleBar = view;
        return this;
    }

    public StatusBarHelper statusBarColor(String color) {
        this.color = color;
        return this;
    }

    public StatusBarHelper statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (!TextUtils.isEmpty(color)) {
            window.setStatusBarColor(Color.parseColor(color));
        }
        if (darkFont && Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (titleBar != null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }
}
