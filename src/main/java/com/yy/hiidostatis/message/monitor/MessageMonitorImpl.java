/*
 * Keeps one named set of counters, one AtomicLong per event string. count creates the counter on
 * first use, increments it and logs the new total. get reads a counter without creating it.
 */
package com.yy.hiidostatis.message.monitor;

import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageMonitor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The pipeline's own counters, per stage.
 */
public class MessageMonitorImpl implements MessageMonitor {
    private final String name;
    /**
     * Concurrent map with atomic values, so count can be called from any thread without locks.
     */
    private final ConcurrentHashMap<String, AtomicLong> counts = new ConcurrentHashMap<>();

    public MessageMonitorImpl(ProviderContext context) {
        this.name = context.getName();
    }

    @Override
    public void count(String what) {
        // computeIfAbsent creates a counter at most once per key, so two first calls with the same
        // key end at 2, not 1.
        long n = counts.computeIfAbsent(what, k -> new AtomicLong()).incrementAndGet();
        L.verbose("MessageMonitor", "%s %s: %d", name, what, n);
    }

    @Override
    public long get(String what) {
        AtomicLong n = counts.get(what);
        // A key that was never counted reads as 0.
        return n == null ? 0 : n.get();
    }
}
