package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

/**
 * Turns a report of one app key into a message of the chain.
 */
public interface MessageAdapter {
    void adapt(Record record);
}
