/*
 * Stamps each record with a "seq" value from a counter that starts at zero for each tracker
 * instance, so the first record tracked gets 1 and the second 2, and counts "created" on the
 * monitor.
 */
package com.yy.hiidostatis.message.tracker;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.MessageTracker;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives each message of its app key the next sequence number of this run ("seq").
 */
public class MessageTrackerImpl implements MessageTracker {
    private final ProviderContext context;
    private final MessageMonitor monitor;
    private final AtomicLong seq = new AtomicLong();

    public MessageTrackerImpl(ProviderContext context, MessageMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
    }

    @Override
    public void track(Record record) {
        // incrementAndGet keeps the numbers unique when several threads track at once.
        record.put("seq", seq.incrementAndGet());
        monitor.count("created");
    }
}
