package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

import java.util.List;

/**
 * The messages waiting to be sent, in memory.
 */
public interface MessageCache {
    void add(Record record);

    /**
     * Takes every waiting message, oldest first.
     */
    List<Record> drain();
}
