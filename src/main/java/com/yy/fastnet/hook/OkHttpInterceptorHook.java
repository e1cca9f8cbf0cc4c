package com.yy.fastnet.hook;

import b.f.b.i;

import c.ab;
import c.v;

import com.yy.fastnet.FastNet;

import java.io.IOException;

public final class OkHttpInterceptorHook implements v {
    /**
     * Created once per hook instance; every intercept call is handed to this same object obtained
     * from FastNet.
     */
    private final v fastNetInterceptor = (v) FastNet.INSTANCE.newCronetInterceptor();

    @Override
    public ab intercept(v.a_2 chain) throws IOException {
        i.b(chain, "chain");
        return this.fastNetInterceptor.intercept(chain);
    }
}
