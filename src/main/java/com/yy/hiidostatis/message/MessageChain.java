package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

/**
 * Runs a message through its handlers; the last step delivers it: kept by the Sender, sent by
 * the Dispatcher.
 */
public interface MessageChain {
    void process(Record record);

    void deliver(Record record);
}
