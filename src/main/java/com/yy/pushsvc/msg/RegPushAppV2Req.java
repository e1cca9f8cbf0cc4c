/*
 * Encodes an account bind as app id, account, ticket, multi flag, app and SDK versions, app ticket
 * and its type, a string token map, three token fields, the push channel, device id and hdid.
 * marshall and unmarshall walk these in the same order and read every string as UTF-8, so a field
 * moved in one must move in the other.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Type 19: binds an account to this device for an app key, with the account's tickets and every
 * push token the device holds.
 */
public class RegPushAppV2Req extends Marshallable {
    public int mAppID;
    public String mAccount;
    public byte[] mTicket;
    public boolean mMulti;
    public String mAppVer;
    public String mSdkVer;
    public String mAppTicket;
    public int mAppTicketType;
    /**
     * A TreeMap keeps the token types sorted, with one token per type.
     */
    public Map<String, String> mTokenMap = new TreeMap<String, String>();
    public byte[] mThirdTokenForNonSys;
    public byte[] mToken;
    public int mTokenTypeMask;
    public int mPushChannel;
    public byte[] mDeviceID;
    public String mHdid;

    public RegPushAppV2Req() {
        setType(EventType.EVENT_REG_PUSH_APP_V2);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mAppID);
        pushString16(mAccount);
        pushBytes(mTicket);
        pushBool(mMulti);
        pushString16(mAppVer);
        pushString16(mSdkVer);
        pushString16(mAppTicket);
        pushInt(mAppTicketType);
        pushMap(mTokenMap, String.class);
        pushBytes(mThirdTokenForNonSys);
        pushBytes(mToken);
        pushInt(mTokenTypeMask);
        pushInt(mPushChannel);
        pushBytes(mDeviceID);
        // Sent as a string here, whereas PushSvcInfo sends hdid as bytes.
        pushString16(mHdid);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mAppID = popInt();
        mAccount = popString16("utf-8");
        mTicket = popBytes();
        mMulti = popBool();
        mAppVer = popString16("utf-8");
        mSdkVer = popString16("utf-8");
        mAppTicket = popString16("utf-8");
        mAppTicketType = popInt();
        // Decoding replaces the token map.
        mTokenMap = popMap(String.class, String.class);
        mThirdTokenForNonSys = popBytes();
        mToken = popBytes();
        mTokenTypeMask = popInt();
        mPushChannel = popInt();
        mDeviceID = popBytes();
        mHdid = popString16("utf-8");
    }
}
