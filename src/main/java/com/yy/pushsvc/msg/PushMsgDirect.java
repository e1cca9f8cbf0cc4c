/*
 * Wraps one PushMessage for the wire. marshall writes its six fields from msg in a fixed order,
 * and unmarshall builds a fresh PushMessage from the bytes in that same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 14: one message the server sends straight down the link, laid out as in FetchPushMsgRes.
 */
public class PushMsgDirect extends Marshallable {
    /**
     * Starts non-null so marshall can run on a new instance.
     */
    public PushMessage msg = new PushMessage();

    public PushMsgDirect() {
        setType(EventType.EVENT_MSG_DIRECT);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(msg.appKey);
        pushInt64(msg.uid);
        pushInt64(msg.msgID);
        pushInt(msg.msgType);
        pushBytes(msg.msgBody);
        pushInt64(msg.pushID);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // Each decode builds a new object, so a PushMessage handed out earlier is left unchanged.
        msg = new PushMessage();
        msg.appKey = popInt();
        msg.uid = popInt64();
        msg.msgID = popInt64();
        msg.msgType = popInt();
        msg.msgBody = popBytes();
        msg.pushID = popInt64();
    }
}
