package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 32: the link's notice that a relogin failed. It carries no fields.
 */
public class PushEvtReloginFailed extends Marshallable {

    public PushEvtReloginFailed() {
        setType(32);
    }
}
