package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

import java.util.List;

/**
 * The messages kept on disk for an app key.
 */
public interface MessageStore {
    List<Record> load(String appKey);
}
