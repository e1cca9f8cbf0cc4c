/*
 * Packs the link's login facts into one message: a platform byte, the device model bytes, the
 * client version, a 64-bit mLocalmaxbroadid, four device strings, the channel type and its token,
 * a token-type mask, further tokens and ids as byte arrays, and the app keys. marshall writes them
 * in exactly that order and unmarshall reads them back the same way, decoding strings as UTF-8.
 * Any new field must be added at the same position in both.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Type 23: what the link logs in with: the device, the client version, the channel and its
 * tokens, the device token (empty to ask for a new one) and the app keys.
 */
public class PushSvcInfo extends Marshallable {
    public byte mPlatformID;
    public byte[] mDeviceModel;
    public int mCliVer;
    public long mLocalmaxbroadid;
    public String mBrand;
    public String mModel;
    public String mAndroidSDKVersion;
    public String mSystemVersion;
    public int mPushChannelType;
    public byte[] mThirdPartyToken;
    public int mTokenTypeMask;
    public byte[] mTokenNonSys;
    public byte[] mHdid;
    public byte[] mTokenID;
    public byte[] mDeviceID;
    public byte[] mMac;
    /**
     * A TreeSet drops duplicate keys and keeps the rest ascending, so adding a key already present
     * changes nothing.
     */
    public Collection<Integer> mAppKeys = new TreeSet<Integer>();

    public PushSvcInfo() {
        setType(EventType.EVENT_PUSH_SVC_INFO);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        // Only a single byte is written for the platform.
        pushByte(mPlatformID);
        pushBytes(mDeviceModel);
        pushInt(mCliVer);
        pushInt64(mLocalmaxbroadid);
        pushString16(mBrand);
        pushString16(mModel);
        pushString16(mAndroidSDKVersion);
        pushString16(mSystemVersion);
        pushInt(mPushChannelType);
        pushBytes(mThirdPartyToken);
        pushInt(mTokenTypeMask);
        pushBytes(mTokenNonSys);
        pushBytes(mHdid);
        pushBytes(mTokenID);
        pushBytes(mDeviceID);
        pushBytes(mMac);
        pushCollection(mAppKeys, Integer.class);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mPlatformID = popByte();
        mDeviceModel = popBytes();
        mCliVer = popInt();
        mLocalmaxbroadid = popInt64();
        mBrand = popString16("utf-8");
        mModel = popString16("utf-8");
        mAndroidSDKVersion = popString16("utf-8");
        mSystemVersion = popString16("utf-8");
        mPushChannelType = popInt();
        mThirdPartyToken = popBytes();
        mTokenTypeMask = popInt();
        mTokenNonSys = popBytes();
        mHdid = popBytes();
        mTokenID = popBytes();
        mDeviceID = popBytes();
        mMac = popBytes();
        // Decoding replaces the set with whatever collection popCollection returns.
        mAppKeys = popCollection(Integer.class);
    }
}
