package com.yy.config;

/**
 * Options the app hands to the push SDK through PushMgr.setOptionConfig. Every field keeps its
 * default until the app sets it.
 */
public class OptionConfig {

    /** Use the test push servers. */
    public boolean isTestEnv = false;
    /** Let the long connection use IPv6. */
    public boolean useIpv6 = false;
    /** Hold back a template message: 1 while the screen is off, 2 while not on Wi-Fi, 0 never. */
    public int pushDelayFlag = 0;
    /** Render template notifications on the own (yypush) channel. */
    public boolean supportTemplate = false;
    /** Start the local-push watcher in the push service. */
    public boolean enableLocalPush = false;
    /** Start the services that fetch messages missed while offline. */
    public boolean enableFetchOutlineMsg = false;
    /** Delay in ms before the first offline-message fetch. */
    public long firstDelayTime = 0L;
    /** Wake the screen when a notification arrives. */
    public boolean wakeLockDuration = false;
    /** Wake the screen even when the device is locked. */
    public boolean wakeLockFlags = false;
    /** Wake the screen when a JiGuang notification arrives. */
    public boolean wakeLockTimeout = false;
    /** Start the one-pixel keep-alive activity when the screen goes off. */
    public boolean onePixelEnabled = false;
    /** Show template messages as plain notifications while the app is in front. */
    public boolean notifyInnerShow = false;
    /** Minutes a held-back message may wait before it is shown anyway. */
    public int lastTimeLimit = 0;

    @Override
    public String toString() {
        return "OptionConfig{isTestEnv=" + isTestEnv + ", useIpv6=" + useIpv6
                + ", pushDelayFlag=" + pushDelayFlag + ", supportTemplate=" + supportTemplate
                + ", enableLocalPush=" + enableLocalPush + ", enableFetchOutlineMsg=" + enableFetchOutlineMsg
                + ", firstDelayTime=" + firstDelayTime + ", wakeLockDuration=" + wakeLockDuration
                + ", wakeLockFlags=" + wakeLockFlags + ", wakeLockTimeout=" + wakeLockTimeout
                + ", onePixelEnabled=" + onePixelEnabled + ", notifyInnerShow=" + notifyInnerShow
                + ", lastTimeLimit=" + lastTimeLimit + "}";
    }
}
