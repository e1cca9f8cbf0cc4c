package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 8: asks the server for the messages waiting after a PushNotification. Carries the largest
 * broadcast id this device has seen.
 */
public class FetchPushMsg extends Marshallable {
    public long mMaxBroadId;

    public FetchPushMsg() {
        setType(EventType.EVENT_FETCH_PUSH_MSG);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt64(mMaxBroadId);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mMaxBroadId = popInt64();
    }
}
