/*
 * Holds one warning record whose state arrives as an Object array of deducted score, a
 * not-completed flag and content, area and time strings. Resolved is the inverse of notCompleted,
 * and the score counts against the total only while the record is not completed. Being actionable
 * with type 2, it is listed by BodyCheckResultActivity, which splits getDescription on the pipe to
 * fill one warning row.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;

import com.yy.android.udbsec.R;

public class BehaviorLogItem extends BodyCheckItem {
    private boolean notCompleted = false;
    private String content = null;
    private String area = null;
    private String time = null;

    public BehaviorLogItem(Activity activity, int id) {
        super(activity, id);
    }

    @Override
    public void onAction(Activity activity) {
        //do nothing
    }

    /**
     * Any cast failure or short array resets all fields, which leaves the item resolved with no
     * deduction.
     */
    @Override
    public void setState(Object o) {
        try {
            score = (Integer) ((Object[]) o)[0];
            notCompleted = (Boolean) ((Object[]) o)[1];
            content = (String) ((Object[]) o)[2];
            area = (String) ((Object[]) o)[3];
            time = (String) ((Object[]) o)[4];
        } catch (Exception e) {
            score = 0;
            notCompleted = false;
            content = null;
            area = null;
            time = null;
        }
    }

    @Override
    public void setResolved(boolean b) {
        notCompleted = !b; //not completed is reverse of resolved
    }

    @Override
    public boolean isResolved() {
        return !notCompleted; //not completed is reverse of resolved
    }

    @Override
    public int getScore() {
        return notCompleted ? score : 0;
    }

    @Override
    public int getTitleResId() {
        return R.string.bodycheck_content_behavior_log;
    }

    @Override
    public int getType() { //Warning record
        return 2;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * String concatenation turns a null field into the text null; e.g. content "a", area null and
     * time "12" give "a|null|12".
     */
    @Override
    public String getDescription() {
        return content + "|" + area + "|" + time;
    }

    @Override
    public String getButtonText() {
        return null;
    }
}
