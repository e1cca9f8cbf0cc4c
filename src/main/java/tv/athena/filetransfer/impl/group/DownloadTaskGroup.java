/*
 * Keeps the downloads of one group in a map keyed by URL and removes each one, under a write lock,
 * when its completion or failure is reported, so only the first report for a URL reaches the
 * per-file callback. Failed URLs are collected in a second list. After every complete or fail call
 * the group is checked. While the map is empty at that moment, onComplete receives whether nothing
 * failed, along with the failed URLs.
 */
package tv.athena.filetransfer.impl.group;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.athena.filetransfer.api.DownloadInfo;
import tv.athena.filetransfer.api.IMultipleFileTransferCallback;

/**
 * Tracks a group of downloads, forwarding per-file progress, failure and completion callbacks,
 * and reports the group result once every file has finished.
 */
public final class DownloadTaskGroup {
    private IMultipleFileTransferCallback callback;
    /**
     * Insertion-ordered. A URL given twice keeps only the later DownloadInfo, so the group waits
     * for it once.
     */
    private final Map<String, DownloadInfo> waitQueue = new LinkedHashMap();
    /**
     * URLs that failed while still waiting, in the order they failed.
     */
    private final ArrayList<String> failQueue = new ArrayList();
    /**
     * Fair lock guarding changes to both collections; progress lookups take the read side.
     */
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock(true);

    public DownloadTaskGroup(List<DownloadInfo> downloadInfoList, IMultipleFileTransferCallback callback) {
        Intrinsics.checkParameterIsNotNull(downloadInfoList, "downloadInfoList");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.callback = callback;
        for (DownloadInfo downloadInfo : downloadInfoList) {
            this.waitQueue.put(downloadInfo.getUrl(), downloadInfo);
        }
    }

    /**
     * Returns null for a URL that is unknown or already finished, which is how a repeated
     * completion report is ignored.
     */
    private final DownloadInfo popDownloadInfo(String url) {
        this.mLock.writeLock().lock();
        try {
            return this.waitQueue.remove(url);
        } finally {
            this.mLock.writeLock().unlock();
        }
    }

    private final void tryCompleteGroup() {
        if (this.waitQueue.isEmpty()) {
            // Example: three URLs with one failed gives onComplete(false, [that URL]); with no
            // failures it gives true and a new empty list.
            this.callback.onComplete(this.failQueue.isEmpty(), !this.failQueue.isEmpty() ? this.failQueue : new ArrayList());
        }
    }

    public final void complete(String url, String filePath) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        if (popDownloadInfo(url) != null) {
            this.callback.onSingleComplete(url, filePath);
        }
        tryCompleteGroup();
    }

    public final void fail(String url, int errorCode, String errorInfo) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(errorInfo, "errorInfo");
        DownloadInfo removed;
        this.mLock.writeLock().lock();
        try {
            // Removal and the failure record happen in one locked step, so a URL is listed as
            // failed only if it was still waiting.
            removed = this.waitQueue.remove(url);
            if (removed != null) {
                this.failQueue.add(url);
            }
        } finally {
            this.mLock.writeLock().unlock();
        }
        if (removed != null) {
            this.callback.onSingleFail(url, errorCode, errorInfo);
        }
        tryCompleteGroup();
    }

    public final void progress(String url, int progress) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.mLock.readLock().lock();
        DownloadInfo downloadInfo;
        try {
            downloadInfo = this.waitQueue.get(url);
        } finally {
            this.mLock.readLock().unlock();
        }
        // Progress for an unknown or finished URL is dropped.
        if (downloadInfo != null) {
            this.callback.onSingleProgressChange(url, progress);
        }
    }
}
