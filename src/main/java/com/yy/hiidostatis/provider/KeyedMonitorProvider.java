/*
 * Holds one MessageTrackerImpl per context key, each tied to the MessageMonitor that
 * ProviderRegistry resolves by type. A lock-free map read serves existing keys. A miss takes the
 * provider-wide lock, re-checks, and creates the tracker, so each key gets at most one tracker
 * even when threads race.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.MessageTracker;
import com.yy.hiidostatis.message.tracker.MessageTrackerImpl;

import java.util.concurrent.ConcurrentHashMap;

public class KeyedMonitorProvider implements Provider{
    private ConcurrentHashMap<String,MessageTracker> cache = new ConcurrentHashMap<>();

    public MessageTracker get(ProviderContext context) {
        MessageTracker monitor = cache.get(context.getKey());
        if(monitor!=null) return monitor;
        synchronized (this){
            // Re-check under the lock. Another thread may have created the entry between the first
            // read and acquiring the lock.
            monitor = cache.get(context.getKey());
            if(monitor!=null) return monitor;
            // Only resolved on a miss, with the context of the call that first introduced this
            // key.
            MessageMonitor messageMonitor = (MessageMonitor)ProviderRegistry.instance.get(MessageMonitor.class,context);
            MessageTrackerImpl tracker = new MessageTrackerImpl(context,messageMonitor);
            cache.put(context.getKey(),tracker);
            return tracker;
        }
    }

    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
