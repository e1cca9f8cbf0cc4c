/*
 * Orders files newest first, using creation times held in a map supplied by the caller.
 */
package tv.athena.feedback.hide.logupload.filter;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

/**
 * @ClassName TimeComparator
 * @Description 文件时间比较器
 */
public final class TimeComparator implements Comparator<File> {
    /**
     * The caller's map itself is kept rather than copied, so entries added to it later are seen by
     * compare.
     */
    private final Map<File, Long> cacheFileList;

    public TimeComparator(Map<File, Long> fileList) {
        Intrinsics.checkParameterIsNotNull(fileList, "fileList");
        this.cacheFileList = fileList;
    }

    // Newer files (larger cached time) sort first; unknown files count as time 0
    @Override // java.util.Comparator
    public int compare(File file, File otherFile) {
        long otherTime = 0;
        boolean missing = file == null || !this.cacheFileList.containsKey(file);
        boolean otherMissing = otherFile == null || !this.cacheFileList.containsKey(otherFile);
        long longValue;
        if (!missing) {
            try {
                Long value = this.cacheFileList.get(file);
                if (value == null) {
                    Intrinsics.throwNpe();
                }
                longValue = value.longValue();
            } catch (Exception e) {
                longValue = 0;
            }
        } else {
            longValue = 0;
        }
        if (!otherMissing) {
            try {
                Long value = this.cacheFileList.get(otherFile);
                if (value == null) {
                    Intrinsics.throwNpe();
                }
                otherTime = value.longValue();
            } catch (Exception e) {
            }
        }
        // Example: cached times 200 and 100 return -1, so the file with 200 comes first. A null
        // value in the map also counts as 0, because the thrown NPE is caught. Equal times return
        // 0.
        if (longValue > otherTime) {
            return -1;
        }
        if (longValue < otherTime) {
            return 1;
        }
        return 0;
    }
}
