package com.yy.hiidostatis.message.impl;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.message.Dispatcher;
import com.yy.hiidostatis.message.MessageCache;
import com.yy.hiidostatis.message.MessageTransport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Puts each message in the cache, then sends what the cache holds: one batch per host, the
 * messages' lines joined by '\n'. A sync dispatcher sends at once on the caller's thread; an
 * async one sends on the SDK's worker, taking along every message that came in meanwhile.
 */
public class DispatcherImpl implements Dispatcher {
    private final MessageTransport transport;
    private final MessageCache cache;
    private final boolean sync;
    private final AtomicBoolean flushQueued = new AtomicBoolean();

    public DispatcherImpl(MessageTransport transport, MessageCache cache, boolean sync) {
        this.transport = transport;
        this.cache = cache;
        this.sync = sync;
    }

    @Override
    public void dispatch(Record record) {
        cache.add(record);
        if (sync) {
            flush();
        } else if (flushQueued.compareAndSet(false, true)) {
            ThreadPool.getPool().execute(() -> {
                flushQueued.set(false);
                flush();
            });
        }
    }

    private void flush() {
        Map<String, List<Record>> byHost = new LinkedHashMap<>();
        for (Record record : cache.drain()) {
            byHost.computeIfAbsent(record.host, h -> new ArrayList<>()).add(record);
        }
        for (Map.Entry<String, List<Record>> batch : byHost.entrySet()) {
            StringBuilder body = new StringBuilder();
            for (Record record : batch.getValue()) {
                body.append(record.content).append('\n');
            }
            boolean ok = transport.send(batch.getKey(), body.toString());
            for (Record record : batch.getValue()) {
                record.sender.onResult(record, ok);
            }
        }
    }
}
