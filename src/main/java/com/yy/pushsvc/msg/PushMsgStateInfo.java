/*
 * Encodes one message-state record as channel, app id, message id, push id, state and an extension
 * string, and decodes them in that same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * The state of one message on one channel (2 arrived, 4 clicked), as reported to the server.
 */
public class PushMsgStateInfo extends Marshallable {
    public short uChannel;
    public int uAppId;
    public long uMsgid;
    public long uPushid;
    public long uStat;
    public String strExt;

    @Override
    public byte[] marshall() {
        marshallInit();
        pushShort(uChannel);
        pushInt(uAppId);
        pushInt64(uMsgid);
        pushInt64(uPushid);
        pushInt64(uStat);
        pushString16(strExt);
        return super.marshall();
    }

    /**
     * This reads from a ByteBuffer rather than a byte array and no type is set. That fits its use
     * as an element of PushNewMsgStat's collection, not as a message of its own.
     */
    @Override
    public void unmarshall(java.nio.ByteBuffer bf) {
        super.unmarshall(bf);
        uChannel = popShort();
        uAppId = popInt();
        uMsgid = popInt64();
        uPushid = popInt64();
        uStat = popInt64();
        strExt = popString16("utf-8");
    }
}
