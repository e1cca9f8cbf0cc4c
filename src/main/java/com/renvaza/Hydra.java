/*
 * Static entry point to a native messaging client reached through HydraJNIProxy; loadLib loads the
 * library named hydra and only logs if that fails. One of the init variants sets up the client:
 * init and initWithTest register the shared delegate and listener holders on their first call,
 * while initSvc and initSvcWithTest also start a connectivity receiver that deInit removes. Login
 * and token refresh reject an empty token locally before any native call. Listener, subscription
 * and RPC calls are instance methods reached through the single object returned by hydra().
 */
package com.renvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.renvaza._internal.GSLBProxy;
import com.renvaza._internal.HydraDelegateHolders;
import com.renvaza._internal.HydraJNIProxy;
import com.renvaza._internal.HydraListenerHolders;
import com.renvaza._internal.LoadLibraryUtils;

import java.io.Serializable;
import java.util.List;

public class Hydra {
    private static final String TAG = "Hydra";
    public static String lbsServerIP; //用户配置的lbs IP

    /**
     * Status codes for network type; getNetType only ever produces STATE_UNKNOWN,
     * STATE_DISCONNECT, STATE_WIFI or STATE_MOBILE, and nothing here sets the 2G to 5G values.
     */
    public static class NetState {
        public static final int STATE_UNKNOWN = 0;
        public static final int STATE_DISCONNECT = 1;
        public static final int STATE_WIFI = 2;
        public static final int STATE_MOBILE = 3;
        public static final int STATE_2G = 4;
        public static final int STATE_3G = 5;
        public static final int STATE_4G = 6;
        public static final int STATE_5G = 7;

        public int status = STATE_UNKNOWN;

        public NetState() {

        }

        public NetState(int status) {
            this.status = status;
        }
    }

    public interface Logger {
        void log(int level, String msg);
    }

    /**
     * Callbacks are kept in the single HydraDelegateHolders instance, and that same instance is
     * what init hands to HydraJNIProxy.
     */
    public interface Delegate {
        void onKickoff(int seq, String context);
        void onTokenEvent(long seq, int err, String context);
        void onStateChanged(State oldState, State newState);
        void onConnectionChanged(ConnectionState state);
    }

    public interface Completion {
        void onSuccess();
        void onFailed(Code err);
    }

    public interface RPCCompletion {
        void onSuccess(long identifier, ServiceId serviceId, Message resp);
        void onFailed(long identifier, ServiceId serviceId, Code err, Message resp);
    }

    public interface Listener {
        void onRecv(ServiceId serviceId, Message msg);
        void onRecv(ServiceId serviceId, String group, Message msg);
        void onRecv(ServiceId serviceId, DigitGroup group, Message msg);
    }

    public enum ConnectionState {
        Disconnected,
        Connecting,
        Connected,
    }

    public enum State {
        Unavailable,
        Connecting,
        Anonymous,
        LoggingIn,
        LogedIn,
    }

    /**
     * Adds to the shared holder rather than passing the delegate to native code directly.
     */
    public static void addDelegate(Delegate delegate) {
        HydraDelegateHolders.getInstance().addDelegate(delegate);
    }

    /**
     * GSLBProxy is set up with empty ids here, unlike initSvc, which passes the values from
     * SvcInitExtendParam.
     */
    public static int init(Context context, long appId, String appKey) {
        GSLBProxy.init(context, "", "");
        // The delegate holder is registered before jniInit so callbacks raised during init can
        // reach it; the listener holder is registered after.
        if (firstInit) {
            HydraJNIProxy.jniAddDelegate(HydraDelegateHolders.getInstance());
        }
        int error = HydraJNIProxy.jniInit(appId, appKey);
        if (firstInit) {
            HydraJNIProxy.addHydraListener(HydraListenerHolders.getInstance());
        }
        // Cleared whatever error jniInit returned, so a retry after a failed first call (say it
        // returns nonzero) skips both registrations.
        firstInit = false;
        return error;
    }

    /**
     * Same first-call registration as init and shares the firstInit flag with it, but GSLBProxy is
     * not set up and context is not used.
     */
    public static int initWithTest(Context context, long appId, String appKey, String lbsHost, short lbsPort, String apHost, short apPort, int gslbAppId, String bdCUid, short useIPv6Preference, int clientType) {
        if (firstInit) {
            HydraJNIProxy.jniAddDelegate(HydraDelegateHolders.getInstance());
        }
        int error = HydraJNIProxy.jniInitWithTest(appId, appKey, lbsHost, lbsPort, apHost, apPort, gslbAppId, bdCUid, useIPv6Preference, clientType);
        if (firstInit) {
            HydraJNIProxy.addHydraListener(HydraListenerHolders.getInstance());
        }
        firstInit = false;
        return error;
    }

    /**
     * svcInitExtendParam is dereferenced at once, so it must not be null; this path never touches
     * firstInit or registers the holders.
     */
    public static int initSvc(Context context, String serviceId, String lbsDomain, SvcInitExtendParam svcInitExtendParam) {
        GSLBProxy.init(context, svcInitExtendParam.gslbAppId, svcInitExtendParam.deviceId);
        int error = HydraJNIProxy.jniInitSvc(serviceId, lbsDomain, svcInitExtendParam.appFaction, svcInitExtendParam.terminalType,
                svcInitExtendParam.useIPv6Preference, svcInitExtendParam.bdCUid, svcInitExtendParam.clientType);
        // Registered after jniInitSvc; a null context skips it without error.
        registerBroadcastReceiver(context);
        return error;
    }

    /**
     * Adds the explicit LBS and access-point hosts and ports from svcInitExtendParam to the
     * arguments initSvc passes.
     */
    public static int initSvcWithTest(Context context, String serviceId, String lbsDomain,
                                      SvcInitExtendParam svcInitExtendParam) {
        GSLBProxy.init(context, svcInitExtendParam.gslbAppId, svcInitExtendParam.deviceId);
        int error = HydraJNIProxy.jniInitSvcTest(serviceId, lbsDomain, svcInitExtendParam.appFaction,
                svcInitExtendParam.terminalType, svcInitExtendParam.useIPv6Preference, svcInitExtendParam.bdCUid,
                svcInitExtendParam.lbsIp, svcInitExtendParam.lbsPort, svcInitExtendParam.apIp, svcInitExtendParam.apPort, svcInitExtendParam.clientType);
        registerBroadcastReceiver(context);
        return error;
    }

    /**
     * The receiver is removed before native deinit, so no network-change event is forwarded into a
     * client that is being torn down.
     */
    public static int deInit(Context context) {
        unregisterBroadcastReceiver(context);
        int error = HydraJNIProxy.jniDeinit();
        return error;
    }

    /**
     * A null token, a null byte array or a zero-length array fails at once with code 400 on the
     * caller's thread, and no native call is made; callback must not be null.
     */
    public static void login(long requestId, Token token, Completion callback) {
        if (token == null || token.getToken() == null || token.getToken().length == 0) {
            callback.onFailed(new Code(400, "Token could not be empty"));
            return;
        }
        // The wrapper lets native code report the result back to the caller's Completion.
        HydraJNIProxy.jniLogin(requestId, token, new HydraJNIProxy.CompletionProxy(callback));
    }

    /**
     * Uses the same local empty-token check and 400 code as login.
     */
    public static void refreshToken(Token token, Completion callback) {
        if (token == null || token.getToken() == null || token.getToken().length == 0) {
            callback.onFailed(new Code(400, "Token could not be empty"));
            return;
        }
        HydraJNIProxy.jniRefreshToken(token, new HydraJNIProxy.CompletionProxy(callback));
    }

    public static void logout() {
        HydraJNIProxy.jniLogout();
    }

    /**
     * Reads a field cached in HydraJNIProxy instead of querying native code.
     */
    public static State getState() {
        return HydraJNIProxy.state;
    }

    public static long getUserId() {
        return HydraJNIProxy.getUserId();
    }

    public static long getInstanceId() {
        return HydraJNIProxy.getInstanceId();
    }

    public static long getLastServerAcceptTs() {
        return HydraJNIProxy.getLastServerAcceptTs();
    }

    public static long syncedCurrentTimestamp() {
        return HydraJNIProxy.getSyncedTimestamp();
    }

    public static void setLBSServerIP(String lbsServerIP) {
        Hydra.lbsServerIP = lbsServerIP;
    }

    public static void removeDelegate(Delegate delegate) {
        HydraDelegateHolders.getInstance().removeDelegate(delegate);
    }

    /**
     * Shared by init and initWithTest so the holders are registered only once per process.
     */
    private static boolean firstInit = true;
    /**
     * Synchronized so concurrent callers do not load the library at the same time; failure is only
     * logged, and the caller gets no result to check.
     */
    synchronized public static void loadLib(Context context) {
        boolean loaded = LoadLibraryUtils.loadLibrary(context, "hydra");
        if (!loaded) {
            Log.e(TAG, "load hydra failed");
        }
    }

    /**
     * Private, so the eagerly created instance in hydra is the only one.
     */
    private Hydra() {

    }

    public void addListener(Listener listener) {
        HydraListenerHolders.getInstance().addListener(listener);
    }

    public void removeListener(Listener listener) {
        HydraListenerHolders.getInstance().removeListener(listener);
    }
    
    public void subscribeStrGroups(List<String> sharpGroups) {
        HydraJNIProxy.jniSubscribe(sharpGroups);
    }

    public void unsubscribeStrGroups(List<String> sharpGroups) {
        HydraJNIProxy.jniUnsubscribe(sharpGroups);
    }

    public void subscribeDigitGroups(List<DigitGroup> groups) {
        HydraJNIProxy.jniSubscribeDGroups(groups);
    }

    public void unsubscribeDigitGroups(List<DigitGroup> groups) {
        HydraJNIProxy.jniUnsubscribeDGroups(groups);
    }
    
    /**
     * Returns the identifier from jniRPC; the proxy also keeps serviceId and msg alongside the
     * callback.
     */
    public long rpc(ServiceId serviceId, Message msg, RPCCompletion callback) {
        return HydraJNIProxy.jniRPC(serviceId, msg, new HydraJNIProxy.RPCCompletionProxy(serviceId, msg, callback));
    }

    public static void setLogger(Logger logger) {
        HydraJNIProxy.setLogger(logger);
    }

    private static Hydra hydra = new Hydra();
    public static Hydra hydra() {
        return hydra;
    }

    /**
     * Last network state seen, written by registerBroadcastReceiver and by each connectivity
     * broadcast.
     */
    private static NetState mNetState = new NetState();

    /**
     * Returns a fresh NetState: no active network or one that is not available gives
     * STATE_DISCONNECT, Wi-Fi gives STATE_WIFI, and every other network type gives STATE_MOBILE;
     * with no ConnectivityManager it stays STATE_UNKNOWN.
     */
    public static NetState getNetType(Context context) {
        NetState netState = new NetState();
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if ((networkInfo == null) ||(!networkInfo.isAvailable())) {
                netState.status = NetState.STATE_DISCONNECT;
            } else {
                if (networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                    netState.status = NetState.STATE_WIFI;
                } else {
                    netState.status = NetState.STATE_MOBILE;
                }
            }
        }
        return netState;
    }

    private static BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetState newState = getNetType(context);
                // Native code gets both the previous and the new state; mNetState is replaced only
                // afterwards, so the next broadcast is compared against this one.
                HydraJNIProxy.changeNetworkState(mNetState, newState);
                mNetState = newState;
            }
        }
    };

    /**
     * mNetState is taken from the current network before registering, so the first broadcast has a
     * real previous state to compare against.
     */
    private static void registerBroadcastReceiver(Context context) {
        if (null != context) {
            mNetState = getNetType(context);
            IntentFilter intentFilter = new IntentFilter();
            // Same action string that onReceive checks against
            // ConnectivityManager.CONNECTIVITY_ACTION.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(mNetReceiver, intentFilter);
        }
    }

    private static void unregisterBroadcastReceiver(Context context) {
        if (null != context) {
            try {
                context.unregisterReceiver(mNetReceiver);
            } catch (IllegalArgumentException e) {
                // the receiver was never registered
            }
        }
    }

    /**
     * Settings read by initSvc and initSvcWithTest; only the test variant reads lbsIp, lbsPort,
     * apIp and apPort.
     */
    public static class SvcInitExtendParam implements Serializable {
        public String gslbAppId;
        public long appFaction = 0L;
        public long terminalType = 0L;
        public int clientType = 0;
        public String deviceId;
        /**
         * Defaults to an empty string rather than null.
         */
        public String bdCUid = "";
        public boolean useIPv6Preference = false;

        /**
         * 测试专用
         */
        public String lbsIp;
        public short lbsPort;
        public String apIp;
        public short apPort;
    }
    
}
