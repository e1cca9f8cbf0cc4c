/*
 * Encodes the cared-for app keys as a collection followed by a key-to-ticket map, and decodes both
 * in that order.
 */
package com.yy.pushsvc.msg;

import com.yy.pushsvc.Marshallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Type 11: the app keys this device wants messages for, those without a ticket and those with
 * one.
 */
public class RegCaredApp extends Marshallable {
    /**
     * An ArrayList keeps the keys in order, duplicates included.
     */
    public Collection<Integer> appKeys = new ArrayList<Integer>();
    /**
     * A TreeMap holds one ticket per key, sorted by key, so a second put for a key replaces the
     * first.
     */
    public Map<Integer, byte[]> appkeyTicket = new TreeMap<Integer, byte[]>();

    public RegCaredApp() {
        setType(EventType.EVENT_REG_CARED_APP);
    }

    @Override
    public byte[] marshall() {
        marshallInit();
        pushCollection(appKeys, Integer.class);
        pushMap(appkeyTicket, byte[].class);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // Decoding replaces both fields rather than merging into them.
        appKeys = popCollection(Integer.class);
        appkeyTicket = popMap(Integer.class, byte[].class);
    }
}
