package com.yy.hiidostatis.message;

/**
 * Counts what happens to messages in the pipeline (created, saved, sent, failed, …).
 */
public interface MessageMonitor {
    void count(String what);

    long get(String what);
}
