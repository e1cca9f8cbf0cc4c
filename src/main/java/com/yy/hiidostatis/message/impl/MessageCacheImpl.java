/*
 * Holds the records that have reached the dispatcher but are not yet sent, in arrival order. Both
 * methods synchronize on the instance, so add and drain can be called from any thread.
 */
package com.yy.hiidostatis.message.impl;

import android.content.Context;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.message.MessageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages waiting for the dispatcher, in memory, in arrival order.
 */
public class MessageCacheImpl implements MessageCache {
    private final Context context;
    /**
     * Replaced rather than cleared by drain, so a list already handed out is never changed
     * afterwards.
     */
    private List<Record> waiting = new ArrayList<>();

    public MessageCacheImpl(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void add(Record record) {
        waiting.add(record);
    }

    @Override
    public synchronized List<Record> drain() {
        // Swaps in a new list, so records added after this point go to the next drain. With none
        // waiting, it returns an empty list.
        List<Record> all = waiting;
        waiting = new ArrayList<>();
        return all;
    }
}
