package com.webank.mbank.b;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Stands in for WeHttp's log interceptor (this obfuscated name), an OkHttp interceptor: at level
 * BODY it hands the request line and body and the response line and body to its logger; at NONE
 * it logs nothing.
 */
public class o implements Interceptor {

    public enum d_2 {
        NONE, BODY
    }

    /** Takes one log line. */
    public interface e_2 {
        void a(String line);
    }

    private final d_2 level;
    private final e_2 logger;

    o(d_2 level, e_2 logger) {
        this.level = level;
        this.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == d_2.NONE || logger == null) {
            return chain.proceed(request);
        }
        logger.a("--> " + request.method() + " " + request.url());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.a(buffer.readUtf8());
        }
        Response response = chain.proceed(request);
        logger.a("<-- " + response.code() + " " + response.message() + " " + response.request().url());
        logger.a(response.peekBody(1024 * 1024).string());
        return response;
    }

    /**
     * The builder. The three flags its caller sets are options of the original's output format;
     * this stand-in has one format and keeps none of them.
     */
    public static class a_2 {
        private d_2 level = d_2.NONE;
        private e_2 logger;

        public a_2 a(d_2 level) {
            this.level = level;
            return this;
        }

        public a_2 a(e_2 logger) {
            this.logger = logger;
            return this;
        }

        public a_2 a(boolean flag) {
            return this;
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public a_2 c(boolean flag) {
            return this;
        }

        o build() {
            return new o(level, logger);
        }
    }
}
