/*
 * Title bar view whose inflated layout holds a title, a back button, an action area and a progress
 * indicator, each set up once from styled attributes at construction. A back click reaches the
 * registered back listener or, when none is set, finishes the hosting activity. An action click
 * reaches the action listener only if one is registered. Callers then use the setters for title,
 * background and listeners, and toggle the progress indicator, which starts hidden.
 */
package com.yy.yyudbsec.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class AppBar extends FrameLayout {
    public interface OnActionClickListener {
        void onActionClick(AppBar bar, View v);
    }

    public interface OnBackClickListener {
        void onBackClick(AppBar bar, View v);
    }

    private TextView titleView;
    private TextView actionText;
    private ImageView actionImage;
    private ViewGroup actionLayout;
    private Button backButton;

    private ViewGroup mainLayout;
    private ProgressBar progressBar;

    private AppBar.OnActionClickListener actionClickListener;
    private AppBar.OnBackClickListener backClickListener;

    public AppBar(Context context) {
        this(context, null);
    }

    public AppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.app_bar, this);

        mainLayout = (ViewGroup) findViewById(R.id.app_bar_main_layout);
        titleView = (TextView) findViewById(R.id.app_bar_tv_title);
        actionText = (TextView) findViewById(R.id.app_bar_action_text);
        actionImage = (ImageView) findViewById(R.id.app_bar_action_image);
        actionLayout = (ViewGroup) findViewById(R.id.app_bar_action_layout);
        backButton = (Button) findViewById(R.id.app_bar_btn_back);
        progressBar = (ProgressBar) findViewById(R.id.app_bar_progressbar);

        // Values are fetched by position in the AppBar styleable: 0 to 2 for the title, 3 to 7 for
        // the back button, 8 to 10 for the action text, and 11 and 12 for the action image and
        // visibility.
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.yy.android.res.R.styleable.AppBar,
                defStyle, 0);

        // Initialize title view.
        final String title = a.getString(0);
        titleView.setText(title);
        titleView.setTextColor(a.getColor(2, 0xFFFFFFFF));
        // A missing size yields -1 and leaves the layout's size. A set size arrives already in
        // whole pixels, so applying it with COMPLEX_UNIT_PX avoids scaling twice: 16sp at scale
        // 1.5 gives 24 and is applied as 24 px.
        float titleSize = a.getDimensionPixelSize(1, -1);
        if (titleSize >= 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        // Initialize back button.
        final String backText = a.getString(3);
        backButton.setText(backText);
        backButton.setTextColor(a.getColor(5, 0xFFFFFFFF));
        float backTextSize = a.getDimensionPixelSize(4, -1);
        if (backTextSize >= 0) {
            backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backTextSize);
        }
        // Visible unless turned off; INVISIBLE rather than GONE keeps the button's space in the
        // layout.
        final boolean backVisible = a.getBoolean(7, true);
        backButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
        Drawable backDrawable = a.getDrawable(6);
        if (backDrawable != null) {
            // The drawable goes on the left side, sized to its intrinsic bounds.
            backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A registered listener takes over entirely; without one, the activity is finished
                // only if the context really is an Activity.
                if (backClickListener != null) {
                    backClickListener.onBackClick(AppBar.this, view);
                } else {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            }
        });

        // Initialize action text view.
        final String actionTextString = a.getString(8);
        actionText.setText(actionTextString);
        actionText.setTextColor(a.getColor(10, 0xFFFFFFFF));
        float actionTextSize = a.getDimensionPixelSize(9, -1);
        if (actionTextSize >= 0) {
            actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionTextSize);
        }
        // The text is read back from the view, so both a null and an empty attribute give length 0
        // and the text view is collapsed.
        if (actionText.getText().length() <= 0) {
            actionText.setVisibility(View.GONE);
        }

        // Initialize action image
        boolean actionVisible = a.getBoolean(12, false);
        // The default of false hides the whole action area, image and text alike, until an
        // attribute enables it.
        actionLayout.setVisibility(actionVisible ? VISIBLE : INVISIBLE);

        Drawable actionDrawable = a.getDrawable(11);
        if (actionDrawable != null) {
            actionImage.setImageDrawable(actionDrawable);
        } else {
            // Without a drawable the image is collapsed, so only the text, if any, remains.
            actionImage.setVisibility(View.GONE);
        }

        actionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionClickListener != null) {
                    actionClickListener.onActionClick(AppBar.this, view);
                }
            }
        });

        hideProgress();
        // Called after all reads because the array must not be used once recycled.
        a.recycle();
    }

    /**
     * Pairs with hideProgress; both only toggle visibility, and the bar keeps its space because
     * INVISIBLE is used to hide it.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(INVISIBLE);
    }

    public void setBarBackgroundColor(int color) {
        mainLayout.setBackgroundColor(color);
    }

    public void setBarBackgroundDrawable(Drawable drawable) {
        mainLayout.setBackgroundDrawable(drawable);
    }

    public void setBarBackgroundResource(int resid) {
        mainLayout.setBackgroundResource(resid);
    }

    public void setOnActionClickListener(AppBar.OnActionClickListener l) {
        this.actionClickListener = l;
    }

    public void setOnBackClickListener(AppBar.OnBackClickListener l) {
        this.backClickListener = l;
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleLayoutClickListener(View.OnClickListener listener) {
        // Looked up on each call; the title container must be a LinearLayout or the cast fails.
        LinearLayout layout = (LinearLayout) findViewById(R.id.app_bar_tv_layout);
        layout.setOnClickListener(listener);
    }
}
