/*
 * Receives the outcome of an update check: version data or failure.
 */
package com.yy.yyudbsec.biz.update;

public interface UpdateListener {
    void onUpdateInfo(VersionInfo versionInfo);

    void onCheckFailed();
}
