/*
 * Maps each context key to its own ThunderMessageStore. A store is created once per key under the
 * provider's lock, after a lock-free read misses, and later calls with that key get the cached
 * store. Every store is built from its creating context's getContext() value and a cache manager
 * fetched from ProviderRegistry by registered name.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.message.sender.ThunderMessageStore;
import com.yy.hiidostatis.storage.cache.ThunderTaskDataCacheManager;

import java.util.concurrent.ConcurrentHashMap;

public class KeyedPipelineProvider implements Provider{
    private ConcurrentHashMap<String, MessageStore> cache = new ConcurrentHashMap<>();

    public MessageStore get(ProviderContext context) {
        MessageStore pipeline = cache.get(context.getKey());
        if(pipeline!=null) return pipeline;
        synchronized (this){
            // Second lookup under the lock keeps concurrent misses for the same key from building
            // two stores.
            pipeline = cache.get(context.getKey());
            if(pipeline!=null) return pipeline;
            // Fetched by registered name rather than by type, so the instance comes from whichever
            // provider is bound to that name.
            ThunderTaskDataCacheManager monitor_ = (ThunderTaskDataCacheManager)ProviderRegistry.instance.getByName("THUNDER_TASK_DATA_CACHE_MANAGER",context);
            ThunderMessageStore pipeline_ = new ThunderMessageStore(context.getContext(),monitor_);
            cache.put(context.getKey(),pipeline_);
            return pipeline_;
        }
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
