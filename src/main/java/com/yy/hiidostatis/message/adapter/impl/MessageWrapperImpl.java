package com.yy.hiidostatis.message.adapter.impl;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.message.MessageAdapter;
import com.yy.hiidostatis.message.MessageWrapper;

/**
 * Queues each report on the SDK's worker, where its adapter takes it into the pipeline.
 */
public class MessageWrapperImpl implements MessageWrapper {
    private final MessageAdapter adapter;

    public MessageWrapperImpl(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void wrap(final Record record) {
        ThreadPool.getPool().execute(() -> adapter.adapt(record));
    }
}
