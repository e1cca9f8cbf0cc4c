package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 302: a request to reconnect the current link. It carries no fields.
 */
public class PushReqCurrentLinkReconnect extends Marshallable {

    public PushReqCurrentLinkReconnect() {
        setType(302);
    }
}
