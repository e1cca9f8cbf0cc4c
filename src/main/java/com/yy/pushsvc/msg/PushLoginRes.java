package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 1: the server's answer to a login, a result code (200 is success) and the device token.
 */
public class PushLoginRes extends Marshallable {
    public int resCode;
    public byte[] tokenID;

    public PushLoginRes() {
        setType(EventType.EVENT_LOGIN_RES);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(resCode);
        pushBytes(tokenID);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        resCode = popInt();
        tokenID = popBytes();
        if (tokenID.length == 0) {
            tokenID = null;
        }
    }
}
