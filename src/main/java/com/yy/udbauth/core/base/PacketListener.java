package com.yy.udbauth.core.base;

/**
 * Receives the decoded packets of the native channel (LoginImpl, Type3Session).
 */
public interface PacketListener {
    void handlePacket(Packet packet);
}
