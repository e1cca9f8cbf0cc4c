/*
 * Binds pipeline types and names to the providers that build them, in one eagerly created
 * registry. Callers ask for a part by its interface class through get, or by a string key through
 * getByName. Both look up a provider and call its provide with the caller's context. For example,
 * MessageChainImpl finds its store with get(MessageStore.class, context), and ThunderMessageChain
 * finds its store with getByName("THUNDER_MESSAGE_STORE", context). Whether provide builds a fresh
 * object or returns a shared one is up to each provider. The registry itself keeps no built
 * objects.
 */
package com.yy.hiidostatis.inject;

import com.yy.hiidostatis.message.Dispatcher;
import com.yy.hiidostatis.message.MessageAdapter;
import com.yy.hiidostatis.message.MessageCache;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.message.MessageTracker;
import com.yy.hiidostatis.message.MessageTransport;
import com.yy.hiidostatis.message.MessageWrapper;
import com.yy.hiidostatis.message.Sender;
import com.yy.hiidostatis.provider.CacheProvider;
import com.yy.hiidostatis.provider.ChainProvider;
import com.yy.hiidostatis.provider.ConfigProvider;
import com.yy.hiidostatis.provider.DispatcherProvider;
import com.yy.hiidostatis.provider.KeyedAdapterProvider;
import com.yy.hiidostatis.provider.KeyedMonitorProvider;
import com.yy.hiidostatis.provider.KeyedPipelineProvider;
import com.yy.hiidostatis.provider.KeyedSenderProvider;
import com.yy.hiidostatis.provider.KeyedTrackerProvider;
import com.yy.hiidostatis.provider.KeyedWrapperProvider;
import com.yy.hiidostatis.provider.MessageProvider;
import com.yy.hiidostatis.provider.MonitorProvider;
import com.yy.hiidostatis.provider.PipelineProvider;
import com.yy.hiidostatis.provider.ProcessorProvider;
import com.yy.hiidostatis.provider.ReporterProvider;
import com.yy.hiidostatis.provider.SenderProvider;
import com.yy.hiidostatis.provider.StorageProvider;
import com.yy.hiidostatis.provider.SyncDispatcherProvider;
import com.yy.hiidostatis.storage.cache.TaskDataCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The pipeline's bindings: each type (or name) to the provider that builds it. The providers are
 * bound by what they return, not by their names.
 */
public class ProviderRegistry {
    /**
     * The one registry every caller reaches through this field. Its maps are filled in the private
     * constructor, so it holds every binding as soon as the class is initialized.
     */
    public static ProviderRegistry instance = new ProviderRegistry();

    /**
     * Keyed by the exact Class object. HashMap lookup uses Class equality, so asking for a subtype
     * or supertype of a bound interface finds no provider.
     */
    private final Map<Class<?>, Provider> byClass = new HashMap<>();
    /**
     * Second lookup table for parts that need a different provider for an interface that is
     * already bound by class, such as the thunder store next to the MessageStore binding.
     */
    private final Map<String, Provider> byName = new HashMap<>();

    /**
     * The maps are written only here and only read afterwards, so lookups never change them.
     */
    private ProviderRegistry() {
        byClass.put(MessageCache.class, new CacheProvider());
        byClass.put(MessageTransport.class, new MonitorProvider());
        byClass.put(Dispatcher.class, new DispatcherProvider());
        byClass.put(Sender.class, new SenderProvider());
        byClass.put(MessageMonitor.class, new ReporterProvider());
        byClass.put(TaskDataCacheManager.class, new ConfigProvider());
        byClass.put(MessageChain.class, new ChainProvider());
        byClass.put(MessageStore.class, new KeyedSenderProvider());
        byClass.put(MessageTracker.class, new KeyedMonitorProvider());
        byClass.put(MessageAdapter.class, new KeyedAdapterProvider());
        byClass.put(MessageWrapper.class, new KeyedWrapperProvider());
        // These string keys must match the literals callers pass to getByName character for
        // character.
        byName.put("THUNDER_TASK_DATA_CACHE_MANAGER", new StorageProvider());
        byName.put("THUNDER_PIPELINE_MESSAGE_MONITOR", new ProcessorProvider());
        byName.put("THUNDER_MESSAGE_SUPPLIER", new PipelineProvider());
        byName.put("THUNDER_MESSAGE_SENDER", new SyncDispatcherProvider());
        byName.put("THUNDER_MESSAGE_CHAIN", new MessageProvider());
        byName.put("THUNDER_MESSAGE_STORE", new KeyedPipelineProvider());
        byName.put("THUNDER_MESSAGE_TRACKER", new KeyedTrackerProvider());
    }

    /**
     * Throws IllegalStateException for any class not put in byClass, rather than returning null.
     * Otherwise it returns whatever the provider builds for this context.
     */
    public Object get(Class<?> type, ProviderContext context) {
        Provider provider = byClass.get(type);
        if (provider == null) {
            throw new IllegalStateException("no provider for " + type.getName());
        }
        return provider.provide(context);
    }

    /**
     * Same contract as get, but for the string table: an unknown or misspelled name throws instead
     * of returning null.
     */
    public Object getByName(String name, ProviderContext context) {
        Provider provider = byName.get(name);
        if (provider == null) {
            throw new IllegalStateException("no provider named " + name);
        }
        return provider.provide(context);
    }
}
