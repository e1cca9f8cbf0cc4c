package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

/**
 * One step of the chain; false stops the message there.
 */
public interface MessageHandler {
    boolean handle(MessageChain chain, Record record);
}
