/*
 * Result event for a tag removal. The body is the app id, then the result code, both ints.
 * unmarshall reads them back in that order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 28: the result of deleting tags (PushDelTagReq) for an app key.
 */
public class PushEvtDelTagRes extends Marshallable {
    public int mAppID;
    public int mResCode;

    public PushEvtDelTagRes() {
        setType(EventType.EVENT_DEL_TAG_RES);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mAppID);
        pushInt(mResCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mAppID = popInt();
        mResCode = popInt();
    }
}
