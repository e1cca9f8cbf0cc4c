package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 51: the link's notice that a login request timed out. It carries no fields.
 */
public class PushEvtPushLoginTimeOutCount extends Marshallable {

    public PushEvtPushLoginTimeOutCount() {
        setType(51);
    }
}
