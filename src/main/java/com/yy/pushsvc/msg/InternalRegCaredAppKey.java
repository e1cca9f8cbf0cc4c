package com.yy.pushsvc.msg;

/**
 * An app key and its ticket, handed from the binder to the service (event 200).
 */
public class InternalRegCaredAppKey {
    public int mAppKey;
    public byte[] mTicket;
}
