/*
 * Custom title bar that inflates its own layout and sets up a title, a back button and an action
 * area from styled attributes read once at construction. A back click goes to the registered back
 * listener, or closes the hosting activity when none is set. An action click goes to the action
 * listener only if one is registered. Later setters change the title, the bar background and the
 * title-area click handling; the progress indicator is hidden at start.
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

public class AeAppBar extends FrameLayout {
    public interface OnActionClickListener {
        void onActionClick(AeAppBar appBar, View v);
    }

    public interface OnBackClickListener {
        void onBackClick(AeAppBar appBar, View v);
    }

    private TextView titleView;
    private TextView actionText;
    private ImageView actionImage;
    private ViewGroup actionLayout;
    private Button backButton;

    private ViewGroup mainLayout;
    private ProgressBar progressBar;

    private AeAppBar.OnActionClickListener actionClickListener;
    private AeAppBar.OnBackClickListener backClickListener;

    public AeAppBar(Context context) {
        this(context, null);
    }

    public AeAppBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AeAppBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Inflates with this view as parent, so the child ids below resolve through findViewById
        // on this bar.
        inflate(context, R.layout.ae_app_bar, this);

        mainLayout = (ViewGroup) findViewById(R.id.app_bar_main_layout);
        titleView = (TextView) findViewById(R.id.app_bar_tv_title);
        actionText = (TextView) findViewById(R.id.app_bar_action_text);
        actionImage = (ImageView) findViewById(R.id.app_bar_action_image);
        actionLayout = (ViewGroup) findViewById(R.id.app_bar_action_layout);
        backButton = (Button) findViewById(R.id.app_bar_btn_back);
        progressBar = (ProgressBar) findViewById(R.id.app_bar_progressbar);

        // Values are read by index position within the AppBar styleable, so the indices below must
        // match the order declared there.
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.yy.android.res.R.styleable.AppBar,
                defStyle, 0);

        // Initialize title view.
        final String title = a.getString(0);
        titleView.setText(title);
        titleView.setTextColor(a.getColor(2, 0xFFFFFFFF));
        // The default -1 marks an unset size, which leaves the layout's own size in place.
        // getDimensionPixelSize already converts to pixels, which is why the unit is
        // COMPLEX_UNIT_PX: 18sp at density scale 2 becomes 36 and is applied as 36 px rather than
        // scaled again.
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
        // Defaults to visible; when turned off it uses INVISIBLE, so the button still keeps its
        // space in the layout.
        final boolean backVisible = a.getBoolean(7, true);
        backButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
        Drawable backDrawable = a.getDrawable(6);
        if (backDrawable != null) {
            backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the click finishes the activity, but only when the view's
                // context is an Activity; any other context makes the click do nothing.
                if (backClickListener != null) {
                    backClickListener.onBackClick(AeAppBar.this, view);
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
        // An empty or missing action text is removed with GONE, so it takes no room beside the
        // image.
        if (actionText.getText().length() <= 0) {
            actionText.setVisibility(View.GONE);
        }

        // Initialize action image
        boolean actionVisible = a.getBoolean(12, false);
        actionLayout.setVisibility(actionVisible ? VISIBLE : INVISIBLE);

        Drawable actionDrawable = a.getDrawable(11);
        if (actionDrawable != null) {
            actionImage.setImageDrawable(actionDrawable);
        } else {
            actionImage.setVisibility(View.GONE);
        }

        actionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionClickListener != null) {
                    actionClickListener.onActionClick(AeAppBar.this, view);
                }
            }
        });

        // Recycling must come after all reads from the array. The progress bar starts hidden, and
        // this class has no method to show it.
        hideProgress();
        a.recycle();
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

    public void setOnActionClickListener(AeAppBar.OnActionClickListener l) {
        this.actionClickListener = l;
    }

    public void setOnBackClickListener(AeAppBar.OnBackClickListener l) {
        this.backClickListener = l;
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleLayoutClickListener(View.OnClickListener listener) {
        // The title container is looked up on each call and must be a LinearLayout, or the cast
        // throws.
        LinearLayout layout = (LinearLayout) findViewById(R.id.app_bar_tv_layout);
        layout.setOnClickListener(listener);
    }
}
