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

        public Metrics(String ip) {
            mIp = ip;
        }

        /** The fork: the address the request went to, null if no connection was made. */
        public String getIp() {
            return mIp;
        }
    }

    private final String mUrl;
    private final Metrics mMetrics;
    private final UrlResponseInfo mResponseInfo;

    public RequestFinishedInfo(String url, Metrics metrics, UrlResponseInfo responseInfo) {
        mUrl = url;
        mMetrics = metrics;
        mResponseInfo = responseInfo;
    }

    public String getUrl() {
        return mUrl;
    }

    public Metrics getMetrics() {
        return mMetrics;
    }

    public UrlResponseInfo getResponseInfo() {
        return mResponseInfo;
    }
}
