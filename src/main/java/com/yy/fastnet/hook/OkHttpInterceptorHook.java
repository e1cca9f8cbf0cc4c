package com.yy.fastnet.hook;

import com.yy.fastnet.FastNet;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class OkHttpInterceptorHook implements Interceptor {
    /**
     * Created once per hook instance; every intercept call is handed to this same object obtained
     * from FastNet.
     */
    private final Interceptor fastNetInterceptor = (Interceptor) FastNet.INSTANCE.newCronetInterceptor();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        return this.fastNetInterceptor.intercept(chain);
    }
}
