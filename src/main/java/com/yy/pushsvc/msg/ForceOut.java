package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 5: the server closes this device's link, with a reason code.
 */
public class ForceOut extends Marshallable {
    public int mReason;

    public ForceOut() {
        setType(EventType.EVENT_FORCE_OUT);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mReason);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mReason = hasRemainingBuffer() ? popInt() : 0;
    }
}
