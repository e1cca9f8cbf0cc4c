package com.yy.hiidostatis.message.handler;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.inner.util.Util;
import com.yy.hiidostatis.inner.util.log.L;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageHandler;

/**
 * Drops a message that has no act or no app key: no receiver could file it.
 */
public class FilterHandler implements MessageHandler {
    @Override
    public boolean handle(MessageChain chain, Record record) {
        if (Util.empty(record.act) || Util.empty(record.appKey)) {
            L.error("FilterHandler", "dropped a message without act or app key: %s", record.fields);
            return false;
        }
        return true;
    }
}
