package com.yy.hiidostatis.inner.util;

/**
 * A task for the SDK's pool that carries its tag and name, so a failing task can be told apart.
 */
public abstract class RecordRunnable implements Runnable {
    private final String tag;
    private final String name;

    public RecordRunnable(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    @Override
    public String toString() {
        return tag + ":" + name;
    }
}
