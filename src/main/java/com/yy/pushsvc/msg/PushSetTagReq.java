/*
 * Encodes a tag request as app id, tag list, append flag, ticket and app version, in that order,
 * and decodes the same order back into the fields.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.ArrayList;

/**
 * Type 27: subscribes this device to tags for an app key, adding to or replacing the old ones.
 */
public class PushSetTagReq extends Marshallable {
    public int mAppID;
    /**
     * An ArrayList keeps the tags in the order given, duplicates included.
     */
    public ArrayList<String> mTags = new ArrayList<String>();
    public boolean mAppend;
    public byte[] mTicket;
    public String mAppVer;

    public PushSetTagReq() {
        setType(EventType.EVENT_PUSH_SET_TAG);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mAppID);
        pushCollection(mTags, String.class);
        pushBool(mAppend);
        pushBytes(mTicket);
        pushString16(mAppVer);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mAppID = popInt();
        // Decoding replaces the tag list instead of adding to it.
        mTags = popCollection(String.class);
        mAppend = popBool();
        mTicket = popBytes();
        mAppVer = popString16("utf-8");
    }
}
