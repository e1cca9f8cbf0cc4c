/*
 * Bundles the device token with a list of PushMsgStateInfo records. marshall writes the token and
 * then the collection, and unmarshall reads them back in that order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.Vector;

/**
 * Type 53: message states reported to the server under this device's token.
 */
public class PushNewMsgStat extends Marshallable {
    public String token;
    /**
     * Starts empty, so a report with no states still encodes an empty collection.
     */
    public Vector<PushMsgStateInfo> mVecMsgStat = new Vector<PushMsgStateInfo>();

    public PushNewMsgStat() {
        setType(EventType.EVENT_PUSH_NEW_MSG_STAT);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushString16(token);
        pushCollection(mVecMsgStat, PushMsgStateInfo.class);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        token = popString16("utf-8");
        // Decoding replaces the vector instead of adding to it.
        mVecMsgStat = new Vector<PushMsgStateInfo>(popCollection(PushMsgStateInfo.class));
    }
}
