/*
 * Result event of an account bind. The body is the app id, the account string (decoded as UTF-8 on
 * read) and the result code. marshall and unmarshall keep that order; changing one side shifts
 * every later field.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 20: the result of binding an account (RegPushAppV2Req) for an app key; 200 is success.
 */
public class PushEvtRegPushAppResV2 extends Marshallable {
    public int mAppID;
    public String mAccount;
    public int mResCode;

    public PushEvtRegPushAppResV2() {
        setType(EventType.EVENT_REG_PUSH_APP_RES_V2);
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
