/*
 * Stand-in for the HttpDNS (GSLB) SDK's HttpDnsService (a vendor SDK whose server and code are not
 * in the tree or on a registry). It hands the lookups on to InetAddress and keeps the answers for
 * five minutes. External IP data set by the app (host -> label -> IPs) answers for its hosts while
 * it is enabled; with a net type set only that label's list is used. There is no built-in IP list,
 * so loadAssetsIp only keeps the name.
 */
package com.yy.gslb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    public enum NetType {
        WIFI, MOBILE
    }

    private static final long TTL_MS = 5 * 60 * 1000L;
    private static final HttpDnsService INSTANCE = new HttpDnsService();

    private final Map<String, DnsResult> mCache = new ConcurrentHashMap<>();
    private final Map<String, Long> mCacheTime = new ConcurrentHashMap<>();
    private volatile boolean mExternalIpEnable;
    private volatile Map<String, Map<String, List<String>>> mExternalIpData = Collections.emptyMap();
    private volatile int mExternalIpOpenServer;
    private volatile int mExternalIpScene;
    private volatile NetType mExternalIpNetType;
    private volatile String mAssetsIpName;

    public static HttpDnsService getInstance() {
        return INSTANCE;
    }

    private DnsResult external(String host) {
        if (!mExternalIpEnable) {
            return null;
        }
        Map<String, List<String>> byLabel = mExternalIpData.get(host);
        if (byLabel == null) {
            return null;
        }
        List<String> ips = new ArrayList<>();
        NetType netType = mExternalIpNetType;
        for (Map.Entry<String, List<String>> entry : byLabel.entrySet()) {
            if (netType == null || netType.name().equalsIgnoreCase(entry.getKey())) {
                ips.addAll(entry.getValue());
            }
        }
        return ips.isEmpty() ? null : new DnsResult(ips);
    }

    /** The kept answer, or an empty one; never a lookup. */
    public DnsResult getCachedDnsResult(String host) {
        DnsResult result = external(host);
        if (result != null) {
            return result;
        }
        Long time = mCacheTime.get(host);
        if (time != null && System.currentTimeMillis() - time < TTL_MS) {
            return mCache.get(host);
        }
        return new DnsResult(Collections.<String>emptyList());
    }

    /** Looks the host up (blocking); a failed lookup gives an empty answer. */
    public DnsResult getDnsResult(String host) {
        DnsResult result = external(host);
        if (result != null) {
            return result;
        }
        try {
            result = DnsResult.of(InetAddress.getAllByName(host));
        } catch (UnknownHostException e) {
            return new DnsResult(Collections.<String>emptyList());
        }
        mCache.put(host, result);
        mCacheTime.put(host, System.currentTimeMillis());
        return result;
    }

    public void setExternalIpEnable(boolean enable) {
        mExternalIpEnable = enable;
    }

    public void setExternalIpData(Map<String, Map<String, List<String>>> data) {
        mExternalIpData = data == null ? Collections.<String, Map<String, List<String>>>emptyMap() : data;
    }

    /** openServer is kept; the stand-in has no server to open. */
    public void setExternalIpData(Map<String, Map<String, List<String>>> data, int openServer) {
        setExternalIpData(data);
        mExternalIpOpenServer = openServer;
    }

    public void setExternalIpScene(int scene) {
        mExternalIpScene = scene;
    }

    public void setExternalIpNetType(NetType netType) {
        mExternalIpNetType = netType;
    }

    public void loadAssetsIp(String name) {
        mAssetsIpName = name;
    }
}
