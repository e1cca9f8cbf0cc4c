/*
 * Security hub screen whose click handlers either open the official-account check screen or open
 * web pages through WebActivity.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.statusbar.helper.StatusBarHelper;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;

public class SecurityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        StatusBarHelper.with(this).statusBarColor("#fdfdfd").statusBarDarkFont(true).init();
    }

    /**
     * Opens the same screen as onCheckOfficialAccountClick but reports a different action, so the
     * two entry points can be told apart.
     */
    public void onBannerClick(View view) {
        startActivity(new Intent(this, CheckOfficialAccountActivity.class));
        ActionReporter.reportAction(UserAction.ACTION_Security_Banner_Click);
    }

    public void onCheckOfficialAccountClick(View view) {
        startActivity(new Intent(this, CheckOfficialAccountActivity.class));
        ActionReporter.reportAction(UserAction.ACTION_Security_CheckOfficial_click);
    }

    public void onAqYYClick(View view) {
        WebActivity.openHome(this);
    }

    public void onRechargeStateClick(View view) {
        WebActivity.openRechargeState(this);
    }
}
