package com.yy.hiidostatis.message.handler;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageHandler;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands first and last in the chain: the first time it sees a message it notes the time, the
 * second time it logs how long the chain took with it. A message dropped on the way is let go
 * with the message.
 */
public class TraceHandler implements MessageHandler {
    private final Map<Record, Long> entered = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public boolean handle(MessageChain chain, Record record) {
        Long start = entered.remove(record);
        if (start == null) {
            entered.put(record, System.nanoTime());
        } else {
            L.verbose("TraceHandler", "%s %s through the chain in %d us", record.act, record.id,
                    (System.nanoTime() - start) / 1000);
        }
        return true;
    }
}
