/*
 * Stand-in for Cronet's CronetEngine (the app carries a fork of Cronet whose library and API are
 * not in the tree or on a registry): the stock members the code calls plus the fork's own
 * (setHostCache, cancelRequestByTag, setMaxSocketsPerGroup, preConnectStreams). The working engine
 * is org.chromium.net.impl.CronetUrlRequestContext, which hands on to OkHttp.
 */
package org.chromium.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public abstract class CronetEngine {
    /** Value of the network-quality getters when nothing is known. */
    public static final int CONNECTION_METRIC_UNKNOWN = -1;

    public abstract static class Builder {
        public static final int HTTP_CACHE_DISABLED = 0;
        public static final int HTTP_CACHE_IN_MEMORY = 1;
        public static final int HTTP_CACHE_DISK_NO_HTTP = 2;
        public static final int HTTP_CACHE_DISK = 3;
    }

    public abstract URLConnection openConnection(URL url) throws IOException;

    public abstract void startNetLogToFile(String fileName, boolean logAll);

    public abstract void stopNetLog();

    public abstract int getHttpRttMs();

    public abstract int getTransportRttMs();

    public abstract int getDownstreamThroughputKbps();

    /** The fork: addresses for a host, used ahead of any lookup. */
    public abstract void setHostCache(String host, List<InetAddress> ips, int port);

    /** The fork: cancels the requests whose header {@code headerName} is {@code tag}. */
    public abstract void cancelRequestByTag(String headerName, String tag);

    public abstract void setMaxSocketsPerGroup(int num);

    public abstract void preConnectStreams(int numStreams, String[] urls);
}
