/*
 * Carries one int result code in answer to a PushNewMsgStat, written and read as its only field.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 54: the server took a message-state report (PushNewMsgStat).
 */
public class PushNewMsgStatAck extends Marshallable {
    /**
     * Stays 0 until it is set or decoded.
     */
    public int mResCode;

    public PushNewMsgStatAck() {
        setType(EventType.EVENT_PUSH_NEW_MSG_STAT_ACK);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mResCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mResCode = popInt();
    }
}
