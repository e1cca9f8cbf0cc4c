/*
 * Runnable that reports one user action for the bank card page each time it runs.
 */
package com.yy.yyudbsec.activity;

import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;

final class BankcardPageTask implements Runnable {
    @Override
    public void run() {
        ActionReporter.reportAction(UserAction.ACTION_my_bankcard_page);
    }
}
