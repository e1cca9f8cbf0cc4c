package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

/**
 * Sends messages to their hosts in batches and tells each message's Sender the result.
 */
public interface Dispatcher {
    void dispatch(Record record);
}
