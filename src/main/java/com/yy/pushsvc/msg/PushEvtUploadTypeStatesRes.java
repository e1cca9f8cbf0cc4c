package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 36: the server took a batch of collected states (PushReqUploadTypeStates) with this key.
 */
public class PushEvtUploadTypeStatesRes extends Marshallable {
    public long mKey;
    public int mResCode;

    public PushEvtUploadTypeStatesRes() {
        setType(EventType.EVENT_UPLOAD_PUSH_STATE_RES);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt64(mKey);
        pushInt(mResCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mKey = popInt64();
        mResCode = popInt();
    }
}
