/*
 * Keeps one ThunderMessageTracker per context key, each given the monitor ProviderRegistry returns
 * for a registered name. An unlocked map read handles keys already seen. A miss takes the
 * provider's lock, repeats the read, and only then constructs and stores a tracker, so each key
 * ends up with one tracker.
 */
package com.yy.hiidostatis.provider;

import com.yy.hiidostatis.inject.Provider;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inject.ProviderRegistry;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.MessageTracker;
import com.yy.hiidostatis.message.tracker.ThunderMessageTracker;

import java.util.concurrent.ConcurrentHashMap;

public class KeyedTrackerProvider implements Provider {
    private ConcurrentHashMap<String, MessageTracker> cache = new ConcurrentHashMap<>();

    public MessageTracker get(ProviderContext context) {
        MessageTracker tracker = cache.get(context.getKey());
        if (tracker != null) return tracker;
        synchronized (this) {
            // Repeated lookup under the lock. Without it, two threads missing the same key could
            // each build and store a tracker.
            tracker = cache.get(context.getKey());
            if (tracker != null) return tracker;
            // Looked up by registered name, not type, so this tracker's monitor is whatever is
            // bound to that name in the registry.
            MessageMonitor monitor_ = (MessageMonitor) ProviderRegistry.instance.getByName("THUNDER_PIPELINE_MESSAGE_MONITOR", context);
            ThunderMessageTracker tracker_ = new ThunderMessageTracker(context, monitor_);
            cache.put(context.getKey(), tracker_);
            return tracker_;
        }
    }


    @Override
    public Object provide(ProviderContext context) {
        return get(context);
    }
}
