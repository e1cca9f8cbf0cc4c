package com.yy.hiidostatis.message.adapter.impl;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageAdapter;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageTracker;

/**
 * Makes a report a message of its app key: numbered by the key's tracker and run through the
 * chain.
 */
public class MessageAdapterImpl implements MessageAdapter {
    private final ProviderContext context;
    private final MessageTracker tracker;

    public MessageAdapterImpl(ProviderContext context, MessageTracker tracker) {
        this.context = context;
        this.tracker = tracker;
    }

    @Override
    public void adapt(Record record) {
        record.appKey = context.getKey();
        tracker.track(record);
        MessageChain chain = (MessageChain) ProviderRegistry.instance.get(MessageChain.class, context);
        chain.process(record);
    }
}
