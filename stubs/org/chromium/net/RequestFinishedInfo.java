/*
 * Stand-in for Cronet's RequestFinishedInfo (the fork's Cronet is not in the tree or on a
 * registry): what a finished request reports to its listener, with the fork's Metrics.getIp().
 */
package org.chromium.net;

import java.util.concurrent.Executor;

public class RequestFinishedInfo {
    public static final int SUCCEEDED = 0;
    public static final int FAILED = 1;
    public static final int CANCELED = 2;

    public abstract static class Listener {
        private final Executor mExecutor;

        public Listener(Executor executor) {
            if (executor == null) {
                throw new IllegalStateException("Executor must not be null");
            }
            mExecutor = executor;
        }

        public abstract void onRequestFinished(RequestFinishedInfo requestInfo);

        public Executor getExecutor() {
            return mExecutor;
        }
    }

    public static class Metrics {
        private final String mIp;
        private final Long mTotalTimeMs;

        public Metrics(String ip, Long totalTimeMs) {
            mIp = ip;
            mTotalTimeMs = totalTimeMs;
        }

        /** The fork: the address the request went to, null if no connection was made. */
        public String getIp() {
            return mIp;
        }

        public Long getTotalTimeMs() {
            return mTotalTimeMs;
        }
    }

    private final String mUrl;
    private final Metrics mMetrics;
    private final int mFinishedReason;
    private final UrlResponseInfo mResponseInfo;
    private final CronetException mException;

    public RequestFinishedInfo(String url, Metrics metrics, int finishedReason, UrlResponseInfo responseInfo,
                               CronetException exception) {
        mUrl = url;
        mMetrics = metrics;
        mFinishedReason = finishedReason;
        mResponseInfo = responseInfo;
        mException = exception;
    }

    public String getUrl() {
        return mUrl;
    }

    public Metrics getMetrics() {
        return mMetrics;
    }

    public int getFinishedReason() {
        return mFinishedReason;
    }

    public UrlResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public CronetException getException() {
        return mException;
    }
}
