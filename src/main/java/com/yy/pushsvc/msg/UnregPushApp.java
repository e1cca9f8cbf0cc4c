package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 15: the server drops an account's binding for an app key on its own.
 */
public class UnregPushApp extends Marshallable {
    public int mAppID;
    public String mAccount;
    public int mResCode;

    public UnregPushApp() {
        setType(EventType.EVENT_UNREG_PUSH_APP);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mAppID);
        pushString16(mAccount);
        pushInt(mResCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mAppID = popInt();
        mAccount = popString16("utf-8");
        mResCode = popInt();
    }
}
