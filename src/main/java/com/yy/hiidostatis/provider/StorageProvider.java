/*
 * Creates one ThunderTaskDataCacheManager on first request and returns it thereafter. It is built
 * from the first context's getContext() and getName() values plus the MessageMonitor that
 * ProviderRegistry resolves by type. Later contexts with different names still receive this same
 * manager.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.storage.cache.ThunderTaskDataCacheManager;

public class StorageProvider implements Provider {
    private volatile ThunderTaskDataCacheManager cache;

    public ThunderTaskDataCacheManager get(ProviderContext context) {
        if (cache != null) return cache;
        synchronized (this) {
            if (cache != null) return cache;
            // Resolved by type, not by the name the pipeline providers use, so this manager's
            // monitor is whatever that type is bound to.
            MessageMonitor monitor = (MessageMonitor)ProviderRegistry.instance.get(MessageMonitor.class, context);
            cache = new ThunderTaskDataCacheManager(context.getContext(),context.getName(), monitor);
        }
        return cache;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
