package com.yy.udbauth.callback;

import com.yy.udbauth.core.base.Packet;
import com.yy.udbauth.core.base.PacketListener;
import com.yy.udbauth.core.log2.UdbLog;

/**
 * The listener an app registers on UdbAuth.getLogin2() when it has no packet handling of its own:
 * it writes each packet's source and type to the SDK log.
 */
public class UdbDefaultCallback implements PacketListener {

    public UdbDefaultCallback() {
    }

    @Override
    public void handlePacket(Packet packet) {
        UdbLog.info("UdbDefaultCallback", "packet src=" + packet.getSource() + " type=" + packet.getType());
    }
}
