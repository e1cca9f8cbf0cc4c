package com.yy.hiidostatis.api;

import android.content.Context;

/**
 * How the app starts the statistics SDK: its options, then init, which starts HiidoSDK when the
 * options leave it enabled.
 */
public class StatisSdk {
    private static final StatisSdk INSTANCE = new StatisSdk();

    public static class Options {
        public boolean enabled = true;
    }

    private volatile Options options = new Options();

    public static StatisSdk getInstance() {
        return INSTANCE;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void init(Context context, String appId, String appKey, String from, UidProvider uidProvider) {
        if (options.enabled) {
            HiidoSDK.instance().init(context, appId, appKey, from, uidProvider);
        }
    }
}
