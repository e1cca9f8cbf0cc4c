/*
 * Stand-in for Cronet's ExperimentalUrlRequest and its Builder (the fork's Cronet is not in the
 * tree or on a registry), with the fork's setHasPriority and setRetryCnt. The engine,
 * org.chromium.net.impl.CronetUrlRequestContext, supplies the Builder.
 */
package org.chromium.net;

import java.util.concurrent.Executor;

public abstract class ExperimentalUrlRequest extends UrlRequest {

    public abstract static class Builder {
        public abstract Builder setHttpMethod(String method);

        public abstract Builder addHeader(String header, String value);

        public abstract Builder setUploadDataProvider(UploadDataProvider uploadDataProvider, Executor executor);

        public abstract Builder setRequestFinishedListener(RequestFinishedInfo.Listener listener);

        public abstract Builder setPriority(int priority);

        /** The fork: whether the priority set here is used. */
        public abstract Builder setHasPriority(boolean hasPriority);

        /** The fork: how many times a failed connection is retried. */
        public abstract Builder setRetryCnt(int retryCount);

        public abstract ExperimentalUrlRequest build();
    }
}
