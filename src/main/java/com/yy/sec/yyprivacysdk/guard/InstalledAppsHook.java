package com.yy.sec.yyprivacysdk.guard;

/**
 * The installed packages; the cache holds only their names, so it cannot stand for the list.
 */
public class InstalledAppsHook extends KeyStrategy {
    public InstalledAppsHook(String key) {
        super(key);
    }

    @Override
    public boolean isValueCached() {
        return false;
    }
}
