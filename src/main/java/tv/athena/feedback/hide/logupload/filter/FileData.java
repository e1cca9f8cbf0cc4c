/*
 * Holds what is known about one existing log file: its package name, pid, creation time and a
 * general flag.
 */
package tv.athena.feedback.hide.logupload.filter;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

/**
 * @Description: 本地已有的日志信息, pid/包名
 */
public final class FileData {
    private long createTime;
    private String packageName = "";
    private String pid = "";
    /**
     * Starts true, so a file counts as general unless setGeneral(false) is called.
     */
    private boolean isGeneral = true;

    public final long getCreateTime() {
        return this.createTime;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getPid() {
        return this.pid;
    }

    public final boolean isGeneral() {
        return this.isGeneral;
    }

    /**
     * Both pid and packageName must be non-empty; "^ true" negates isEmpty. Both start as "", so a
     * new instance stays invalid until both setters receive non-empty values.
     */
    public final boolean isValid() {
        return (TextUtils.isEmpty((CharSequence) this.pid) ^ true) && (TextUtils.isEmpty((CharSequence) this.packageName) ^ true);
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final void setGeneral(boolean isGeneral) {
        this.isGeneral = isGeneral;
    }

    public final void setPackageName(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "<set-?>");
        this.packageName = packageName;
    }

    public final void setPid(String pid) {
        Intrinsics.checkParameterIsNotNull(pid, "<set-?>");
        this.pid = pid;
    }
}
