/*
 * Builds a single SenderImpl the first time it is requested and returns that instance afterwards.
 * It wires in the context's getContext() value, the context itself, and the TaskDataCacheManager
 * and MessageMonitor resolved from ProviderRegistry by type. Later contexts do not affect the
 * sender.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.Sender;
import com.yy.hiidostatis.message.sender.SenderImpl;
import com.yy.hiidostatis.storage.cache.TaskDataCacheManager;

public class SenderProvider implements Provider {

    private volatile Sender cache;

    public Sender get(ProviderContext context) {
        if (cache != null) return cache;
        synchronized (this) {
            if (cache != null) return cache;
            // Both dependencies are resolved inside the lock, so their providers run once here,
            // before the sender is constructed.
            TaskDataCacheManager monitorInstance = (TaskDataCacheManager)ProviderRegistry.instance.get(TaskDataCacheManager.class, context);
            MessageMonitor monitor = (MessageMonitor)ProviderRegistry.instance.get(MessageMonitor.class, context);
            // Published to the volatile field only after construction completes, so unlocked
            // readers see a fully built sender.
            Sender s = new SenderImpl(context.getContext(), context, monitorInstance, monitor);
            cache = s;
        }
        return cache;
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
