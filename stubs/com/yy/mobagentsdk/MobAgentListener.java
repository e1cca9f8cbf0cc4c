/*
 * Stand-in for the MobAgent SDK's listener (the SDK is not in the tree): what the SDK reports to
 * the app. Written from its caller, com.yy.yyudbsec.net.MobAgentProtoManager.
 */
package com.yy.mobagentsdk;

public interface MobAgentListener {
    /** The server's time, in seconds. */
    void onServerTime(int seconds);

    /** One reply packet, in the app's own framing. */
    void onData(byte[] packet);

    /** 2 = connected in direct mode (sends go out at once). */
    void setMode(int mode);
}
