package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.Sender;
import com.yy.hiidostatis.message.sender.ThunderSender;
import com.yy.hiidostatis.storage.cache.ThunderTaskDataCacheManager;

/**
 * Creates a single ThunderSender on first call and returns it afterwards. It is given the
 * context's getContext() value, the context itself, and two dependencies that ProviderRegistry
 * resolves by registered name. Only the first caller's context is passed into the sender; later
 * contexts receive the same instance.
 */
public class PipelineProvider implements Provider {
    private volatile Sender cache;

    public Sender get(ProviderContext context) {
        if (cache != null) return cache;
        synchronized (this) {
            if (cache != null) return cache;
            // Named lookup, so this sender shares the cache manager bound to that name, the same
            // one KeyedPipelineProvider requests.
            ThunderTaskDataCacheManager cacheInstance = (ThunderTaskDataCacheManager)ProviderRegistry.instance.getByName("THUNDER_TASK_DATA_CACHE_MANAGER", context);
            MessageMonitor monitor = (MessageMonitor)ProviderRegistry.instance.getByName("THUNDER_PIPELINE_MESSAGE_MONITOR", context);
            // Assigned to the volatile field only after construction, so unlocked readers never
            // see a partly built sender.
            ThunderSender s = new ThunderSender(context.getContext(), context, cacheInstance, monitor);
            cache = s;
        }
        return cache;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
