/*
 * Login-log entry of the check result: setState unpacks an array of a score, a flag and three
 * strings, and the flag, named disabled, decides both whether the score counts and whether the
 * entry is resolved.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

public class LoginLogContent extends BodyCheckItem {

    /**
     * True means unresolved: getScore then returns score and isResolved returns false.
     */
    private boolean disabled = false;
    private String loginIp = null;
    private String loginDevice = null;
    private String loginTime = null;

    public LoginLogContent(Activity activity, int position) {
        super(activity, position);
    }

    @Override
    public void onAction(Activity activity) {
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getTitleResId() {
        return R.string.bodycheck_content_login_log;
    }

    @Override
    public int getScore() {
        // Counts the score only while disabled is true; for example state {10, true, ...} gives 10
        // and {10, false, ...} gives 0.
        return disabled ? score : 0;
    }

    @Override
    public void setState(Object p) {
        // Expects an Object[] of an Integer, a Boolean and three Strings; a null, short or wrongly
        // typed array throws, and then every field is reset, including any already assigned.
        try {
            score = (Integer) ((Object[]) p)[0];
            disabled = (Boolean) ((Object[]) p)[1];
            loginIp = (String) ((Object[]) p)[2];
            loginDevice = (String) ((Object[]) p)[3];
            loginTime = (String) ((Object[]) p)[4];
        } catch (Exception e) {
            score = 0;
            disabled = false;
            loginIp = null;
            loginDevice = null;
            loginTime = null;
        }
    }
    
    @Override
    public void setResolved(boolean enabled) {
        // Stored inverted, so isResolved returns the value passed in.
        disabled = !enabled;
    }

    @Override
    public boolean isResolved() {
        return !disabled;
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDescription() {
        // Joins the three strings with '|'; a null field shows as the text null.
        return this.loginIp + "|" + this.loginDevice + "|" + this.loginTime;
    }

}
