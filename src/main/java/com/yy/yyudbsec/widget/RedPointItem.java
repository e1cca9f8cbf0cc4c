/*
 * Inflates the red_point_item layout into this RelativeLayout and exposes its label and red-dot
 * views, so callers can set the text and show or hide the dot directly.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class RedPointItem extends RelativeLayout {


    private TextView textView = null;
    private View redPoint = null;

    public RedPointItem(Context context) {
        super(context);
        initView();
    }

    public RedPointItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RedPointItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this. The three-argument inflate attaches the layout's views as
     * children of this item, and either lookup returns null if the layout lacks that id.
     */
    protected void initView() {
        inflate(getContext(), R.layout.red_point_item, this);
        textView = (TextView) findViewById(R.id.red_point_text);
        redPoint = findViewById(R.id.red_point_image_point);
    }

    public View getRedPoint() {
        return redPoint;
    }

    public TextView getTextView() {
        return textView;
    }
}
