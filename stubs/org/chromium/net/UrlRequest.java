/*
 * Stand-in for Cronet's UrlRequest and UrlRequest.Callback (the fork's Cronet is not in the tree or
 * on a registry); the stock shape: start, read into a buffer, callbacks on the request's executor.
 */
package org.chromium.net;

import java.nio.ByteBuffer;

public abstract class UrlRequest {

    public abstract void start();

    public abstract void followRedirect();

    public abstract void read(ByteBuffer buffer);

    public abstract void cancel();

    public abstract boolean isDone();

    public abstract static class Callback {
        public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) throws Exception;

        public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info) throws Exception;

        public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) throws Exception;

        public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

        public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);

        public void onCanceled(UrlRequest request, UrlResponseInfo info) {
        }
    }
}
