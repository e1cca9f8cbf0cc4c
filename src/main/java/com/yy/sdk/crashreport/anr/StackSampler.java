/*
 * Samples one thread's stack on each doSample call and keeps a bounded, time-keyed history that
 * can be queried by time window. doSample formats the stack with JavaStack.format and stores it
 * under the current wall-clock time, dropping the oldest entry once 100 are held. The two getters
 * filter that history by an inclusive start and end time, one with a timestamp header and one
 * without. Every read and write of the map locks on the map itself.
 */
package com.yy.sdk.crashreport.anr;

import com.yy.sdk.crashreport.util.JavaStack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Samples one thread's stack every mSampleInterval and keeps the last MAX_ENTRIES samples by time.
 */
class StackSampler extends AbstractSampler {
    private static final int MAX_ENTRIES = 100;

    private final Thread mThread;
    /**
     * Insertion order is time order, so the first key is the oldest sample; a second sample in the
     * same millisecond replaces the first under that key.
     */
    private final LinkedHashMap<Long, String> mStackMap = new LinkedHashMap<>();

    StackSampler(Thread thread, long sampleIntervalMillis) {
        super(sampleIntervalMillis);
        mThread = thread;
    }

    @Override
    void doSample() {
        String stack = JavaStack.format(mThread, mThread.getStackTrace());
        synchronized (mStackMap) {
            // At 100 entries the first key, the oldest, is removed before the new sample goes in,
            // so the map never grows past 100.
            if (mStackMap.size() >= MAX_ENTRIES) {
                mStackMap.remove(mStackMap.keySet().iterator().next());
            }
            mStackMap.put(System.currentTimeMillis(), stack);
        }
    }

    /**
     * Samples taken between startTime and endTime (ms since the epoch), each headed by its time.
     */
    public ArrayList<String> getThreadStackEntries(long startTime, long endTime) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; times are
        // rendered in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        ArrayList<String> result = new ArrayList<>();
        synchronized (mStackMap) {
            for (Map.Entry<Long, String> entry : mStackMap.entrySet()) {
                // Both bounds are inclusive.
                if (entry.getKey() >= startTime && entry.getKey() <= endTime) {
                    result.add(format.format(new Date(entry.getKey())) + "\n" + entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * The same samples as getThreadStackEntries, the stacks alone.
     */
    public ArrayList<String> getOriStackEntries(long startTime, long endTime) {
        ArrayList<String> result = new ArrayList<>();
        synchronized (mStackMap) {
            for (Map.Entry<Long, String> entry : mStackMap.entrySet()) {
                if (entry.getKey() >= startTime && entry.getKey() <= endTime) {
                    result.add(entry.getValue());
                }
            }
        }
        return result;
    }
}
