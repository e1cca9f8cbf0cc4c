/*
 * Creates one TaskDataCacheManager on first demand and returns it on every later call. It is built
 * from the context's getContext() and getName() values plus the MessageMonitor the registry
 * resolves by type. Only the first caller's context name shapes the manager; later contexts with
 * other names receive the same instance.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.storage.cache.TaskDataCacheManager;

public class ConfigProvider implements Provider {
    private volatile TaskDataCacheManager cache;

    public TaskDataCacheManager get(ProviderContext context) {
        if (cache != null) return cache;
        synchronized (this) {
            if (cache != null) return cache;  
            // Resolved only on the creating path, so the monitor provider is invoked once through
            // this class.
            MessageMonitor monitor = (MessageMonitor)ProviderRegistry.instance.get(MessageMonitor.class, context);
            cache = new TaskDataCacheManager(context.getContext(),context.getName(), monitor);
        }
        return cache;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
