package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 100: a log line written by the link, copied into the push log.
 */
public class PushLog extends Marshallable {
    public byte[] log;

    public PushLog() {
        setType(EventType.EVENT_NATIVE_LOG);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushBytes(log);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        log = popBytes();
    }
}
