/*
 * Backed by a LinkedHashMap, so putting a key again replaces its value but keeps its first
 * position. int and long values are stored as decimal text. StatisAPI copies the live map returned
 * by getFields into a Record.
 */
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a free-form report (StatisAPI.reportStatisticContent), in the order put.
 */
public class StatisContent {
    private final Map<String, String> fields = new LinkedHashMap<>();

    /**
     * A null value is stored here, unlike Record.put, which skips it.
     */
    public void put(String key, String value) {
        fields.put(key, value);
    }

    public void put(String key, int value) {
        fields.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        fields.put(key, String.valueOf(value));
    }

    public Map<String, String> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
