package com.webank.mbank.b;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stands in for WeBank's WeHttp client (this obfuscated name): it hands every request on to
 * OkHttp. a() gives its settings (timeouts, log interceptor, base URL); f() builds the OkHttp
 * client from them; get/post make a request, a path relative to the base URL.
 */
public class q {

    private final Config config = new Config();

    public Config a() {
        return config;
    }

    public r get(String url) {
        return new r(this, "GET", url);
    }

    public r post(String url) {
        return new r(this, "POST", url);
    }

    OkHttpClient client() {
        if (config.client == null) {
            config.f();
        }
        return config.client;
    }

    String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || config.baseUrl == null) {
            return url;
        }
        return config.baseUrl + url;
    }

    public static class Config {
        private long connectSeconds = 10, readSeconds = 10, writeSeconds = 10;
        private o.a_2 log;
        private String baseUrl;
        private OkHttpClient client;

        /** Connect, read and write timeouts, in seconds. */
        public Config a(long connect, long read, long write) {
            connectSeconds = connect;
            readSeconds = read;
            writeSeconds = write;
            return this;
        }

        public Config a(o.a_2 logInterceptor) {
            log = logInterceptor;
            return this;
        }

        public Config a(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /** Builds the client from the settings given so far. */
        public Config f() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                    .readTimeout(readSeconds, TimeUnit.SECONDS)
                    .writeTimeout(writeSeconds, TimeUnit.SECONDS);
            if (log != null) {
                builder.addInterceptor(log.build());
            }
            client = builder.build();
            return this;
        }
    }
}
