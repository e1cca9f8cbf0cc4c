/*
 * Process-wide lazy singleton holding a single StackSampler bound to the main thread. Stack
 * queries and interval changes go to that sampler, and start() sets the interval and starts
 * sampling only on its first call.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class CatonChecker {
    public interface ANRListener {
        void onAppAnr(String trace);
    }
    /**
     * Interval given to the sampler when it is created; start() then applies its own value.
     */
    public static final long DEFAULT_SAMPLE_INTERVAL = 1000;

    public static final String TAG = "CatonChecker";

    private volatile StackSampler mStackSampler;

    /**
     * Lock used only for the lazy creation of mStackSampler.
     */
    Object mStackSamplerLock = new Object();

    static CatonChecker s_INS;

    private boolean mMonitorStarted = false;

    CatonChecker() {
        Log.i(TAG, "caton init, use 3.1.18.1-shared");
    }

    /**
     * Synchronized on the class, so concurrent first calls still create one instance.
     */
    public static synchronized CatonChecker getIns() {
        if (s_INS == null) {
            s_INS = new CatonChecker();
        }
        return s_INS;
    }

    /**
     * Creates the sampler if needed even when start() has not run; the time window is passed
     * through unchanged.
     */
    public ArrayList<String> getOriStackEntries(long startTime, long endTime) {
        return getStackSampler().getOriStackEntries(startTime, endTime);
    }

    /**
     * Double-checked locking; it relies on mStackSampler being volatile so that other threads see
     * a fully built sampler.
     */
    public StackSampler getStackSampler() {
        if (mStackSampler == null) {
            synchronized (mStackSamplerLock) {
                if (mStackSampler == null) {
                    mStackSampler = new StackSampler(Looper.getMainLooper().getThread(), DEFAULT_SAMPLE_INTERVAL);
                }
            }
        }
        return mStackSampler;
    }

    public ArrayList<String> getThreadStackEntries(long startTime, long endTime) {
        return getStackSampler().getThreadStackEntries(startTime, endTime);
    }

    public void setSampleInterval(long sampleInterval) {
        getStackSampler().setSampleInterval(sampleInterval);
    }

    /**
     * Only the first call has effect; a later call with a different interval is ignored, so use
     * setSampleInterval to change it afterwards.
     */
    public synchronized void start(long sampleInterval) {
        if (mMonitorStarted) {
            return;
        }
        mMonitorStarted = true;
        getStackSampler().setSampleInterval(sampleInterval);
        getStackSampler().start();
    }
}
