/*
 * Encodes an unbind result as app id, account string and result code, and decodes them in that
 * same order, reading the account back as UTF-8.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 22: the result of unbinding an account (UnRegPushAppV2Req) for an app key; 200 is success.
 */
public class PushEvtUnRegPushAppResV2 extends Marshallable {
    public int mAppID;
    public String mAccount;
    public int mResCode;

    public PushEvtUnRegPushAppResV2() {
        setType(EventType.EVENT_UNREG_PUSH_APP_RES_V2);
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
        // A change to this field's position or encoding must be matched in marshall.
        mAccount = popString16("utf-8");
        mResCode = popInt();
    }
}
