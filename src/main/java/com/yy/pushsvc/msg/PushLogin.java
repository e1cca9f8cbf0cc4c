package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 0: the login request the link sends on connecting. It carries no fields.
 */
public class PushLogin extends Marshallable {

    public PushLogin() {
        setType(0);
    }
}
