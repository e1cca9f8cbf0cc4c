/*
 * Carries the link state as one int, which marshall writes and unmarshall reads back in the same
 * place.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 99: the link's state, 1 connected and logged in, 2 broken.
 */
public class PushChannelState extends Marshallable {
    public int state;

    public PushChannelState() {
        setType(EventType.EVENT_CHANNEL_STATE);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(state);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        state = popInt();
    }
}
