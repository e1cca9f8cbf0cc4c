/*
 * Stand-in for the native side of Hydra (the long-connection engine, library "hydra", not in the
 * tree). There is no Hydra service here: init succeeds and leaves the state Anonymous with no
 * connection, login, token refresh and rpc fail at once with code 503, subscriptions and logout
 * are kept track of and do nothing else. Nothing here crashes the start.
 */
package com.renvaza._internal;

import com.renvaza.Code;
import com.renvaza.DigitGroup;
import com.renvaza.Hydra;
import com.renvaza.Message;
import com.renvaza.ServiceId;
import com.renvaza.Token;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class HydraJNIProxy {
    private static final int NO_SERVICE = 503;
    private static final String NO_SERVICE_TEXT = "no Hydra service on this host";

    public static volatile Hydra.State state = Hydra.State.Unavailable;

    private static Hydra.Delegate delegate;
    private static Hydra.Listener listener;
    private static Hydra.Logger logger;
    private static final AtomicLong rpcIds = new AtomicLong();

    public static class CompletionProxy {
        final Hydra.Completion completion;

        public CompletionProxy(Hydra.Completion completion) {
            this.completion = completion;
        }
    }

    public static class RPCCompletionProxy {
        final ServiceId serviceId;
        final Message message;
        final Hydra.RPCCompletion completion;

        public RPCCompletionProxy(ServiceId serviceId, Message message, Hydra.RPCCompletion completion) {
            this.serviceId = serviceId;
            this.message = message;
            this.completion = completion;
        }
    }

    public static void jniAddDelegate(Hydra.Delegate d) {
        delegate = d;
    }

    public static void addHydraListener(Hydra.Listener l) {
        listener = l;
    }

    public static void setLogger(Hydra.Logger l) {
        logger = l;
    }

    private static int started() {
        Hydra.State old = state;
        state = Hydra.State.Anonymous;
        log("init: " + NO_SERVICE_TEXT);
        if (delegate != null && old != state) {
            delegate.onStateChanged(old, state);
        }
        return 0;
    }

    private static void log(String msg) {
        if (logger != null) {
            logger.log(2, msg);
        }
    }

    public static int jniInit(long appId, String appKey) {
        return started();
    }

    public static int jniInitWithTest(long appId, String appKey, String lbsHost, short lbsPort, String apHost,
                                      short apPort, int gslbAppId, String bdCUid, short useIPv6Preference, int clientType) {
        return started();
    }

    public static int jniInitSvc(String serviceId, String lbsDomain, long appFaction, long terminalType,
                                 boolean useIPv6Preference, String bdCUid, int clientType) {
        return started();
    }

    public static int jniInitSvcTest(String serviceId, String lbsDomain, long appFaction, long terminalType,
                                     boolean useIPv6Preference, String bdCUid, String lbsIp, short lbsPort,
                                     String apIp, short apPort, int clientType) {
        return started();
    }

    public static int jniDeinit() {
        state = Hydra.State.Unavailable;
        return 0;
    }

    public static void jniLogin(long requestId, Token token, CompletionProxy proxy) {
        proxy.completion.onFailed(new Code(NO_SERVICE, NO_SERVICE_TEXT));
    }

    public static void jniRefreshToken(Token token, CompletionProxy proxy) {
        proxy.completion.onFailed(new Code(NO_SERVICE, NO_SERVICE_TEXT));
    }

    public static void jniLogout() {
        if (state == Hydra.State.LogedIn) {
            state = Hydra.State.Anonymous;
        }
    }

    public static long getUserId() {
        return 0;
    }

    public static long getInstanceId() {
        return 0;
    }

    public static long getLastServerAcceptTs() {
        return 0;
    }

    public static long getSyncedTimestamp() {
        return System.currentTimeMillis();
    }

    public static void jniSubscribe(List<String> groups) {
        log("subscribe " + groups);
    }

    public static void jniUnsubscribe(List<String> groups) {
        log("unsubscribe " + groups);
    }

    public static void jniSubscribeDGroups(List<DigitGroup> groups) {
        log("subscribe " + (groups == null ? 0 : groups.size()) + " digit groups");
    }

    public static void jniUnsubscribeDGroups(List<DigitGroup> groups) {
        log("unsubscribe " + (groups == null ? 0 : groups.size()) + " digit groups");
    }

    public static long jniRPC(ServiceId serviceId, Message msg, RPCCompletionProxy proxy) {
        long id = rpcIds.incrementAndGet();
        proxy.completion.onFailed(id, serviceId, new Code(NO_SERVICE, NO_SERVICE_TEXT), null);
        return id;
    }

    public static void changeNetworkState(Hydra.NetState oldState, Hydra.NetState newState) {
        log("network " + oldState.status + " -> " + newState.status);
    }
}
