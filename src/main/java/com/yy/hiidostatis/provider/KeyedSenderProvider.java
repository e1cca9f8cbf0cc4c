/*
 * Gives each context key its own MessageStoreImpl, built from that context's getContext() value
 * and the TaskDataCacheManager that ProviderRegistry resolves by type. Lookups read the concurrent
 * map without locking. Only a miss enters the provider-wide lock, where the key is checked again
 * before one store is created and stored.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.message.sender.MessageStoreImpl;
import com.yy.hiidostatis.storage.cache.TaskDataCacheManager;

import java.util.concurrent.ConcurrentHashMap;

public class KeyedSenderProvider implements Provider{
    private ConcurrentHashMap<String, MessageStore> cache = new ConcurrentHashMap<>();

    public MessageStore get(ProviderContext context) {
        MessageStore pipeline = cache.get(context.getKey());
        if(pipeline!=null) return pipeline;
        synchronized (this){
            // Re-check inside the lock: a racing thread may already have stored a store for this
            // key.
            pipeline = cache.get(context.getKey());
            if(pipeline!=null) return pipeline;
            // Resolved by type, so with ConfigProvider bound to that type every store shares one
            // cache manager.
            TaskDataCacheManager monitor_ = (TaskDataCacheManager)ProviderRegistry.instance.get(TaskDataCacheManager.class,context);
            MessageStoreImpl pipeline_ = new MessageStoreImpl(context.getContext(),monitor_);
            cache.put(context.getKey(),pipeline_);
            return pipeline_;
        }
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
