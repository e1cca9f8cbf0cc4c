/*
 * Shows toasts using a context that comes from the getter passed to init. init must run before any
 * show call, because every public method dereferences sInterface. Text toasts reuse one Toast held
 * by a soft reference, while resource toasts are created new each time.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.yy.yyudbsec.IContextGetter;

import java.lang.ref.SoftReference;

public class ToastEx
{
  private static IContextGetter sInterface;
  private static SoftReference<Toast> sToast;

  public static void init(IContextGetter contextGetter)
  {
    sInterface = contextGetter;
  }

  public static void show(int resId)
  {
    show(sInterface.getContext(), resId, 0);
  }

  private static void show(Context context, int resId, int duration)
  {
    if (context != null)
      Toast.makeText(context, resId, duration).show();
  }

  // Reuses the last text toast while it is still softly reachable
  @SuppressWarnings("deprecation")
  private static void show(Context context, String text, int duration)
  {
	if (context == null)
		return;
    SoftReference<Toast> toastRef = sToast;
    Toast toast;
    if (toastRef == null)
    	toast = null;
    else
    	toast = toastRef.get();
    if (toast == null)
    {
      Toast newToast = Toast.makeText(context, text, duration);
      newToast.show();
      sToast = new SoftReference<Toast>(newToast);
    }
    else
    {
      // Updating the duration and text of the cached toast replaces the previous message instead
      // of creating another toast.
      toast.setDuration(duration);
      toast.setText(text);
      toast.show();
    }
  }

  public static void show(String text)
  {
    // Null is turned into "" before it reaches makeText or setText.
    if (TextUtils.isEmpty(text))
      text = "";
    show(sInterface.getContext(), text, 0);
  }

  public static void showLong(int resId)
  {
    show(sInterface.getContext(), resId, 1);
  }

  public static void showLong(String text)
  {
	if (TextUtils.isEmpty(text))
		text = "";
    show(sInterface.getContext(), text, 1);
  }
}
