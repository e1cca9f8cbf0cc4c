package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

/**
 * Type 7: the server's notice that messages wait to be fetched. It carries no fields.
 */
public class PushNotification extends Marshallable {

    public PushNotification() {
        setType(7);
    }
}
