/*
 * Shows toasts with a context taken from a ContextProvider. setContextProvider must be called
 * before any show method, or the call throws NullPointerException. Toasts from resource IDs are
 * always created new. Text toasts reuse the last text toast, held through a soft reference, by
 * updating its text and duration and showing it again.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.widget.Toast;

import com.yy.yyudbsec.ContextProvider;

import java.lang.ref.SoftReference;

public class ToastUtils {
    /**
     * The soft reference lets the cached toast be collected under memory pressure; showToastText
     * then builds a new one.
     */
    private static SoftReference<Toast> lastToast;
    private static ContextProvider contextProvider;

    public static void showShort(int resId) {
        showToast(contextProvider.getContext(), resId, Toast.LENGTH_SHORT);

    }

    private static void showToast(Context context, int strResId, int duration) {
        // A provider that returns no context shows nothing.
        if (context != null) {
            Toast.makeText(context, strResId, duration).show();
        }
    }

    private static void showToastText(Context context, String text, int duration) {
        if (context != null) {
            Toast toast = null;
            if (lastToast != null) {
                toast = lastToast.get();
            }

            if (toast == null) {
                Toast newToast = Toast.makeText(context, text, duration);

                newToast.show();
                lastToast = new SoftReference<Toast>(newToast);
            } else {
                // The reused toast keeps the context it was first created with.
                toast.setDuration(duration);
                toast.setText(text);
                toast.show();
            }
        }
    }
    

    public static void setContextProvider(ContextProvider contextProvider) {
    	ToastUtils.contextProvider = contextProvider;
    }
    
    

    public static void showShort(String text) {
        showToastText(contextProvider.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId) {
        showToast(contextProvider.getContext(),resId, Toast.LENGTH_LONG);
    }

    public static void showLong(String text) {
        showToastText(contextProvider.getContext(), text, Toast.LENGTH_LONG);
    }
}
