/*
 * Carries the result of the older unbind as app id, account and result code, written and read in
 * the same order, with the account decoded as UTF-8.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 16: the result of the older unbind request for an app key.
 */
public class UnregPushAppRes extends Marshallable {
    public int mAppID;
    public String mAccount;
    public int mResCode;

    public UnregPushAppRes() {
        setType(EventType.EVENT_UNREG_PUSH_APP_RES);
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
        // The fields are read only after super.unmarshall has taken in the data.
        super.unmarshall(data);
        mAppID = popInt();
        mAccount = popString16("utf-8");
        mResCode = popInt();
    }
}
