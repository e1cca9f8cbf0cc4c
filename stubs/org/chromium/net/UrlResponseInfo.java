/*
 * Stand-in for Cronet's UrlResponseInfo (the fork's Cronet is not in the tree or on a registry):
 * the status and headers of one response. Header lookups ignore case, as in Cronet.
 */
package org.chromium.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A concrete class holding values fixed by the constructor, unlike Cronet's abstract
 * UrlResponseInfo; its public setReceivedByteCount, which Cronet's public class does not have,
 * lets the request raise the byte count as each read completes.
 */
public class UrlResponseInfo {
    private final String mUrl;
    private final int mHttpStatusCode;
    private final String mHttpStatusText;
    private final List<Map.Entry<String, String>> mHeaders;
    private final String mNegotiatedProtocol;
    private final boolean mWasCached;
    private volatile long mReceivedByteCount;

    public UrlResponseInfo(String url, int httpStatusCode, String httpStatusText, List<Map.Entry<String, String>> headers,
                           String negotiatedProtocol, boolean wasCached) {
        mUrl = url;
        mHttpStatusCode = httpStatusCode;
        mHttpStatusText = httpStatusText;
        mHeaders = Collections.unmodifiableList(headers);
        mNegotiatedProtocol = negotiatedProtocol;
        mWasCached = wasCached;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public String getHttpStatusText() {
        return mHttpStatusText;
    }

    public List<Map.Entry<String, String>> getAllHeadersAsList() {
        return mHeaders;
    }

    public Map<String, List<String>> getAllHeaders() {
        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, String> entry : mHeaders) {
            List<String> values = map.get(entry.getKey());
            if (values == null) {
                values = new ArrayList<>();
                map.put(entry.getKey(), values);
            }
            values.add(entry.getValue());
        }
        return Collections.unmodifiableMap(map);
    }

    public String getNegotiatedProtocol() {
        return mNegotiatedProtocol;
    }

    public boolean wasCached() {
        return mWasCached;
    }

    public long getReceivedByteCount() {
        return mReceivedByteCount;
    }

    public void setReceivedByteCount(long count) {
        mReceivedByteCount = count;
    }
}
