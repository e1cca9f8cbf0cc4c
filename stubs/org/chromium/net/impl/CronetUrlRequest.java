/*
 * Stand-in for the Cronet fork's UrlRequest implementation (not in the tree or on a registry): one
 * request run by OkHttp (see CronetUrlRequestContext), its callbacks on the caller's executor.
 * OkHttp follows redirects itself, so onRedirectReceived is not called.
 */
package org.chromium.net.impl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;

import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.NetworkException;
import org.chromium.net.RequestFinishedInfo;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

/**
 * Runs one request as an OkHttp call on a client from the engine's newClient. start builds the
 * OkHttp request, tags it with a RequestTrace and enqueues it. OkHttp's onResponse posts
 * onResponseStarted to the caller's executor, and each read posts one read from the response body.
 * Success, failure and cancel each go through the synchronized finish, so only the first of them
 * reaches the engine's requestFinished and the app's callback.
 */
final class CronetUrlRequest extends ExperimentalUrlRequest {

    private interface CallbackStep {
        void run() throws Exception;
    }

    static final class Builder extends ExperimentalUrlRequest.Builder {
        private final CronetUrlRequestContext mEngine;
        private final String mUrl;
        private final UrlRequest.Callback mCallback;
        private final Executor mExecutor;
        private String mMethod;
        private final Headers.Builder mHeaders = new Headers.Builder();
        private UploadDataProvider mUpload;
        private RequestFinishedInfo.Listener mListener;
        private int mRetryCount = -1;

        Builder(CronetUrlRequestContext engine, String url, UrlRequest.Callback callback, Executor executor) {
            mEngine = engine;
            mUrl = url;
            mCallback = callback;
            mExecutor = executor;
        }

        @Override
        public Builder setHttpMethod(String method) {
            mMethod = method;
            return this;
        }

        @Override
        public Builder addHeader(String header, String value) {
            mHeaders.add(header, value);
            return this;
        }

        @Override
        public Builder setUploadDataProvider(UploadDataProvider uploadDataProvider, Executor executor) {
            // The executor is ignored: start reads the whole body at once on the caller's thread,
            // unlike Cronet, which calls the provider on this executor.
            mUpload = uploadDataProvider;
            return this;
        }

        @Override
        public Builder setRequestFinishedListener(RequestFinishedInfo.Listener listener) {
            mListener = listener;
            return this;
        }

        /** OkHttp has no request priority: kept only. */
        @Override
        public Builder setPriority(int priority) {
            return this;
        }

        @Override
        public Builder setHasPriority(boolean hasPriority) {
            return this;
        }

        /** 0 turns OkHttp's retry on connection failure off. */
        @Override
        public Builder setRetryCnt(int retryCount) {
            mRetryCount = retryCount;
            return this;
        }

        @Override
        public CronetUrlRequest build() {
            return new CronetUrlRequest(this);
        }
    }

    private final Builder mBuilder;
    private final UrlRequest.Callback mCallback;
    private final CronetUrlRequestContext.RequestTrace mTrace = new CronetUrlRequestContext.RequestTrace();
    private volatile Call mCall;
    private volatile Response mResponse;
    private volatile BufferedSource mSource;
    private volatile UrlResponseInfo mInfo;
    private long mReceived;
    private volatile boolean mDone;

    private CronetUrlRequest(Builder builder) {
        mBuilder = builder;
        mCallback = builder.mCallback;
    }

    @Override
    public void start() {
        Request request;
        try {
            RequestBody body = null;
            String method = mBuilder.mMethod;
            if (mBuilder.mUpload != null) {
                // An upload with no Content-Type header is sent here, unlike Cronet, which throws
                // IllegalArgumentException at start for such a request.
                body = RequestBody.create(null, mBuilder.mUpload.readAll());
                if (method == null) {
                    method = "POST";
                }
            }
            request = new Request.Builder()
                    .url(mBuilder.mUrl)
                    .headers(mBuilder.mHeaders.build())
                    .method(method == null ? "GET" : method, body)
                    .tag(CronetUrlRequestContext.RequestTrace.class, mTrace)
                    .build();
        } catch (IOException | IllegalArgumentException e) {
            fail(CronetUrlRequestContext.toNetworkException(e instanceof IOException ? (IOException) e : new IOException(e)));
            return;
        }
        mCall = mBuilder.mEngine.newClient(0, 0, true, mBuilder.mRetryCount != 0).newCall(request);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(CronetUrlRequestContext.toNetworkException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                mResponse = response;
                mSource = response.body().source();
                mInfo = CronetUrlRequestContext.responseInfo(response);
                mTrace.responseMs = System.currentTimeMillis();
                post(() -> mCallback.onResponseStarted(CronetUrlRequest.this, mInfo));
            }
        });
    }

    @Override
    public void followRedirect() {
    }

    @Override
    public void read(final ByteBuffer buffer) {
        // Any buffer is taken, unlike Cronet, which throws IllegalArgumentException for a buffer
        // that is not direct or has no room left.
        post(() -> {
            int read;
            try {
                read = mSource.read(buffer);
            } catch (IOException e) {
                fail(CronetUrlRequestContext.toNetworkException(e));
                return;
            }
            if (read == -1) {
                if (finish()) {
                    mBuilder.mEngine.requestFinished(mBuilder.mUrl, mTrace, RequestFinishedInfo.SUCCEEDED, mInfo, null, mBuilder.mListener);
                    mCallback.onSucceeded(CronetUrlRequest.this, mInfo);
                }
            } else {
                mReceived += read;
                mInfo.setReceivedByteCount(mReceived);
                mCallback.onReadCompleted(CronetUrlRequest.this, mInfo, buffer);
            }
        });
    }

    @Override
    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
        if (finish()) {
            mBuilder.mEngine.requestFinished(mBuilder.mUrl, mTrace, RequestFinishedInfo.CANCELED, mInfo, null, mBuilder.mListener);
            mBuilder.mExecutor.execute(() -> mCallback.onCanceled(CronetUrlRequest.this, mInfo));
        }
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    private synchronized boolean finish() {
        if (mDone) {
            return false;
        }
        mDone = true;
        if (mResponse != null) {
            mResponse.close();
        }
        return true;
    }

    private void fail(final NetworkException error) {
        if (finish()) {
            mBuilder.mEngine.requestFinished(mBuilder.mUrl, mTrace, RequestFinishedInfo.FAILED, mInfo, error, mBuilder.mListener);
            mBuilder.mExecutor.execute(() -> mCallback.onFailed(CronetUrlRequest.this, mInfo, error));
        }
    }

    /** As in Cronet, an exception thrown by the app's callback ends the request as failed. */
    private void post(final CallbackStep step) {
        mBuilder.mExecutor.execute(() -> {
            try {
                step.run();
            } catch (Exception e) {
                fail(new NetworkException("Exception received from UrlRequest.Callback", e, NetworkException.ERROR_OTHER));
            }
        });
    }
}
