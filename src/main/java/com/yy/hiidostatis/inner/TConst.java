package com.yy.hiidostatis.inner;

public class TConst {

    /**
     * Empty, so anything iterating it gets no addresses.
     */
    public static final String[] TEST_IP = new String[]{
    };

    public static final String TEST_URL = "http://datatest.stats.example/c.gif";

    /**
     * Volatile so a host changed on one thread is seen by others.
     */
    public static volatile String CONFIG_HOST = "config.stats.example";

    public static volatile String CDN_HOST = "cdn.stats.example";
}
