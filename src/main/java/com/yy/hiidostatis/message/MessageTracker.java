package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

/**
 * Numbers the messages of one app key.
 */
public interface MessageTracker {
    void track(Record record);
}
