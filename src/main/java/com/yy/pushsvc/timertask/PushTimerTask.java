package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushService;

/**
 * A task PushTimerWorker runs on the main thread once its interval has passed since it last ran,
 * once or again and again.
 */
public abstract class PushTimerTask {
	private long mInterval;
	private final boolean mRepeat;
	private long mLastActiveTime = 0;

	public PushTimerTask(long interval, boolean repeat) {
		mInterval = interval;
		mRepeat = repeat;
	}

	public abstract void run(PushService pushService);

	public long getInterval() {
		return mInterval;
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public long getLastActiveTime() {
		return mLastActiveTime;
	}

	public void setLastActiveTime(long time) {
		mLastActiveTime = time;
	}

	public boolean getRepeat() {
		return mRepeat;
	}
}
