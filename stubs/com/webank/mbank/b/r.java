package com.webank.mbank.b;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stands in for a WeHttp request (this obfuscated name): sent through OkHttp, a JSON body out and
 * a JSON answer read into the type asked for. The callback hears a(call) when it starts, then
 * a(call, result) or a(call, type, code, msg, e), then a(), all on the main thread.
 */
public class r {

    public interface a_2<T> {
        void a(r call);

        void a();

        void a(r call, b_2 errorType, int code, String msg, IOException e);

        void a(r call, T result);
    }

    /** NETWORK: no answer; HTTP: an answer other than 2xx; LOCAL: the request or answer could not be made or read. */
    public enum b_2 {
        NETWORK, HTTP, LOCAL
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final q client;
    private final String method;
    private final String url;
    private String body;
    private final Handler main = new Handler(Looper.getMainLooper());

    r(q client, String method, String url) {
        this.client = client;
        this.method = method;
        this.url = url;
    }

    public r bodyJson(Object value) {
        body = GSON.toJson(value);
        return this;
    }

    public <T> void execute(final Class<T> type, final a_2<T> callback) {
        callback.a(this);
        Request request;
        try {
            request = new Request.Builder()
                    .url(client.resolve(url))
                    .method(method, body == null ? null : RequestBody.create(JSON, body))
                    .build();
        } catch (IllegalArgumentException e) {
            fail(callback, b_2.LOCAL, -1, e.getMessage(), null);
            return;
        }
        client.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, b_2.NETWORK, -1, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, b_2.HTTP, response.code(), response.message(), null);
                        return;
                    }
                    final T result = GSON.fromJson(response.body().string(), type);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(r.this, result);
                            callback.a();
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    fail(callback, b_2.LOCAL, response.code(), e.getMessage(), e instanceof IOException ? (IOException) e : null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void fail(final a_2<T> callback, final b_2 type, final int code, final String msg, final IOException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.a(r.this, type, code, msg, e);
                callback.a();
            }
        });
    }
}
