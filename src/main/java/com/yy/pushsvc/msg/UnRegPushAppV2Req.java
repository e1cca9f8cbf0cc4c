/*
 * Encodes an unbind as app id, device id, account, ticket, multi flag, push channel and token, and
 * decodes them back in that same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 21: unbinds an account from this device for an app key.
 */
public class UnRegPushAppV2Req extends Marshallable {
    public int mAppID;
    public byte[] mDeviceID;
    public String mAccount;
    public byte[] mTicket;
    public boolean mMulti;
    public int mPushChannel;
    public byte[] mToken;

    public UnRegPushAppV2Req() {
        setType(EventType.EVENT_UNREG_PUSH_APP_V2);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mAppID);
        pushBytes(mDeviceID);
        pushString16(mAccount);
        pushBytes(mTicket);
        pushBool(mMulti);
        pushInt(mPushChannel);
        pushBytes(mToken);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mAppID = popInt();
        mDeviceID = popBytes();
        // The account is the only string and is read as UTF-8. The other variable-length fields
        // are raw bytes.
        mAccount = popString16("utf-8");
        mTicket = popBytes();
        mMulti = popBool();
        mPushChannel = popInt();
        mToken = popBytes();
    }
}
