package com.yy.hiidostatis.defs.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra properties of one event; they travel as one JSON object.
 */
public class EventProperty {
    private final Map<String, String> properties = new LinkedHashMap<>();

    public void put(String key, String value) {
        properties.put(key, value);
    }

    public String toJson() {
        return new JSONObject(properties).toString();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
