/*
 * Keeps one MessageAdapterImpl per context key. The whole get method is synchronized, so every
 * lookup, not just creation, takes the provider's lock. The adapter for a key is built from the
 * first context seen with that key and reused for all later contexts sharing it.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageAdapter;
import com.yy.hiidostatis.message.MessageTracker;
import com.yy.hiidostatis.message.adapter.impl.MessageAdapterImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyedAdapterProvider  implements Provider {
     /**
      * Package-private. Entries are never removed here, so the map grows with each distinct key.
      */
     Map<String,MessageAdapter> cache = new ConcurrentHashMap<>();

    public synchronized MessageAdapter get(ProviderContext context) {
        MessageAdapter adapter = cache.get(context.getKey());
        if(adapter==null) {
            // A tracker is fetched by type for each new key, so the MessageTracker provider
            // decides whether trackers are themselves per key.
            MessageTracker monitor = (MessageTracker)ProviderRegistry.instance.get(MessageTracker.class, context);
            adapter  = new MessageAdapterImpl(context,monitor);
            cache.put(context.getKey(),adapter);
        }
        return adapter;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
