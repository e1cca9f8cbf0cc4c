/*
 * Carries a set-tag result as two ints, app id then result code, which marshall writes and
 * unmarshall reads back in that same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 26: the result of setting tags (PushSetTagReq) for an app key.
 */
public class PushEvtSetTagRes extends Marshallable {
    public int mAppID;
    public int mResCode;

    public PushEvtSetTagRes() {
        setType(EventType.EVENT_SET_TAG_RES);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        // This order must mirror unmarshall.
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
