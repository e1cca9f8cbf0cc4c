/*
 * Receives the outcome of a version check: update details or failure.
 */
package com.yy.yyudbsec.biz.verupdate;

public interface OnUpdateCheckerListener {
    void onUpdate(UpdateInfo info);

    void onFailure();
}
