package com.yy.sec.yyprivacysdk.guard;

/**
 * What ApiGuard needs to know about one guarded call: the local-cache key its value is looked up
 * under, and whether a cached string can stand for the value (only for calls that return a
 * string).
 */
public abstract class KeyStrategy {
    private final String key;

    protected KeyStrategy(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isValueCached() {
        return true;
    }
}
