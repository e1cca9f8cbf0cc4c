/*
 * Shows a dialog that fills the screen width, is centred, and displays an inflated layout over a
 * dimmed backdrop. showMiddleDialog inflates the layout and has initMidDialog configure the
 * window. It then passes the dialog and view to the callback for binding, and calls show last.
 */
package com.yy.yyudbsec.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DlgCtrlUtils {

    public interface OnViewCallback {
        void callback(AlertDialog dialog, View view);
    }

    /**
     * Scales dp by the display density and truncates; 10 dp at density 2.0 gives 20 px.
     */
    private static int dp2px(Context context, Float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    private static AlertDialog initMidDialog(Context context, View layout) {
        // 用AlertDialog创建一个显示布局的对话框
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        // 透明背景
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 居中显示
        window.setGravity(Gravity.CENTER);
        // 宽度占满，高度自适应
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置背景变暗程度，范围从0.0到1.0
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.8f;
        // Writing the attributes back is what makes the dimAmount change take effect.
        window.setAttributes(lp);
        // 开启背景变暗
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 点击对话框外部可取消
        dialog.setCanceledOnTouchOutside(true);
        // 设置内容视图，不留边距
        dialog.setView(layout, 0, 0, 0, 0);
        return dialog;
    }

    /**
     * 加载布局并居中显示对话框，显示前通过callback回调对话框和布局视图
     */
    public static AlertDialog showMiddleDialog(Context context, int layoutId,
                                               OnViewCallback callback) {
        // With a null parent, the layout root's own layout params are ignored, so the window
        // layout set in initMidDialog decides the size.
        @SuppressLint("InflateParams")
        View layout = LayoutInflater.from(context).inflate(layoutId, null);
        AlertDialog dialog = initMidDialog(context, layout);
        if (callback != null) {
            // Runs before show, so views can be filled and listeners attached before the dialog
            // appears.
            callback.callback(dialog, layout);
        }
        dialog.show();
        // Returned so the caller can dismiss it later.
        return dialog;
    }
}
