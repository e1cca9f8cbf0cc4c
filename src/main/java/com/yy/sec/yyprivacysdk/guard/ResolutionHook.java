package com.yy.sec.yyprivacysdk.guard;

/**
 * The default display; the cache holds only its size as text, so a cached entry cannot stand for
 * the Display.
 */
public class ResolutionHook extends KeyStrategy {
    public ResolutionHook(String key) {
        super(key);
    }

    @Override
    public boolean isValueCached() {
        return false;
    }
}
