/*
 * Login-protection entry: setState takes a score and an enabled flag, and once protection is
 * enabled the entry counts as resolved and scores 0. Its action reports a user action and then
 * asks the hosting result activity to open login protection.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;

public class LoginProtectContent extends BodyCheckItem {

    private boolean enabled = false;
    
    public LoginProtectContent(Activity activity, int position) {
        super(activity, position);
    }

    @Override
    public void onAction(Activity activity) {
        // The activity passed in must be a BodyCheckResultActivity, or the cast below throws
        // ClassCastException.
        ActionReporter.reportAction(UserAction.ACTION_strengthen_page_login_protect_open);
        ((BodyCheckResultActivity) activity).openLoginProtect();
    }
    
    @Override
    public void setState(Object p) {
        // Expects Object[]{Integer, Boolean}; any failure resets to score 0 and not enabled.
        try {
            score = (Integer) ((Object[]) p)[0];
            enabled = (Boolean) ((Object[]) p)[1];
        } catch (Exception e) {
            score = 0;
            enabled = false;
        }
    }
    
    @Override
    public void setResolved(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getTitleResId() {
        return R.string.bodycheck_content_account_protect;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.bodycheck_result_tip_login_protect);
    }

    @Override
    public String getButtonText() {
        return activity.getString(R.string.bodycheck_btn_open);
    }

    @Override
    public int getScore() {
        // For example {25, false} gives 25, and after setResolved(true) it gives 0.
        return enabled ? 0 : score;
    }

    @Override
    public boolean isResolved() {
        return enabled;
    }

    @Override
    public boolean isActionable() {
        return true;
    }
}
