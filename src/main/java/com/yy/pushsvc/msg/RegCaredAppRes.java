package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 12: the result of registering the app keys this device cares for (RegCaredApp).
 */
public class RegCaredAppRes extends Marshallable {
    public int mAppID;
    public int mResCode;

    public RegCaredAppRes() {
        setType(EventType.EVENT_REG_CARED_APP_RES);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushInt(mAppID);
        pushInt(mResCode);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mAppID = popInt();
        mResCode = popInt();
    }
}
