/*
 * Version-check result given to the listener; handleResult sets its name, url, notes, size, status
 * and force fields.
 */
package com.yy.yyudbsec.biz.verupdate;

public class UpdateInfo {
    public String mPlatform = "Android";
    public int mVersionCode;
    public String mVersionName;
    public String mPublishDate;
    public String mApkUrl;
    public String mInfo;
    public int mUpdateStatus;
    public String mSize;
    public boolean mForce;
    public int mForceMinVersionId;
}
