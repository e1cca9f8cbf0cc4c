/*
 * Decodes the reply to a push-message fetch: a count-prefixed list of messages, then a
 * remaining-messages flag, a highest broadcast id and a group id. getMsgs returns the same list
 * that unmarshall refills.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.LinkedList;
import java.util.List;

public class FetchPushMsgRes extends Marshallable {
    private List<PushMessage> extInfo = new LinkedList<PushMessage>();
    public long maxBroadId;
    public boolean mRemainer;
    public int mGroupID;

    @Override
    public byte[] marshall() {
        marshallInit();
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        extInfo.clear();
        int size = popInt();

        // The loop reads exactly size entries, and none when the count is zero or negative; each
        // entry's fields must be popped in this order.
        while (size-- > 0) {
        	PushMessage msg = new PushMessage();
        	msg.appKey = popInt();
        	msg.uid = popInt64();
        	msg.msgID = popInt64();
        	msg.msgType = popInt();
        	msg.msgBody = popBytes();
        	msg.pushID = popInt64();
            extInfo.add(msg);
        }
        mRemainer = popBool();
        maxBroadId = popInt64();
        mGroupID = popInt();
    }

    public List<PushMessage> getMsgs() {
        return extInfo;
    }
}
