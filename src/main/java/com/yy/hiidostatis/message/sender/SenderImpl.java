/*
 * Writes each new record to the task cache, tags it with this sender and marks its id as in
 * flight. When the dispatcher reports back, the id leaves the in-flight set. A success deletes the
 * cached file and counts "sent"; a failure counts "failed" and leaves the file for a later load.
 * isSending lets callers skip records that are still in flight.
 */
package com.yy.hiidostatis.message.sender;

import android.content.Context;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inject.ProviderContext;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.Sender;
import com.yy.hiidostatis.storage.cache.TaskDataCacheManager;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each message in the task cache until the dispatcher reports it sent.
 */
public class SenderImpl implements Sender {
    private static final String TAG = "Sender";

    private final Context context;
    private final ProviderContext providerContext;
    private final TaskDataCacheManager cacheManager;
    private final MessageMonitor monitor;
    /**
     * Ids of records that were saved but have no result yet; the set is concurrent because
     * onResult changes it without the object lock.
     */
    private final Set<String> sending = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public SenderImpl(Context context, ProviderContext providerContext, TaskDataCacheManager cacheManager,
                      MessageMonitor monitor) {
        this.context = context;
        this.providerContext = providerContext;
        this.cacheManager = cacheManager;
        this.monitor = monitor;
    }

    @Override
    public synchronized void save(Record record) {
        // A record that already has an id, such as one read back by TaskDataCacheManager.load, is
        // not written again. A new record gets its id inside the cache's save, so the check below
        // finds it.
        if (record.id == null) {
            cacheManager.save(record);
        }
        record.sender = this;
        if (record.id != null) {
            sending.add(record.id);
        }
    }

    @Override
    public void onResult(Record record, boolean success) {
        if (record.id != null) {
            sending.remove(record.id);
        }
        if (success) {
            cacheManager.remove(record);
            monitor.count("sent");
        } else {
            monitor.count("failed");
            L.info(TAG, "send %s failed, kept for retry", record.id);
        }
    }

    @Override
    public synchronized boolean isSending(Record record) {
        return record.id != null && sending.contains(record.id);
    }
}
