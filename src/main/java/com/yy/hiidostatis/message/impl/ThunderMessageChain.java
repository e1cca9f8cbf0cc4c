/*
 * Reuses MessageChainImpl's processing and delivery, changing only two hooks. host() stamps every
 * processed or re-sent message with the thunder pipeline host. store() makes register reload kept
 * messages from the provider named "THUNDER_MESSAGE_STORE" instead of the MessageStore class
 * binding.
 */
package com.yy.hiidostatis.message.impl;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.Dispatcher;
import com.yy.hiidostatis.message.MessageHandler;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.message.Sender;

import java.util.List;

/**
 * The chain to the thunder pipeline host, with the thunder store.
 */
public class ThunderMessageChain extends MessageChainImpl {
    public ThunderMessageChain(Sender sender, Dispatcher dispatcher, List<MessageHandler> handlers) {
        super(sender, dispatcher, handlers);
    }

    @Override
    protected String host() {
        // Called by process and by register for each message, so the host is read again every time
        // rather than fixed at construction.
        return HiidoSDK.getThunderPipelineHost();
    }

    @Override
    protected MessageStore store(ProviderContext context) {
        // The name must match the key bound in ProviderRegistry, or register's worker task throws
        // IllegalStateException.
        return (MessageStore) ProviderRegistry.instance.getByName("THUNDER_MESSAGE_STORE", context);
    }
}
