/*
 * Stand-in for the Cronet fork's CronetHttpURLConnection (not in the tree or on a registry): an
 * HttpURLConnection whose request is run by the engine's OkHttp client (see
 * org.chromium.net.impl.CronetUrlRequestContext), with the fork's priority, retry count and
 * finished-listener setters. The body is sent when the response is first asked for; the listener
 * hears of the request when its response body is read to the end or closed.
 */
package org.chromium.net.urlconnection;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.chromium.net.NetworkException;
import org.chromium.net.RequestFinishedInfo;
import org.chromium.net.UrlResponseInfo;
import org.chromium.net.impl.CronetUrlRequestContext;

/**
 * Keeps headers and the written body in memory until the first connect or response getter, then
 * runs a single blocking OkHttp call; a call that fails is stored and thrown again by every later
 * connect. The engine is told of the request at most once: FAILED when the call throws, CANCELED
 * when disconnect runs after a response, otherwise SUCCEEDED. Header getters that cannot connect
 * give an empty map or null instead of throwing.
 */
public class CronetHttpURLConnection extends HttpURLConnection {
    private final CronetUrlRequestContext mEngine;
    private final Headers.Builder mRequestHeaders = new Headers.Builder();
    private ByteArrayOutputStream mOutputStream;
    private CronetUrlRequestContext.RequestTrace mTrace;
    private Response mResponse;
    private UrlResponseInfo mResponseInfo;
    private InputStream mBodyStream;
    private NetworkException mException;
    private boolean mFinished;
    private boolean mHasPriority;
    private int mPriority;
    private int mRetryCount = -1;
    private RequestFinishedInfo.Listener mRequestFinishedListener;

    public CronetHttpURLConnection(URL url, CronetUrlRequestContext engine) {
        super(url);
        mEngine = engine;
    }

    /** OkHttp has no request priority: kept only. */
    public void setHasPriority(boolean hasPriority) {
        mHasPriority = hasPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /** 0 turns OkHttp's retry on connection failure off; -1 keeps the default. */
    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public void setRequestFinishedListener(RequestFinishedInfo.Listener listener) {
        mRequestFinishedListener = listener;
    }

    public RequestFinishedInfo.Listener getRequestFinishedListener() {
        return mRequestFinishedListener;
    }

    private void checkNotConnected() {
        if (connected) {
            throw new IllegalStateException("Cannot modify request property after connection is made.");
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        checkNotConnected();
        if (key == null) {
            throw new NullPointerException("key is null");
        }
        mRequestHeaders.removeAll(key);
        if (value != null) {
            mRequestHeaders.add(key, value);
        }
    }

    @Override
    public void addRequestProperty(String key, String value) {
        checkNotConnected();
        if (key == null) {
            throw new NullPointerException("key is null");
        }
        if (value != null) {
            mRequestHeaders.add(key, value);
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!doOutput) {
            throw new ProtocolException("cannot write request body; setDoOutput(true) not called");
        }
        if (connected) {
            throw new ProtocolException("cannot write request body after the response has been read");
        }
        if (mOutputStream == null) {
            mOutputStream = new ByteArrayOutputStream();
        }
        return mOutputStream;
    }

    @Override
    public void connect() throws IOException {
        if (mException != null) {
            throw mException;
        }
        if (connected) {
            return;
        }
        String requestMethod = getRequestMethod();
        RequestBody body = null;
        if (mOutputStream != null || "POST".equals(requestMethod) || "PUT".equals(requestMethod)
                || "PATCH".equals(requestMethod)) {
            // As in HttpURLConnection, writing a body turns a GET into a POST.
            if ("GET".equals(requestMethod)) {
                requestMethod = "POST";
            }
            body = RequestBody.create(null, mOutputStream == null ? new byte[0] : mOutputStream.toByteArray());
        }
        mTrace = new CronetUrlRequestContext.RequestTrace();
        Request request = new Request.Builder()
                .url(url)
                .headers(mRequestHeaders.build())
                .method(requestMethod, body)
                .tag(CronetUrlRequestContext.RequestTrace.class, mTrace)
                .build();
        connected = true;
        try {
            mResponse = mEngine.newClient(getConnectTimeout(), getReadTimeout(), getInstanceFollowRedirects(),
                    mRetryCount != 0).newCall(request).execute();
        } catch (IOException e) {
            mException = CronetUrlRequestContext.toNetworkException(e);
            finish(RequestFinishedInfo.FAILED);
            throw mException;
        }
        mTrace.responseMs = System.currentTimeMillis();
        mResponseInfo = CronetUrlRequestContext.responseInfo(mResponse);
        mBodyStream = new BodyStream(mResponse.body().byteStream());
    }

    private synchronized void finish(int reason) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mEngine.requestFinished(url.toString(), mTrace, reason, mResponseInfo, mException, mRequestFinishedListener);
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return mResponse.code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        connect();
        return mResponse.message();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            connect();
        } catch (IOException e) {
            return Collections.emptyMap();
        }
        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        map.putAll(mResponseInfo.getAllHeaders());
        return Collections.unmodifiableMap(map);
    }

    @Override
    public String getHeaderField(String name) {
        try {
            connect();
        } catch (IOException e) {
            return null;
        }
        return mResponse.header(name);
    }

    @Override
    public String getHeaderField(int n) {
        try {
            connect();
        } catch (IOException e) {
            return null;
        }
        return n >= 0 && n < mResponse.headers().size() ? mResponse.headers().value(n) : null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        if (mResponse.code() >= 400) {
            throw new FileNotFoundException(url.toString());
        }
        return mBodyStream;
    }

    @Override
    public InputStream getErrorStream() {
        try {
            connect();
        } catch (IOException e) {
            return null;
        }
        return mResponse.code() >= 400 ? mBodyStream : null;
    }

    @Override
    public void disconnect() {
        if (mResponse != null) {
            mResponse.close();
            finish(RequestFinishedInfo.CANCELED);
        }
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    /** Counts the body's bytes and reports the request once it is read to the end or closed. */
    private final class BodyStream extends FilterInputStream {
        private long mCount;

        BodyStream(InputStream in) {
            super(in);
        }

        private int counted(int read, int count) {
            if (read == -1) {
                finish(RequestFinishedInfo.SUCCEEDED);
            } else {
                mCount += count;
                mResponseInfo.setReceivedByteCount(mCount);
            }
            return read;
        }

        @Override
        public int read() throws IOException {
            return counted(super.read(), 1);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int read = super.read(b, off, len);
            return counted(read, read);
        }

        @Override
        public void close() throws IOException {
            super.close();
            finish(RequestFinishedInfo.SUCCEEDED);
        }
    }
}
