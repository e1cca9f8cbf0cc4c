package com.yy.sec.yyprivacysdk;

/**
 * Settings of the privacy SDK: isDebug logs each guarded call; with cacheSwitch on, ApiGuard
 * answers from the local cache while a cached value is younger than
 * PrvControlManager.EXPIRATION_TIME.
 */
public class PrivacyControlConfig {
    public boolean isDebug;
    public boolean cacheSwitch;

    private PrivacyControlConfig(Builder builder) {
        this.isDebug = builder.isDebug;
        this.cacheSwitch = builder.cacheSwitch;
    }

    public static class Builder {
        private boolean isDebug;
        private boolean cacheSwitch;

        public Builder setDebugModel(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setCacheSwitch(boolean cacheSwitch) {
            this.cacheSwitch = cacheSwitch;
            return this;
        }

        public PrivacyControlConfig build() {
            return new PrivacyControlConfig(this);
        }
    }
}
