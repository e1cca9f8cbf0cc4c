package com.yy.sec.yyprivacysdk.guard;

/**
 * A string identifier (IMEI, IMSI, serial, OAID, MAC, locale parts) cached under a fixed key such
 * as "imei".
 */
public class MacKeyStrategy extends KeyStrategy {
    public MacKeyStrategy(String key) {
        super(key);
    }
}
