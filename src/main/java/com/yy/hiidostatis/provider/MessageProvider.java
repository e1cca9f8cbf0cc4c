/*
 * Builds one ThunderMessageChain on first use and returns it thereafter. Its Sender and Dispatcher
 * are fetched from ProviderRegistry by registered name instead of by type, with the same handler
 * arrangement as ChainProvider. Whenever a calling context asks to register, it is registered with
 * the shared chain on that call, whether or not the call created the chain.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.Dispatcher;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageHandler;
import com.yy.hiidostatis.message.Sender;
import com.yy.hiidostatis.message.handler.DeliverHandler;
import com.yy.hiidostatis.message.handler.EncodeHandler;
import com.yy.hiidostatis.message.handler.FilterHandler;
import com.yy.hiidostatis.message.handler.TraceHandler;
import com.yy.hiidostatis.message.impl.ThunderMessageChain;

import java.util.ArrayList;
import java.util.List;

public class MessageProvider implements Provider {
    private volatile ThunderMessageChain chain;

    public MessageChain get(ProviderContext context) {
        if (chain == null) {
            synchronized (this) {
                if (chain == null) {
                    // Both lookups run inside the lock on the creating call, so the named
                    // providers behind them are triggered before the chain is constructed.
                    Sender dataBase = (Sender)ProviderRegistry.instance.getByName("THUNDER_MESSAGE_SUPPLIER", context);
                    Dispatcher dispatcher = (Dispatcher)ProviderRegistry.instance.getByName("THUNDER_MESSAGE_SENDER", context);

                    FilterHandler oneHan = new FilterHandler();
                    EncodeHandler twoHan = new EncodeHandler();
                    TraceHandler threeHan = new TraceHandler();
                    DeliverHandler fourHan = new DeliverHandler();

                    // threeHan is placed both first and last in the chain
                    List<MessageHandler> lst = new ArrayList<>();
                    // Handed over as trace, filter, encode, deliver, trace: five list entries over
                    // four handler objects, so whatever state the trace handler keeps is shared
                    // between both positions.
                    lst.add(threeHan);
                    lst.add(oneHan);
                    lst.add(twoHan);
                    lst.add(fourHan);
                    lst.add(threeHan);
                    chain = new ThunderMessageChain(dataBase, dispatcher, lst);
                }
            }
        }
        // Outside the synchronized block, so registration of later contexts does not wait on the
        // lock.
        if(context.shouldRegister()){
            chain.register(context);
        }
        return chain;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
