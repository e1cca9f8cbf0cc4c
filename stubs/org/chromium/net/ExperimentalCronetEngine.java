/*
 * Stand-in for Cronet's ExperimentalCronetEngine and its Builder (the fork's Cronet is not in the
 * tree or on a registry). The Builder keeps the settings; build() makes the OkHttp-backed
 * org.chromium.net.impl.CronetUrlRequestContext. QUIC hints and experimental options are kept but
 * OkHttp speaks no QUIC.
 */
package org.chromium.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.chromium.net.impl.CronetUrlRequestContext;

public abstract class ExperimentalCronetEngine extends CronetEngine {

    public abstract ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor);

    public static class Builder extends CronetEngine.Builder {
        public final Context context;
        public boolean http2Enabled = true;
        public boolean quicEnabled;
        public boolean gslbEnabled;
        public boolean networkQualityEstimatorEnabled;
        public String storagePath;
        public int httpCacheMode = HTTP_CACHE_DISABLED;
        public long httpCacheMaxSize;
        public String experimentalOptions;
        public ICronetHostResolverDelegate hostResolver;
        public final List<String> permittedHosts = new ArrayList<>();
        public final List<String> quicHints = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableHttp2(boolean value) {
            http2Enabled = value;
            return this;
        }

        public Builder enableQuic(boolean value) {
            quicEnabled = value;
            return this;
        }

        /** The fork: whether the engine takes addresses from HttpDNS. */
        public Builder enableGslb(boolean value) {
            gslbEnabled = value;
            return this;
        }

        public Builder enableNetworkQualityEstimator(boolean value) {
            networkQualityEstimatorEnabled = value;
            return this;
        }

        /** The fork: hosts (such as a bare IP) the engine may reach. */
        public Builder addPermittedHosts(List<String> hosts) {
            permittedHosts.addAll(hosts);
            return this;
        }

        public Builder setStoragePath(String value) {
            storagePath = value;
            return this;
        }

        public Builder enableHttpCache(int cacheMode, long maxSize) {
            httpCacheMode = cacheMode;
            httpCacheMaxSize = maxSize;
            return this;
        }

        public Builder addQuicHint(String host, int port, int alternatePort) {
            quicHints.add(host + ":" + port + ":" + alternatePort);
            return this;
        }

        public Builder setExperimentalOptions(String options) {
            experimentalOptions = options;
            return this;
        }

        /** The fork: a resolver asked for each host before the system's DNS. */
        public Builder setHostResolver(ICronetHostResolverDelegate resolver) {
            hostResolver = resolver;
            return this;
        }

        public ExperimentalCronetEngine build() {
            return new CronetUrlRequestContext(this);
        }
    }
}
