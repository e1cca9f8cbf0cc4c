/*
 * Holds shared host names and URL templates for the statistics endpoints; CONFIG_HOST and CDN_HOST
 * are volatile and non-final, so a reassignment is visible to other threads.
 */
package com.yy.hiidostatis.inner;

public class TConst {

    public static final String[] TEST_IP = new String[]{
    };

    public static final String TEST_URL = "http://datatest.stats.example/c.gif";

    public static volatile String CONFIG_HOST = "config.stats.example";

    public static volatile String CDN_HOST = "cdn.stats.example";

    /**
     * Where the pipeline posts its batches, by host (HiidoSDK.setHiidoHost changes the host).
     */
    public static final String REPORT_URL = "http://%s/c.gif";

    public static final String REPORT_HOST = "data.stats.example";

    public static final String THUNDER_PIPELINE_HOST = "pipeline.stats.example";
}
