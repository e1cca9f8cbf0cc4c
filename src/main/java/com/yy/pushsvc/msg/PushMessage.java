package com.yy.pushsvc.msg;

/**
 * One push message as the server delivers it: the app key it is for (0 for a broadcast), the
 * account, its ids, its type and its body.
 */
public class PushMessage {
    public int appKey;
    public long uid;
    public long msgID;
    public int msgType;
    public byte[] msgBody;
    public long pushID;

    @Override
    public String toString() {
        return "PushMessage{appKey=" + appKey + ", uid=" + uid + ", msgID=" + msgID
                + ", msgType=" + msgType + ", pushID=" + pushID + "}";
    }
}
