package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 301: a request to reconnect the link. It carries no fields.
 */
public class PushReqLinkReconnect extends Marshallable {

    public PushReqLinkReconnect() {
        setType(301);
    }
}
