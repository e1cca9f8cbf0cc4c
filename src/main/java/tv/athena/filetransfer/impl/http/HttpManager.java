/*
 * Holds one process-wide OkHttp client that follows redirects and uses a 10 s connect, 60 s read
 * and 10 s write timeout. getInstance builds it lazily on first use, with double-checked locking.
 * setHttpClient and setMOkHttpClient replace it for every later getInstance caller.
 */
package tv.athena.filetransfer.impl.http;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpManager {
    /**
     * Timeouts are in milliseconds and are read only when the client is built.
     */
    private static long connTimeout = 10000;
    public static final HttpManager INSTANCE = new HttpManager();
    private static OkHttpClient mOkHttpClient;
    private static long readTimeout = 60000;
    private static long wirteTimeout = 10000;

    private HttpManager() {
    }

    /**
     * Stores the built client in the shared field as well as returning it.
     */
    private final OkHttpClient initOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.followSslRedirects(true);
        builder.followRedirects(true);
        builder.connectTimeout(connTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(wirteTimeout, TimeUnit.MILLISECONDS);
        // The retry interceptor is created but not registered with the builder.
        new RetryIntercepter(3);
        mOkHttpClient = builder.build();
        OkHttpClient client = mOkHttpClient;
        if (client == null) {
            Intrinsics.throwNpe();
        }
        return client;
    }

    public final OkHttpClient getInstance() {
        if (mOkHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = HttpManager.INSTANCE.initOkHttp();
                }
            }
        }
        return mOkHttpClient;
    }

    public final OkHttpClient getMOkHttpClient() {
        return mOkHttpClient;
    }

    public final void setHttpClient(OkHttpClient httpClient) {
        Intrinsics.checkParameterIsNotNull(httpClient, "httpClient");
        // Passing the current client changes nothing.
        if (Intrinsics.areEqual(httpClient, mOkHttpClient)) {
            return;
        }
        mOkHttpClient = httpClient;
    }

    /**
     * Unlike setHttpClient, this accepts null, after which the next getInstance builds a fresh
     * default client.
     */
    public final void setMOkHttpClient(OkHttpClient mOkHttpClient) {
        HttpManager.mOkHttpClient = mOkHttpClient;
    }
}
