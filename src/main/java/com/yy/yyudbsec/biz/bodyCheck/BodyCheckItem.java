package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;
import android.view.View;

/**
 * One item of the security check-up: its deduction while unresolved, its texts, and what its
 * button does.
 */
public abstract class BodyCheckItem {
    /** The item's place in the check list (0 phone binding ... 7 consumption log). */
    protected int position;
    protected Activity activity;
    /** Points deducted while the item is unresolved. */
    protected int score;
    /** The button last tapped for this item on the result page. */
    public View clickedView;

    public BodyCheckItem(Activity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public int getId() {
        return position;
    }

    public abstract void onAction(Activity activity);

    public abstract void setState(Object state);

    public abstract void setResolved(boolean resolved);

    public abstract boolean isResolved();

    /** The deduction, 0 once resolved. */
    public abstract int getScore();

    public abstract int getTitleResId();

    /** 1 a problem the user can fix, 2 a warning log. */
    public abstract int getType();

    public abstract boolean isActionable();

    public abstract String getDescription();

    public abstract String getButtonText();
}
