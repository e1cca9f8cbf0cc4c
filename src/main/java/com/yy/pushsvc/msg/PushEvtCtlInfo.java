package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Type 24: control settings from the server for a client version (StopProc, AutoUploadLog,
 * ForceChannel, ChannelSwitch, ...); force applies them whatever the version.
 */
public class PushEvtCtlInfo extends Marshallable {
    public long mCliVersion;
    public Map<String, String> mCtlInfos = new TreeMap<String, String>();
    public boolean mForce;

    public PushEvtCtlInfo() {
        setType(EventType.EVENT_CTL_INFO);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt64(mCliVersion);
        pushMap(mCtlInfos, String.class);
        pushBool(mForce);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mCliVersion = popInt64();
        mCtlInfos = popMap(String.class, String.class);
        mForce = popBool();
    }
}
