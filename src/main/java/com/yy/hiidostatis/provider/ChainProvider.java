/*
 * Assembles one MessageChainImpl on first use and shares it afterwards. Its Sender and Dispatcher
 * come from ProviderRegistry by type, and its fixed handler list is built inside the lock.
 * Registration is separate from creation. Every call whose context asks to register is registered
 * with the shared chain, so one chain can collect registrations from many contexts.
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
import com.yy.hiidostatis.message.impl.MessageChainImpl;

import java.util.ArrayList;
import java.util.List;

public class ChainProvider implements Provider {

    private volatile MessageChainImpl cache;

    public MessageChain get(ProviderContext context) {
        if (cache == null) {
            synchronized (this) {
                if (cache == null) {
                    // Both collaborators are resolved through the registry while the lock is held,
                    // so the providers mapped to these types run before the chain exists, and the
                    // chain holds whatever instances they return.
                    Sender dataBase = (Sender)ProviderRegistry.instance.get(Sender.class, context);
                    Dispatcher dispatcher = (Dispatcher)ProviderRegistry.instance.get(Dispatcher.class, context);

                    FilterHandler oneHan = new FilterHandler();
                    EncodeHandler twoHan = new EncodeHandler();
                    TraceHandler threeHan = new TraceHandler();
                    DeliverHandler fourHan = new DeliverHandler();

                    // threeHan is placed both first and last in the chain
                    List<MessageHandler> lst = new ArrayList<>();
                    // The order handed to the chain is trace, filter, encode, deliver, trace. That
                    // gives five entries backed by four handler objects, so any state in the trace
                    // handler is shared by both positions.
                    lst.add(threeHan);
                    lst.add(oneHan);
                    lst.add(twoHan);
                    lst.add(fourHan);
                    lst.add(threeHan);
                    cache = new MessageChainImpl(dataBase, dispatcher, lst);
                }
            }
        }
        // Runs outside the lock and after creation, so contexts arriving after the first one still
        // get registered.
        if(context.shouldRegister()){
            cache.register(context);
        }
        return cache;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
