package com.yy.fastnet.netstack;

import b.f.a.a_2;
import b.f.b.j;

import com.yy.gslbsdk.HttpDnsService;

/**
 * Supplies EnvVar's httpDnsService value by returning HttpDnsService.getInstance().
 */
final class EnvVar$httpDnsService$2 extends j<HttpDnsService> implements a_2<HttpDnsService> {
    public static final EnvVar$httpDnsService$2 INSTANCE = new EnvVar$httpDnsService$2();

    EnvVar$httpDnsService$2() {
        super(0);
    }

    @Override
    public final HttpDnsService invoke() {
        return HttpDnsService.getInstance();
    }
}
