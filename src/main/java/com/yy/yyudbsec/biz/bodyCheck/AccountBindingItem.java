/*
 * Holds one body-check entry whose state arrives as an Object array of a deducted score, an
 * already-bound flag and a bound flag. It is never actionable, so the result list skips it, and it
 * offers no action, description or button.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

/**
 * 账号安全
 */

public class AccountBindingItem extends BodyCheckItem {
    private boolean alreadyBound = false;
    private boolean bound = false;

    public AccountBindingItem(Activity activity, int id) {
        super(activity, id);
    }

    @Override
    public void onAction(Activity activity) {
        //do nothing
    }

    /**
     * Expects {Integer, Boolean, Boolean}; a null, short or mistyped array resets every field to
     * zero or false.
     */
    @Override
    public void setState(Object o) {
        try {
            score = (Integer) ((Object[]) o)[0];
            alreadyBound = (Boolean) ((Object[]) o)[1];
            bound = (Boolean) ((Object[]) o)[2];
        } catch (Exception e) {
            score = 0;
            alreadyBound = false;
            bound = false;
        }
    }

    @Override
    public void setResolved(boolean b) {
        bound = b;
    }

    @Override
    public boolean isResolved() {
        return bound;
    }

    /**
     * The deduction depends only on alreadyBound; setResolved changes bound, not the score.
     */
    @Override
    public int getScore() {
        return alreadyBound ? 0 : score;
    }

    @Override
    public int getTitleResId() {
        return R.string.bodycheck_content_account_binding;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getButtonText() {
        return null;
    }
}
