/*
 * Loads the records a TaskDataCacheManager keeps for one app key by passing the call straight to
 * that cache.
 */
package com.yy.hiidostatis.message.sender;

import android.content.Context;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.storage.cache.TaskDataCacheManager;

import java.util.List;

/**
 * Reads back the messages the task cache keeps for an app key.
 */
public class MessageStoreImpl implements MessageStore {
    private final Context context;
    private final TaskDataCacheManager cacheManager;

    public MessageStoreImpl(Context context, TaskDataCacheManager cacheManager) {
        this.context = context;
        this.cacheManager = cacheManager;
    }

    @Override
    public List<Record> load(String appKey) {
        // The cache builds a new list on every call, oldest file first; it is empty when no
        // readable file matches the key.
        return cacheManager.load(appKey);
    }
}
