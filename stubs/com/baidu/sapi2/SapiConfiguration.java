/*
 * Stand-in for Baidu's pass SDK configuration: the product line and display options, kept as
 * given.
 */
package com.baidu.sapi2;

import android.content.Context;

public class SapiConfiguration {
    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appSignKey;
    public final boolean debug;
    public final boolean customActionBar;

    private SapiConfiguration(Builder b) {
        context = b.context;
        tpl = b.tpl;
        appId = b.appId;
        appSignKey = b.appSignKey;
        debug = b.debug;
        customActionBar = b.customActionBar;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appSignKey;
        private boolean debug;
        private boolean customActionBar;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appSignKey = appSignKey;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder customActionBar(boolean customActionBar) {
            this.customActionBar = customActionBar;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
