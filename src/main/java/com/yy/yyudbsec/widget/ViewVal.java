/*
 * Static helpers that put a value into a view, with the path chosen by the view's kind and the
 * value's type. set(View, Object) does the dispatch: a Checkable view takes a Boolean as its
 * checked state, a TextView takes text or a string resource id, and an ImageView takes a Drawable,
 * a Bitmap or a drawable resource id. Combinations it cannot handle are logged through LogUtils2
 * and leave the view unchanged. The overloads that take an id look up the child view first and
 * then hand it to set(View, Object).
 */
package com.yy.yyudbsec.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.yyudbsec.utils.LogUtils2;

/**
 * 此类是对android表现层方面的几个常用函数的集成
 */
public class ViewVal {

    public interface ViewBinder {
        /**
         * Binds the specified data to the specified view.
         *
         * @param view the view to bind the data to
         * @param data the data to bind to the view
         * @param textRepresentation a String representation of the supplied data
         *
         * @return true if the data was bound to the view, false otherwise
         */
        public boolean setViewValue(View view, Object data, String textRepresentation);
    }

    public static void set(Activity view, int layoutID, Object val) {
        set(view.findViewById(layoutID), val);
    }

    public static void set(View view, int layoutID, Object val) {
        set(view.findViewById(layoutID), val);
    }
    /**
     * 设置View的值<p>
     * 无论是TextView还是ImageView甚至是 CheckBox,调用这个函数来设置它的值(文字或图片信息)
     * @param view
     * @param val
     */
    public static void set(View view, Object val) {
        // A null view, such as an id that findViewById did not find, is logged with a stack trace
        // and ignored.
        if(view == null) {
            LogUtils2.error(ViewVal.class, "View is null");
            LogUtils2.dumpStack("ViewVal.set : input v is null.");
            return;
        }
        // A null value becomes empty text, so a TextView given null is cleared.
        String val2 = (val==null) ? "" : val.toString();
        if(val2==null){
            val2="";
        }
        // Checkable is tested first because a CheckBox is both Checkable and a TextView. For
        // example, true checks the box, while a String such as "ok" becomes its label.
        if(view instanceof Checkable) {
            if(val instanceof Boolean) {
                ((Checkable) view).setChecked((Boolean) val);
            }
            else if(view instanceof TextView) {
                setText((TextView) view, val2);
            }else {
                LogUtils2.errorFormat(ViewVal.class, "%s should be bound to a Boolean, not a %s.",
                        view.getClass().getName(),
                        (val==null)?"<unknown type>":val.getClass());
                LogUtils2.dumpStack("ViewVal.set : input view is an unexpected type: " + view);
            }
            // Returning here keeps Checkable views out of the plain TextView branch.
            return;
        }else if (view instanceof TextView) {
            if (val instanceof CharSequence) {
                setText((TextView) view, (CharSequence) val);
            } else if ( val instanceof Integer ) {
                // The Integer is unboxed and used as a string resource id, so 5 is not printed as
                // "5".
                setText((TextView) view, (Integer)val);
            } else {
                setText((TextView) view, val2);
            }
        } else if (view instanceof ImageView) {
            if (val instanceof Drawable) {
                setImage((ImageView) view, (Drawable) val);
            } else if (val instanceof Bitmap) {
                setImage((ImageView) view, (Bitmap) val);
            } else if (val instanceof Integer) {
                // An Integer is used as a drawable resource id.
                setImage((ImageView) view, (Integer) val);
            } else {
                LogUtils2.errorFormat(ViewVal.class, " %s is not a view that can be bounds by this SimpleAdapter", view.getClass().getName());
            }
        } else {
            // Views that are neither Checkable, TextView nor ImageView get nothing set.
            LogUtils2.errorFormat(ViewVal.class, "%s is not a view that can be bounds by this SimpleAdapter", view.getClass().getName());
            LogUtils2.dumpStack("ViewVal.set : input view is an unexpected type: " + view);
        }
        return;
    }

    public static void setText(TextView v, CharSequence text) {
        v.setText(text);
    }

    public static void setText(TextView v, Integer text) {
        // This resolves to TextView.setText(int), which reads a string resource.
        v.setText(text);
    }

    public static void setImage(ImageView v, int value) {
        v.setImageResource(value);
    }

    public static void setImage(ImageView v, Bitmap bm) {
        v.setImageBitmap(bm);
    }

    public static void setImage(ImageView v, Drawable dr) {
        v.setImageDrawable(dr);
    }
}
