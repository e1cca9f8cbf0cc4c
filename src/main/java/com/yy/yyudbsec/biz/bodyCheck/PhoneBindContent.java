/*
 * Phone-binding entry: it counts its score until binding is marked done. Its action asks for the
 * account password in a dialog, then passes the passport, the typed password and the item position
 * to bindLoginPhone on the result activity. The active account comes from the application's
 * account helper and must be present when the action runs, because it is read without a null
 * check.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.widget.CommonPWEditText;
import com.yy.yyudbsec.widget.CustomDialog;
import app.mask.PasswordUtils;

public class PhoneBindContent extends BodyCheckItem {

    private boolean enabled = false;
    
    public PhoneBindContent(Activity activity, int position) {
        super(activity, position);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onAction(final Activity activity) {
        // Read once when the dialog opens; the OK handler uses this same account object.
        final AccountData account = GalneDexApplication.accountHelper.getActivedAccount();

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent view; the layout must contain the verify_password field used
        // below.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.delete_account_password_dialog, null);
        CommonPWEditText etPwd = (CommonPWEditText) view.findViewById(R.id.verify_password);
        // The hint shows the passport partly masked by PasswordUtils.maskSpan.
        etPwd.getEditText().setHint(activity.getString(R.string.input_account_password,
                PasswordUtils.maskSpan(account.mPassport, 2, 2, 5)));
        
        // The positive slot carries the cancel label and only dismisses, while the negative slot
        // carries OK and does the binding.
        new CustomDialog.CustomDialogBuilder(activity).setTitleRes(R.string.title_bind_phone)
                .setMessageRes(R.string.bodycheck_result_tip_phone_bind_need_pwd)
                .setGravity(Gravity.CENTER)
                .setCustomView(view)
                .setPositiveButtonRes(R.string.comm_btn_cancel, new CustomDialog.EmptyClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButtonRes(R.string.comm_btn_ok, new CustomDialog.EmptyClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finds the field again through the captured view; the text goes on as typed, even
                // when empty, and the activity must be a BodyCheckResultActivity.
                String inputPwd = ((CommonPWEditText) view.findViewById(R.id.verify_password)).getText();
                ((BodyCheckResultActivity) activity).bindLoginPhone(account.mPassport, inputPwd, position);
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void setState(Object p) {
        // Expects Object[]{Integer, Boolean}; any failure resets to score 0 and not bound.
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
        return R.string.bodycheck_content_account_binding;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.bodycheck_result_tip_phone_bind);
    }

    @Override
    public String getButtonText() {
        return activity.getString(R.string.bodycheck_btn_bind);
    }

    @Override
    public int getScore() {
        // For example {30, false} gives 30, and once enabled is true it gives 0.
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
