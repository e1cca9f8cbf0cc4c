package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 31: tells the link the network changed; the status is NetUtil.ENetworkState's ordinal.
 */
public class PushReqNetworkChanged extends Marshallable {
    public int mNetStatus;

    public PushReqNetworkChanged() {
        setType(EventType.EVENT_NETWORK_CHANGE);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mNetStatus);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mNetStatus = popInt();
    }
}
