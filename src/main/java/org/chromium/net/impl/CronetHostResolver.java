/*
 * Bridges a native host resolver to a Java lookup delegate. The constructor creates the native
 * resolver and keeps its pointer. Native code then calls nativeLookup, which asks the delegate for
 * addresses and returns them at once as JSON. It also passes the delegate a callback that reports
 * later results or errors back to native with that same pointer. setHostCache pushes known
 * addresses to native through the same success entry point. Addresses travel as JSON of the form
 * {"results":[{"ip":...,"port":...}]}.
 */
package org.chromium.net.impl;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.chromium.base.annotations.CalledByNative;
import org.chromium.net.HostResolveCompletionCallback;
import org.chromium.net.ICronetHostResolverDelegate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义 HostResolver
 */
public class CronetHostResolver {
    private static final String TAG = "CronetHostResolver";

    /**
     * The handle returned by createCronetHostResolver, passed back on every call into native code.
     */
    private long mNativePtr = 0;

    /**
     * Stays null until setResolverDelegate is called; until then the lookup call in nativeLookup
     * throws, and the catch there turns that into an empty result.
     */
    private VersionSafeCallbacks.CronetHostResolverDelegate mResolverDelegate = null;

    /**
     * Holds the request id that the asynchronous callback reports; nativeLookup creates it with id
     * 0.
     */
    public final class ResolveRequest {
        public long mNativeReqId = 0;

        ResolveRequest(long NativeReqId) {
            mNativeReqId = NativeReqId;
        }

    }

    public CronetHostResolver(boolean resolveSync) {
        Log.i(TAG, "CronetHostResolver ctor begin");
        mNativePtr = CronetHostResolverJni.get().createCronetHostResolver(this, resolveSync);
        Log.i(TAG, "CronetHostResolver ctor end ...");
    }

    @CalledByNative
    private String nativeLookup(String host) {
        Log.i(TAG, ".nativeLookup host=" + host);
        ResolveRequest requestRef = new ResolveRequest(0);
        List<InetAddress> listAddress = null;
        try {
            // The callback keeps requestRef as its context and also captures it, so onSucces and
            // onError report the id held there; successful results are always tagged with port
            // 443.
            listAddress = mResolverDelegate.lookup(host, 0, 0, new HostResolveCompletionCallback(requestRef) {
                @Override
                public void onSucces(List<InetAddress> inAddrList) {
                    CronetHostResolverJni.get().onLookupSuccess(mNativePtr, requestRef.mNativeReqId, host,
                        IPAddessArrayToString(inAddrList, 443));
                }
                @Override
                public void onError(int errcode) {
                    CronetHostResolverJni.get().onLookupError(mNativePtr, requestRef.mNativeReqId, errcode);
                }
            });
        } catch (Throwable tx) {
            Log.e(TAG, ".nativeLookup exception: " + tx.toString());
            listAddress = null;
        }

        return IPAddessArrayToString(listAddress, 443);
    }

    interface Natives {
        long createCronetHostResolver(CronetHostResolver impl, boolean resolveSync);
        // callback 回调 - resolver 成功
        void onLookupSuccess(long NativeResolverId, long NativeReqId,
                            String invalidHostStrList, String hostResolveResultStrList);
        // callback 回调 - resolver 失败
        void onLookupError(long NativeResolverId, long NativeReqId,
                           int errcode);
    }

    /**
     * Returns the empty string for null or empty input, and null if the array cannot be stored.
     * Otherwise it adds one entry per address, all with the given port, and skips any address
     * whose entry fails.
     */
    public static String IPAddessArrayToString(List<InetAddress> listAddress, int port) {
        Log.i(TAG, ".IPAddessArrayToString listAddress: " + listAddress + ", " + port);
        if(listAddress == null || listAddress.size() == 0)
            return "";

        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        for(InetAddress iaddress : listAddress) {
            try {
                JSONObject ipa = new JSONObject();
                ipa.put("ip", iaddress.getHostAddress());
                ipa.put("port", port);
                jsonArray.put(ipa);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        try {
            json.put("results", jsonArray);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        Log.i(TAG, ".IPAddessArrayToString json: " + json.toString());

        return json.toString();
    }

    /**
     * Unlike the list form, null or empty input gives {"results":[]} rather than the empty string,
     * and each address keeps its own port from the map.
     */
    public static String IPAddessArrayToString(Map<InetAddress, Integer> aps) {
        Log.i(TAG, ".IPAddessArrayToString aps: " + aps);

        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        if(aps != null) {
            for(Map.Entry<InetAddress, Integer> entry : aps.entrySet()) {
                try {
                    JSONObject ipa = new JSONObject();
                    ipa.put("ip", entry.getKey().getHostAddress());
                    ipa.put("port", entry.getValue());
                    jsonArray.put(ipa);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        try {
            json.put("results", jsonArray);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        Log.i(TAG, ".IPAddessArrayToString json: " + json.toString());

        return json.toString();
    }

    public long getNativePtr() {
        return mNativePtr;
    }

    public void setHostCache(String host, List<InetAddress> ips, int port) {
        Log.i(TAG, ".setHostCache host: " + host + " ips: " + ips + " port: " + port);
        // Reuses the success entry point with request id 0; a null or empty list sends the empty
        // string as the result.
        CronetHostResolverJni.get().onLookupSuccess(mNativePtr, 0, host, IPAddessArrayToString(ips, port));
    }

    public void setHostCache(String host, Map<InetAddress, Integer> aps) {
        Log.i(TAG, ".setHostCache host: " + host + " aps: " + aps);
        CronetHostResolverJni.get().onLookupSuccess(mNativePtr, 0, host, IPAddessArrayToString(aps));
    }

    public void setResolverDelegate(ICronetHostResolverDelegate resolverDelgate) {
        // 传入 null 时取消代理
        mResolverDelegate = resolverDelgate == null ? null : new VersionSafeCallbacks.CronetHostResolverDelegate(resolverDelgate);
    }
}
