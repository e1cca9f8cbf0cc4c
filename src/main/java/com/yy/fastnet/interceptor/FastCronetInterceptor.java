package com.yy.fastnet.interceptor;

import b.f.b.g;
import b.f.b.i;

import c.ab;
import c.e_2;
import c.v;
import c.z;

import java.io.IOException;

import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.UrlRequest;

import tv.athena.klog.logger.KLog;

public final class FastCronetInterceptor implements v {
    private static final String TAG = "FastNet-FastCronetInterceptor";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }
    }

    /**
     * Only a request that carries an Upgrade header can count as websocket; without that header
     * this returns false.
     */
    private final boolean isWebSocketRequest(z request) {
        String upgrade = request.a("Upgrade");
        return upgrade != null && i.a((Object) upgrade, (Object) "websocket");
    }

    /**
     * Blocks the calling thread until the callback's waitForDone returns, so the request must be
     * started before waiting on it.
     */
    private final ab proceedWithCronet(ExperimentalCronetEngine engine, z request, e_2 call) throws IOException {
        CronetUrlRequestCallback cronetUrlRequestCallback = new CronetUrlRequestCallback(request, call);
        CronetNetworkingModule.Companion.buildRequest(engine, request, (UrlRequest.Callback) cronetUrlRequestCallback).start();
        ab waitForDone = cronetUrlRequestCallback.waitForDone();
        i.a((Object) waitForDone, "callback.waitForDone()");
        return waitForDone;
    }

    @Override
    public ab intercept(v.a_2 chain) throws IOException {
        i.b(chain, "chain");
        // With no engine the request is passed on unchanged, and nothing is logged for it.
        if (CronetNetworkingModule.Companion.getCronetEngine() == null) {
            return chain.a(chain.a());
        }
        KLog.logInfo(TAG, "intercept url " + chain.a().e());
        z request = chain.b().a();
        boolean isWebSocketRequest = isWebSocketRequest(request);
        if (isWebSocketRequest) {
            KLog.logInfo(TAG, "url " + request.e() + " is websocket, would not proceedWithCronet");
        }
        // Read again into a local so the Cronet path always gets a non-null engine; websocket
        // requests also take the fallback path.
        ExperimentalCronetEngine cronetEngine = CronetNetworkingModule.Companion.getCronetEngine();
        if (cronetEngine == null || isWebSocketRequest) {
            return chain.a(chain.a());
        }
        return proceedWithCronet(cronetEngine, chain.a(), chain.b());
    }
}
