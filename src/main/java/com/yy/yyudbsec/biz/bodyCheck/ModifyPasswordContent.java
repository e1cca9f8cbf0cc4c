/*
 * Password-age entry: setState turns the score into a count of months since the last password
 * change, and that count fills the description. The item is resolved when the score matches none
 * of the known values or after setResolved(true). Its action reports a user action and opens the
 * password change screen, passing the item position as an extra.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;
import android.content.Intent;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.activity.ModifyPasswordActivity;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;

public class ModifyPasswordContent extends BodyCheckItem {

    private boolean enabled = false;
    /**
     * Set only from the score in setState: 20 maps to 12, 15 to 6, 5 to 3, and anything else to 0.
     */
    private long monthsSincePasswordChange = 0;
    
    public ModifyPasswordContent(Activity activity, int position) {
        super(activity, position);
    }

    @Override
    public void onAction(Activity activity) {
        ActionReporter.reportAction(UserAction.ACTION_strengthen_page_modifypw);
        // Uses the inherited activity field, not the parameter, to build and start the intent.
        Intent intent = new Intent(this.activity, ModifyPasswordActivity.class);
        intent.putExtra("AbstractBodyCheckContent", position);
        this.activity.startActivity(intent);
    }
    
    @Override
    public void setState(Object p) {
        try {
            score = (Integer) ((Object[]) p)[0];
            // Only these three scores leave the item unresolved; score 15 gives 6 months and
            // getScore 15, while score 10 is stored but counts as 0 because enabled becomes true.
            if (score == 20) {
                enabled = false;
                monthsSincePasswordChange = 12;
            } else if (score == 15) {
                enabled = false;
                monthsSincePasswordChange = 6;
            } else if (score == 5) {
                enabled = false;
                monthsSincePasswordChange = 3;
            } else {
                enabled = true;
                monthsSincePasswordChange = 0;
            }
        } catch (Exception e) {
            // Unlike the other items, a failed parse leaves this one resolved.
            enabled = true;
            score = 0;
            monthsSincePasswordChange = 0;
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
        return R.string.bodycheck_content_account_safe;
    }

    @Override
    public String getDescription() {
        // The month count is turned into a string before formatting, so 6 is passed as "6" and the
        // resource placeholder must accept a string.
        return String.format(activity.getString(R.string.bodycheck_result_tip_pwd), ""
                + this.monthsSincePasswordChange);
    }

    @Override
    public String getButtonText() {
        return activity.getString(R.string.toolkit_item_modify_psd);
    }

    @Override
    public int getScore() {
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
