package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 3: the server's answer to a ping. It carries no fields.
 */
public class APPong extends Marshallable {

    public APPong() {
        setType(3);
    }
}
