package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 18: the server's acknowledgement of a message-state report. It carries no fields.
 */
public class PushMsgStatAck extends Marshallable {

    public PushMsgStatAck() {
        setType(18);
    }
}
