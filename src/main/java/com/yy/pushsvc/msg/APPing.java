package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 2: a ping on the link. It carries no fields.
 */
public class APPing extends Marshallable {

    public APPing() {
        setType(2);
    }
}
