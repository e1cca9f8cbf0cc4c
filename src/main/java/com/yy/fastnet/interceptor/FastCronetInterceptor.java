package com.yy.fastnet.interceptor;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.UrlRequest;

import tv.athena.klog.logger.KLog;

public final class FastCronetInterceptor implements Interceptor {
    private static final String TAG = "FastNet-FastCronetInterceptor";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Only a request that carries an Upgrade header can count as websocket; without that header
     * this returns false.
     */
    private final boolean isWebSocketRequest(Request request) {
        String upgrade = request.header("Upgrade");
        return upgrade != null && Intrinsics.areEqual((Object) upgrade, (Object) "websocket");
    }

    /**
     * Blocks the calling thread until the callback's waitForDone returns, so the request must be
     * started before waiting on it.
     */
    private final Response proceedWithCronet(ExperimentalCronetEngine engine, Request request, Call call) throws IOException {
        CronetUrlRequestCallback cronetUrlRequestCallback = new CronetUrlRequestCallback(request, call);
        CronetNetworkingModule.Companion.buildRequest(engine, request, (UrlRequest.Callback) cronetUrlRequestCallback).start();
        Response waitForDone = cronetUrlRequestCallback.waitForDone();
        Intrinsics.checkExpressionValueIsNotNull((Object) waitForDone, "callback.waitForDone()");
        return waitForDone;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        // With no engine the request is passed on unchanged, and nothing is logged for it.
        if (CronetNetworkingModule.Companion.getCronetEngine() == null) {
            return chain.proceed(chain.request());
        }
        KLog.logInfo(TAG, "intercept url " + chain.request().url());
        Request request = chain.call().request();
        boolean isWebSocketRequest = isWebSocketRequest(request);
        if (isWebSocketRequest) {
            KLog.logInfo(TAG, "url " + request.url() + " is websocket, would not proceedWithCronet");
        }
        // Read again into a local so the Cronet path always gets a non-null engine; websocket
        // requests also take the fallback path.
        ExperimentalCronetEngine cronetEngine = CronetNetworkingModule.Companion.getCronetEngine();
        if (cronetEngine == null || isWebSocketRequest) {
            return chain.proceed(chain.request());
        }
        return proceedWithCronet(cronetEngine, chain.request(), chain.call());
    }
}
