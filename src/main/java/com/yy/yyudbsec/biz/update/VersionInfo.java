package com.yy.yyudbsec.biz.update;

/**
 * The outcome of a version check: the newest version, where to download it, what changed, its
 * size, and whether the update is offered (1) or forced (2).
 */
public class VersionInfo {
    public String version;
    public String downloadUrl;
    public String content;
    public String packageSize;
    /** 0 none, 1 optional, 2 forced */
    public int updateType;
    public boolean forceUpdate;
    /** 1 when the server answered with update data, 0 otherwise */
    public int updateFlag;

    @Override
    public String toString() {
        return "VersionInfo{version=" + version + ", downloadUrl=" + downloadUrl + ", packageSize=" + packageSize
                + ", updateType=" + updateType + ", forceUpdate=" + forceUpdate + ", updateFlag=" + updateFlag
                + ", content=" + content + "}";
    }
}
