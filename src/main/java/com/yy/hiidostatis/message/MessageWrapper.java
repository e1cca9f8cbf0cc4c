package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

/**
 * Takes a report from the API (on the caller's thread) and queues it for the SDK's worker.
 */
public interface MessageWrapper {
    void wrap(Record record);
}
