package com.yy.sec.yyprivacysdk.guard;

/**
 * One package's info, keyed by package name and flags; the cache holds only the name, so it cannot
 * stand for the PackageInfo.
 */
public class PackageInfoHook extends KeyStrategy {
    public PackageInfoHook(String key) {
        super(key);
    }

    @Override
    public boolean isValueCached() {
        return false;
    }
}
