/*
 * Builds a single DispatcherImpl on first call and hands it back afterwards. It wires in the
 * MessageTransport and MessageCache that ProviderRegistry returns by type.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.Dispatcher;
import com.yy.hiidostatis.message.MessageCache;
import com.yy.hiidostatis.message.MessageTransport;
import com.yy.hiidostatis.message.impl.DispatcherImpl;

public class DispatcherProvider implements Provider {

    private volatile Dispatcher cache;

    public Dispatcher get(ProviderContext context) {
        if (cache != null) return cache;
        synchronized (this) {
            if (cache != null) return cache;
            // Looked up inside the lock, so both dependencies are created before the dispatcher
            // that uses them.
            MessageTransport monitor = (MessageTransport)ProviderRegistry.instance.get(MessageTransport.class, context);
            // This local shadows the field of the same name, which is why the field is assigned
            // through this.cache below.
            MessageCache cache = (MessageCache) ProviderRegistry.instance.get(MessageCache.class, context);
            // Passes false as the third argument; SyncDispatcherProvider is otherwise identical
            // but passes true.
            Dispatcher d = new  DispatcherImpl(monitor, cache, false);
            this.cache = d;
        }
        return cache;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
