package com.yy.hiidostatis.message;

import com.yy.hiidostatis.api.Record;

/**
 * Keeps each message on disk from delivery until it is sent; a message whose sending failed stays
 * kept, to be sent again when its app key registers with the chain.
 */
public interface Sender {
    void save(Record record);

    void onResult(Record record, boolean success);

    /**
     * True while the message is handed to the dispatcher and has no result yet.
     */
    boolean isSending(Record record);
}
