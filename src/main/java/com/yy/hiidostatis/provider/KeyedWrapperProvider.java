/*
 * Wraps the per-key MessageAdapter in a MessageWrapperImpl and caches one wrapper per context key.
 * Unlike the other keyed providers, it locks on the map itself rather than on the provider. The
 * adapter is obtained before taking the lock, so any lock the adapter provider holds is not taken
 * while this one is held.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageAdapter;
import com.yy.hiidostatis.message.MessageWrapper;
import com.yy.hiidostatis.message.adapter.impl.MessageWrapperImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyedWrapperProvider implements Provider {
    Map<String,MessageWrapper> cache = new ConcurrentHashMap<>();

    public MessageWrapper get(ProviderContext context) {
        MessageWrapper wrapper = cache.get(context.getKey());
        if(wrapper==null) {

            // Under a race, two threads may each fetch an adapter here. The re-check below still
            // keeps only the first wrapper built for the key.
            MessageAdapter adapter = (MessageAdapter)ProviderRegistry.instance.get(MessageAdapter.class, context);
            synchronized (cache) {
                wrapper = cache.get(context.getKey());
                // Only the thread that finds the key still absent creates and stores a wrapper;
                // the others return the stored one.
                if (wrapper == null) {
                    wrapper  = new MessageWrapperImpl(adapter);
                    cache.put(context.getKey(),wrapper);
                }
            }
        }
        return wrapper;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
