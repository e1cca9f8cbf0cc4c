package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 50: the link's notice that it sent a login request. It carries no fields.
 */
public class PushEvtUploadAPPushLoginReqCount extends Marshallable {

    public PushEvtUploadAPPushLoginReqCount() {
        setType(50);
    }
}
