/*
 * Event naming the access point the link connects to. The body is the address string, then the
 * port int. On read, popString16 decodes the address as UTF-8.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 34: the access point the link is connecting to.
 */
public class PushEvtConnToAp extends Marshallable {
    public String mApIp;
    public int mPort;

    public PushEvtConnToAp() {
        setType(EventType.EVENT_CONN_TO_AP);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushString16(mApIp);
        pushInt(mPort);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mApIp = popString16("utf-8");
        mPort = popInt();
    }
}
