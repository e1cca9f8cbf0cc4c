/*
 * The single enum instance is registered once by init. After that, each lifecycle callback except
 * onActivitySaveInstanceState appends a timestamped line through record, and onActivityStarted and
 * onActivityStopped also move the started count that isForeground reads. Every access to the deque
 * and the count holds the instance lock, so getHistory and isForeground can run on any thread.
 */
package com.yy.sdk.crashreport;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * Follows the app's activities through the lifecycle callbacks: keeps the last events as the
 * history sent with each report, and counts started activities to tell foreground from background.
 */
public enum ActivityHistory implements Application.ActivityLifecycleCallbacks {
    INSTANCE;

    private static final int MAX_HISTORY = 20;

    private final Deque<String> mHistory = new ArrayDeque<>();
    private int mStarted = 0;
    private boolean mRegistered = false;

    public synchronized void init(Application application) {
        // A second registration would record each event twice and count each start twice.
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * One "time activity event" line per recorded event, oldest first.
     */
    public synchronized String getHistory() {
        // Empty string when nothing has been recorded.
        StringBuilder sb = new StringBuilder();
        for (String line : mHistory) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public synchronized boolean isForeground() {
        return mStarted > 0;
    }

    private synchronized void record(Activity activity, String event) {
        // Dropping the oldest before adding keeps at most MAX_HISTORY lines: the 21st event
        // removes the first.
        if (mHistory.size() >= MAX_HISTORY) {
            mHistory.removeFirst();
        }
        // Locale.US keeps the timestamp digits the same whatever the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        mHistory.addLast(time + " " + activity.getClass().getName() + " " + event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        record(activity, "onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            mStarted++;
        }
        record(activity, "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        record(activity, "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        record(activity, "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            // The guard stops a stop for an activity started before registration from driving the
            // count below zero.
            if (mStarted > 0) {
                mStarted--;
            }
        }
        record(activity, "onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        record(activity, "onDestroy");
    }
}
