package com.yy.hiidostatis.message.handler;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageHandler;

/**
 * Hands the encoded message to the chain's delivery.
 */
public class DeliverHandler implements MessageHandler {
    @Override
    public boolean handle(MessageChain chain, Record record) {
        chain.deliver(record);
        return true;
    }
}
