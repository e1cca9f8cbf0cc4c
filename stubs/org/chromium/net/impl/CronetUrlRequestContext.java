/*
 * Stand-in for the Cronet fork's engine, CronetUrlRequestContext (its native library and Java are
 * not in the tree or on a registry). It hands the requests on to OkHttp: HTTP/2 and HTTP/1.1 (no
 * QUIC), the disk cache, the fork's host cache and host resolver in front of the system's DNS,
 * cancel by tag, sockets per host. Its log lines go to the printer and listener the app sets, and
 * to the net-log file while one is open.
 */
package org.chromium.net.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.HostResolveCompletionCallback;
import org.chromium.net.NetworkException;
import org.chromium.net.RequestFinishedInfo;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;
import org.chromium.net.urlconnection.CronetHttpURLConnection;

/**
 * Builds one OkHttpClient whose DNS goes through resolve and whose network interceptor writes each
 * connection's address into the request's RequestTrace tag. Each request runs on a copy from
 * newClient with its own redirect, retry and timeout settings. When a request ends it calls
 * requestFinished, which updates the RTT and throughput figures, writes a net-log line and calls
 * the request's listener. The static log passes a line at or above the set level to the printer
 * and then to the listener.
 */
public class CronetUrlRequestContext extends ExperimentalCronetEngine {

    public interface OnLogListener {
        void onLog(String log);
    }

    /** Chromium's log levels: a line is printed when its level is at least the one set. */
    public static final int LOG_INFO = 0;
    public static final int LOG_WARNING = 1;
    public static final int LOG_ERROR = 2;

    private static volatile OnLogListener sLogPrinter;
    private static volatile OnLogListener sOnLogListener;
    private static volatile int sLogLevel = LOG_INFO;

    public static void setLogPrinter(OnLogListener printer) {
        sLogPrinter = printer;
    }

    public static void setOnLogListener(OnLogListener listener) {
        sOnLogListener = listener;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /** Kept on each OkHttp request: when it started and the address it went to. */
    public static final class RequestTrace {
        public final long startMs = System.currentTimeMillis();
        public volatile long responseMs;
        public volatile String ip;
    }

    private final OkHttpClient mClient;
    private final Map<String, List<InetAddress>> mHostCache = new ConcurrentHashMap<>();
    private final VersionSafeCallbacks.CronetHostResolverDelegate mResolver;
    private final boolean mNetworkQualityEstimatorEnabled;
    private volatile int mHttpRttMs = CONNECTION_METRIC_UNKNOWN;
    private volatile int mDownstreamThroughputKbps = CONNECTION_METRIC_UNKNOWN;
    private final Object mNetLogLock = new Object();
    private Writer mNetLog;
    private volatile boolean mInterceptNetLog;

    public CronetUrlRequestContext(ExperimentalCronetEngine.Builder builder) {
        mResolver = builder.hostResolver == null ? null
                : new VersionSafeCallbacks.CronetHostResolverDelegate(builder.hostResolver);
        mNetworkQualityEstimatorEnabled = builder.networkQualityEstimatorEnabled;
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        return resolve(hostname);
                    }
                })
                .protocols(builder.http2Enabled ? Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1)
                        : Collections.singletonList(Protocol.HTTP_1_1))
                .addNetworkInterceptor(chain -> {
                    RequestTrace trace = chain.request().tag(RequestTrace.class);
                    Connection connection = chain.connection();
                    if (trace != null && connection != null) {
                        trace.ip = connection.socket().getInetAddress().getHostAddress();
                    }
                    return chain.proceed(chain.request());
                });
        if (builder.httpCacheMode == Builder.HTTP_CACHE_DISK && builder.storagePath != null) {
            client.cache(new Cache(new File(builder.storagePath), builder.httpCacheMaxSize));
        }
        mClient = client.build();
    }

    /** The fork's host cache first, then the app's resolver, then the system's DNS. */
    private List<InetAddress> resolve(final String host) throws UnknownHostException {
        List<InetAddress> cached = mHostCache.get(host);
        if (cached != null && !cached.isEmpty()) {
            return cached;
        }
        if (mResolver != null) {
            List<InetAddress> ips = null;
            try {
                // An answer that comes later through the callback goes into the host cache.
                ips = mResolver.lookup(host, 0, 0, new HostResolveCompletionCallback(host) {
                    @Override
                    public void onSucces(List<InetAddress> inAddrList) {
                        if (inAddrList != null && !inAddrList.isEmpty()) {
                            mHostCache.put(host, new ArrayList<>(inAddrList));
                        }
                    }

                    @Override
                    public void onError(int errcode) {
                        log(LOG_WARNING, "host resolver error " + errcode + " for " + host);
                    }
                });
            } catch (Throwable t) {
                log(LOG_ERROR, "host resolver failed for " + host + ": " + t);
            }
            if (ips != null && !ips.isEmpty()) {
                return ips;
            }
        }
        return Dns.SYSTEM.lookup(host);
    }

    public OkHttpClient newClient(int connectTimeoutMs, int readTimeoutMs, boolean followRedirects, boolean retry) {
        OkHttpClient.Builder builder = mClient.newBuilder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .retryOnConnectionFailure(retry);
        if (connectTimeoutMs > 0) {
            builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
        }
        if (readTimeoutMs > 0) {
            builder.readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    public static UrlResponseInfo responseInfo(Response response) {
        Headers headers = response.headers();
        List<Map.Entry<String, String>> list = new ArrayList<>(headers.size());
        for (int i = 0; i < headers.size(); i++) {
            list.add(new AbstractMap.SimpleImmutableEntry<>(headers.name(i), headers.value(i)));
        }
        boolean wasCached = response.networkResponse() == null && response.cacheResponse() != null;
        return new UrlResponseInfo(response.request().url().toString(), response.code(), response.message(), list,
                response.protocol().toString(), wasCached);
    }

    public static NetworkException toNetworkException(IOException e) {
        if (e instanceof NetworkException) {
            return (NetworkException) e;
        }
        int code = NetworkException.ERROR_OTHER;
        if (e instanceof UnknownHostException) {
            code = NetworkException.ERROR_HOSTNAME_NOT_RESOLVED;
        } else if (e instanceof SocketTimeoutException) {
            code = NetworkException.ERROR_TIMED_OUT;
        } else if (e instanceof ConnectException) {
            code = NetworkException.ERROR_CONNECTION_REFUSED;
        } else if (e instanceof NoRouteToHostException) {
            code = NetworkException.ERROR_ADDRESS_UNREACHABLE;
        }
        return new NetworkException("Exception in CronetUrlRequest: " + e, e, code);
    }

    /** Called once per request when it ends: metrics, net log, and the request's listener. */
    public void requestFinished(String url, RequestTrace trace, int reason, UrlResponseInfo info,
                                NetworkException error, final RequestFinishedInfo.Listener listener) {
        long end = System.currentTimeMillis();
        if (info != null && trace.responseMs > 0) {
            // Each finished request with a response overwrites both figures with its own single
            // sample, unlike Cronet's network quality estimator, which combines many observations.
            // Throughput is bits per millisecond, so 4000 bytes read in 10 ms gives 4000 * 8 / 10
            // = 3200 kbps.
            mHttpRttMs = (int) (trace.responseMs - trace.startMs);
            long readMs = end - trace.responseMs;
            if (readMs > 0 && info.getReceivedByteCount() > 0) {
                mDownstreamThroughputKbps = (int) (info.getReceivedByteCount() * 8 / readMs);
            }
        }
        netLog("request " + url + " reason=" + reason + " code=" + (info == null ? -1 : info.getHttpStatusCode())
                + " ip=" + trace.ip + " ms=" + (end - trace.startMs) + (error == null ? "" : " error=" + error.getErrorCode()));
        if (listener != null) {
            final RequestFinishedInfo finished = new RequestFinishedInfo(url, new RequestFinishedInfo.Metrics(trace.ip), info);
            listener.getExecutor().execute(() -> listener.onRequestFinished(finished));
        }
    }

    static void log(int level, String message) {
        if (level < sLogLevel) {
            return;
        }
        OnLogListener printer = sLogPrinter;
        if (printer != null) {
            printer.onLog(message);
        }
        OnLogListener listener = sOnLogListener;
        if (listener != null) {
            listener.onLog(message);
        }
    }

    private void netLog(String event) {
        synchronized (mNetLogLock) {
            if (mNetLog != null) {
                try {
                    mNetLog.write(System.currentTimeMillis() + " " + event + "\n");
                    mNetLog.flush();
                } catch (IOException e) {
                    log(LOG_ERROR, "net log write failed: " + e);
                }
            }
        }
        if (mInterceptNetLog) {
            log(LOG_INFO, event);
        }
    }

    /** The fork: net-log events also go to the log printer and listener. */
    public void interceptNetLog(boolean isLogMode) {
        mInterceptNetLog = isLogMode;
    }

    @Override
    public void startNetLogToFile(String fileName, boolean logAll) {
        synchronized (mNetLogLock) {
            stopNetLog();
            try {
                // The file gets one plain-text line per finished request, not Chromium's JSON net
                // log, and logAll is ignored.
                mNetLog = new FileWriter(fileName, false);
            } catch (IOException e) {
                log(LOG_ERROR, "net log open failed: " + e);
            }
        }
    }

    @Override
    public void stopNetLog() {
        synchronized (mNetLogLock) {
            if (mNetLog != null) {
                try {
                    mNetLog.close();
                } catch (IOException ignored) {
                }
                mNetLog = null;
            }
        }
    }

    @Override
    public URLConnection openConnection(URL url) {
        return new CronetHttpURLConnection(url, this);
    }

    @Override
    public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new CronetUrlRequest.Builder(this, url, callback, executor);
    }

    @Override
    public int getHttpRttMs() {
        // With the estimator off this returns CONNECTION_METRIC_UNKNOWN, unlike Cronet, which
        // throws IllegalStateException.
        return mNetworkQualityEstimatorEnabled ? mHttpRttMs : CONNECTION_METRIC_UNKNOWN;
    }

    /** Not measured by the stand-in. */
    @Override
    public int getTransportRttMs() {
        return CONNECTION_METRIC_UNKNOWN;
    }

    @Override
    public int getDownstreamThroughputKbps() {
        // As with getHttpRttMs, a disabled estimator gives CONNECTION_METRIC_UNKNOWN here instead
        // of Cronet's IllegalStateException.
        return mNetworkQualityEstimatorEnabled ? mDownstreamThroughputKbps : CONNECTION_METRIC_UNKNOWN;
    }

    /** The port is not kept: OkHttp takes it from each URL. */
    @Override
    public void setHostCache(String host, List<InetAddress> ips, int port) {
        if (ips == null || ips.isEmpty()) {
            mHostCache.remove(host);
        } else {
            mHostCache.put(host, new ArrayList<>(ips));
        }
    }

    @Override
    public void cancelRequestByTag(String headerName, String tag) {
        List<Call> calls = new ArrayList<>(mClient.dispatcher().queuedCalls());
        calls.addAll(mClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().header(headerName))) {
                call.cancel();
            }
        }
    }

    @Override
    public void setMaxSocketsPerGroup(int num) {
        mClient.dispatcher().setMaxRequestsPerHost(num);
    }

    /** The stand-in opens no connection ahead; each request opens its own. */
    @Override
    public void preConnectStreams(int numStreams, String[] urls) {
        log(LOG_INFO, "preConnectStreams " + numStreams + " " + Arrays.toString(urls) + " (not done by the stand-in)");
    }
}
