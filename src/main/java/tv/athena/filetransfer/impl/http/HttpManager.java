package tv.athena.filetransfer.impl.http;

import b.f.b.k;

import java.util.concurrent.TimeUnit;

import okhttp3.w;

public final class HttpManager {
    /**
     * All timeouts are in milliseconds: 10 s connect, 60 s read, 10 s write.
     */
    private static long connTimeout = 10000;
    public static final HttpManager INSTANCE = new HttpManager();
    private static w mOkHttpClient;
    private static long readTimeout = 60000;
    private static long wirteTimeout = 10000;

    private HttpManager() {
    }

    /**
     * Also stores the built client in the shared static field.
     */
    private final w initOkHttp() {
        w.a_2 builder = new w.a_2();
        builder.a(true);
        builder.b(true);
        builder.a(connTimeout, TimeUnit.MILLISECONDS);
        builder.b(readTimeout, TimeUnit.MILLISECONDS);
        builder.c(wirteTimeout, TimeUnit.MILLISECONDS);
        // The retry interceptor is created but not registered with the builder.
        new RetryIntercepter(3);
        mOkHttpClient = builder.a();
        w client = mOkHttpClient;
        if (client == null) {
            k.a();
        }
        return client;
    }

    /**
     * Builds the shared client on first use. Later calls return that same client until a setter
     * replaces it.
     */
    public final w getInstance() {
        if (mOkHttpClient == null) {
            synchronized (w.class) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = HttpManager.INSTANCE.initOkHttp();
                }
            }
        }
        return mOkHttpClient;
    }

    public final w getMOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Passing the client already held changes nothing. Otherwise getInstance returns the new
     * client from then on.
     */
    public final void setHttpClient(w httpClient) {
        k.b(httpClient, "httpClient");
        if (k.a(httpClient, mOkHttpClient)) {
            return;
        }
        mOkHttpClient = httpClient;
    }

    public final void setMOkHttpClient(w mOkHttpClient) {
        HttpManager.mOkHttpClient = mOkHttpClient;
    }
}
