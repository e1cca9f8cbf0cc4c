/*
 * Builds and shows centered, dimmed dialogs from a layout resource. showDialog inflates the
 * layout, has createDialog set up the window and attach the view, lets the optional
 * DialogInitializer fill in the view, and then shows the dialog and returns it.
 */
package com.yy.yyudbsec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹出框工具类
 */
public class DialogUtils {

    /**
     * Callback that receives the dialog and its inflated root view while the dialog is not yet
     * shown.
     */
    public static interface DialogInitializer {
        /**
         * 设置界面
         */
        void initView(AlertDialog dialog, View view);
    }

    /**
     * 获取弹出框组件
     *
     * @param context  Activity
     * @param layoutId 布局
     */
    public static AlertDialog showDialog(Context context, int layoutId, DialogInitializer initializer) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent, so layout_ attributes on its root have no
        // container to apply to.
        View view = inflater.inflate(layoutId, null);
        AlertDialog dialog = createDialog(context, view);
        if (initializer != null) {
            initializer.initView(dialog, view);
        }
        dialog.show();
        return dialog;
    }

    /**
     * 获取弹出框组件
     *
     * @param view 布局
     */
    private static AlertDialog createDialog(Context context, View view) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout's own background
        // visible; the window spans the full width and wraps the content height.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims what lies behind the dialog to 80 percent; this only takes effect together with
        // FLAG_DIM_BEHIND, which is added below.
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(true);
        // Zero spacing keeps the dialog from padding the custom view.
        dialog.setView(view, 0, 0, 0, 0);
        return dialog;
    }
}
