package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 17: a message-state report. It carries no fields.
 */
public class PushMsgStat extends Marshallable {

    public PushMsgStat() {
        setType(17);
    }
}
