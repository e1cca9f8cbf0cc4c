package com.yy.hiidostatis.message.impl;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.message.Dispatcher;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageHandler;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.message.Sender;

import java.util.List;

/**
 * The chain to the report host: each message runs through the handlers; delivered, it is kept by
 * the Sender and sent by the Dispatcher. Registering an app key sends again, on the worker, the
 * messages the store still keeps for it (those not being sent right now).
 */
public class MessageChainImpl implements MessageChain {
    private final Sender sender;
    private final Dispatcher dispatcher;
    private final List<MessageHandler> handlers;

    public MessageChainImpl(Sender sender, Dispatcher dispatcher, List<MessageHandler> handlers) {
        this.sender = sender;
        this.dispatcher = dispatcher;
        this.handlers = handlers;
    }

    protected String host() {
        return HiidoSDK.getHiidoHost();
    }

    protected MessageStore store(ProviderContext context) {
        return (MessageStore) ProviderRegistry.instance.get(MessageStore.class, context);
    }

    public void register(final ProviderContext context) {
        ThreadPool.getPool().execute(() -> {
            for (Record record : store(context).load(context.getKey())) {
                if (!sender.isSending(record)) {
                    record.host = host();
                    deliver(record);
                }
            }
        });
    }

    @Override
    public void process(Record record) {
        record.host = host();
        for (MessageHandler handler : handlers) {
            if (!handler.handle(this, record)) {
                return;
            }
        }
    }

    @Override
    public void deliver(Record record) {
        sender.save(record);
        dispatcher.dispatch(record);
    }
}
