package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 10: tells the server which fetched messages arrived, so it stops holding them.
 */
public class FetchPushMsgAck extends Marshallable {
    public List<Long> mMsgIDs = new ArrayList<Long>();

    public FetchPushMsgAck() {
        setType(EventType.EVENT_FETCH_PUSH_MSG_ACK);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushCollection(mMsgIDs, Long.class);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        mMsgIDs = popCollection(Long.class);
    }
}
