/*
 * Encodes app id, version, device token and a string map of reported facts, in that order, and
 * decodes them back in the same order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Type 25: key/value facts this device reports to the server (e.g. StablePingInterval).
 */
public class PushReqReportInfo extends Marshallable {
    public int mAppID;
    public int mVersion;
    public byte[] mToken;
    /**
     * A TreeMap keeps its keys sorted and holds one value per key, so putting a key again replaces
     * its value.
     */
    public Map<String, String> mReportInfos = new TreeMap<String, String>();

    public PushReqReportInfo() {
        setType(EventType.EVENT_PUSH_REPORT_INFO);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mAppID);
        pushInt(mVersion);
        pushBytes(mToken);
        pushMap(mReportInfos, String.class);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mAppID = popInt();
        mVersion = popInt();
        mToken = popBytes();
        // Decoding replaces the map with the one just read.
        mReportInfos = popMap(String.class, String.class);
    }
}
