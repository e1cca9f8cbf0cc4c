package com.yy.hiidostatis.api;

import com.yy.hiidostatis.message.Sender;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One report on its way through the pipeline: its act (what kind of report), its fields, and what
 * the pipeline adds on the way (app key, host, encoded content, store id, the sender that keeps
 * it until it is sent).
 */
public class Record {
    public final String act;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public boolean needSign;
    public String appKey;
    public String host;
    public String content;
    public String id;
    public Sender sender;

    public Record(String act) {
        this.act = act;
    }

    /**
     * A null value is left out.
     */
    public Record put(String key, Object value) {
        if (value != null) {
            fields.put(key, String.valueOf(value));
        }
        return this;
    }
}
