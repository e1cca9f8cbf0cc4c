package com.yy.sec.yyprivacysdk.guard;

/**
 * The running app processes; the cache holds only a summary, so it cannot stand for the list.
 */
public class RunningProcessHook extends KeyStrategy {
    public RunningProcessHook(String key) {
        super(key);
    }

    @Override
    public boolean isValueCached() {
        return false;
    }
}
