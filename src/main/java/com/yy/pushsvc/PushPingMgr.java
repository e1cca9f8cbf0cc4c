package com.yy.pushsvc;

import android.content.Context;
import android.os.PowerManager;

import com.yy.pushsvc.msg.PushReqReportInfo;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

/**
 * Adaptive ping interval. With the screen off, each success after the 4th raises the interval by
 * one step: 30 s, 40 s, ... up to 270 s. A reconnect on the same ap ip backs off one step and ends
 * probing.
 */
public class PushPingMgr {
	private static PushPingMgr mInstance = null;

	private PushService mPushService = null;

	private String mApIP = null;

	// ping interval used while the screen is on, 30s
	private long mPingIntervalScreenOn = 30 * 1000;
	// min ping interval, 30s
	private long mMinPingInterval = 30 * 1000;
	// max ping interval, 270s
	private long mMaxPingInterval = 270 * 1000;
	// ping interval step, 10s
	private long mPingIntervalStep = 10 * 1000;
	// current ping interval, maybe not stable
	private long mCurPingInterval = mMinPingInterval;
	// count of successful pings
	private long mPingSuccTimes = 0;
	// whether to probe ping interval by increasing it step by step
	private boolean mProbingPingInterval = true;
	// if not probing ping interval, back off the ping interval by 10s
	private long mPingBackOffWhenNotProbing = 10 * 1000;
	// finally the ping interval found is stable, -1 if none to report
	private long mStablePingInterval = -1;
	// reconnect count
	private int mReconnectTimes = 0;
	// reconnect count limit
	private int mMaxReconnectTimes = 3;
	// whether probing of the ping interval has started
	private boolean mStartProbingPingInterval = false;

	private long minIntervalPingTimes = 4;

	/**
	 * make it singleton
	 */
	private PushPingMgr() {
	}

	public static PushPingMgr getInstance() {
		if(mInstance == null) {
			mInstance = new PushPingMgr();
		}
		return mInstance;
	}

	public void setPushService(PushService pushService) {
		mPushService = pushService;
	}

	public void setApIP(String apIp) {
		// only compare when both the old and the new ap ip are known
		if(apIp != null && mApIP != null) {
			if(!apIp.equals(mApIP)) {
				PushLog.inst().log("PushPingMgr.setApIP ap ip changed");
				// The last interval that worked is one step below the current one. It is kept for
				// reporting only if it is at least the min.
				long lastPingInterval = mCurPingInterval - mPingIntervalStep;
				if(lastPingInterval >= mMinPingInterval) {
					mStablePingInterval = lastPingInterval;
				}

				// switch mobile and wifi will set this sign
				mProbingPingInterval = true;
				mStartProbingPingInterval = false;
				mPingSuccTimes = 0;
				mCurPingInterval = mMinPingInterval;
			} else if(apIp.equals(mApIP)) {
				mProbingPingInterval = false;
				mReconnectTimes++;
				// Example: current 90 s, step 10 s, so both the stable value and the current
				// interval become 80 s.
				long lastPingInterval = mCurPingInterval - mPingIntervalStep;
				if(lastPingInterval >= mMinPingInterval) {
					mStablePingInterval = lastPingInterval;
				}
				PushLog.inst().log("PushPingMgr.setApIP ap ip not changed lastPingInterval=" + lastPingInterval + ", mMinPingInterval=" + mMinPingInterval + ", mCurPingInterval=" + mCurPingInterval);
				// back off ping interval by one step, but not below the min;
				// mPingSuccTimes is kept
				mCurPingInterval = lastPingInterval <= mMinPingInterval ? mMinPingInterval : lastPingInterval;
			} else {
				PushLog.inst().log("PushPingMgr.setApIP, ap ip=" + mApIP + ", mCurPingInterval=" + mCurPingInterval);
			}
		}
		// On the first call no earlier ip is known, so the ip is only recorded.
		mApIP = apIp;
	}

	public void setMinPing(long minPingInterval) {
		mMinPingInterval = minPingInterval; 
	}

	public void setPingStep(long pingIntervalStep) {
		mPingIntervalStep = pingIntervalStep;
	}

	public void increasePingSuccTimes() {
		mPingSuccTimes++;
		//if stable Ping Interval alrady found, report it to server
		if(mStablePingInterval != -1) {
			reportStablePingIntervalToSrv(mStablePingInterval);
			//just report once
			mStablePingInterval = -1;
		}
		try {
			android.os.PowerManager pm = (android.os.PowerManager) mPushService.getSystemService(Context.POWER_SERVICE);
			// Probing moves only from the 5th success on (more than 4), and only while the screen
			// is off.
			if(mPingSuccTimes > minIntervalPingTimes && mProbingPingInterval && !pm.isScreenOn()) {
				mStartProbingPingInterval = true;
				long tmpPingInterval = mCurPingInterval + mPingIntervalStep;
				// Example with the defaults: 260 + 10 = 270 >= max, so the interval is pinned at
				// 270 s, probing stops, and 270 is reported on the next success.
				if(tmpPingInterval >= mMaxPingInterval) {
					// jump out of ping interval test procedure
					mProbingPingInterval = false;
					// but still back off ping interval, next ping period = max - back off
					mCurPingInterval = mMaxPingInterval;
					mStablePingInterval = mCurPingInterval;
				} else {
					mCurPingInterval = tmpPingInterval;
				}

				if(mCurPingInterval != mMaxPingInterval) {
					mPushService.screenOffReceivePongChangePingTimerTaskPeriod(mCurPingInterval);
				} else {
					// At the max the timer gets 270 - 10 = 260 s. This matches what
					// getPingInterval returns once probing has stopped.
					mPushService.screenOffReceivePongChangePingTimerTaskPeriod(mCurPingInterval - mPingBackOffWhenNotProbing);
				}
			}
		} catch(Exception ex) {
			PushLog.inst().log("PushPingMgr.increasePingSuccTimes, error: " + StringUtil.exception2String(ex));
		}
	}

	public long getPingInterval() {
		try {
			android.os.PowerManager pm = (android.os.PowerManager) mPushService.getSystemService(Context.POWER_SERVICE);
			// Uses >= 4 here, so the 4th success already switches to the screen-off interval,
			// while increasePingSuccTimes needs more than 4.
			if(!pm.isScreenOn() && mPingSuccTimes >= minIntervalPingTimes) {
				if(mProbingPingInterval) {
					return mCurPingInterval;
				} else {
					// if not probing ping interval, back off ping interval value
					long interval = mCurPingInterval - mPingBackOffWhenNotProbing;
					// Example: current 80 s and not probing gives 70 s, and never less than the
					// min.
					return interval < mMinPingInterval ? mMinPingInterval : interval;
				}
			}
		} catch(Exception ex) {
			PushLog.inst().log("PushPingMgr.getPingInterval, error: " + StringUtil.exception2String(ex));
		}
		// if screen on or not enough successful pings yet, ping interval is fixed
		return mPingIntervalScreenOn;
	}

	public boolean isProbingPingInterval() {
		return mProbingPingInterval;
	}

	public boolean isCurrentPingIntervalMax() {
		return mCurPingInterval == mMaxPingInterval;
	}

	public boolean maxReconnectTimes() {
		// Counts reconnects on an unchanged ap ip. Nothing here resets it.
		return mReconnectTimes >= mMaxReconnectTimes;
	}

	public boolean startProbingPingInterval() {
		return mStartProbingPingInterval;
	}

	public void reportStablePingIntervalToSrv(long interval) {
		// Skips -1 ("none") and any non-positive value.
		if(interval <= 0) {
			return;
		}
		// When not connected the value is dropped, because increasePingSuccTimes clears it either
		// way.
		if(mPushService.getState() instanceof StateConnected){
			PushReqReportInfo req = new PushReqReportInfo();
			req.mAppID = AppPackageUtil.getAppKey(mPushService);
			req.mVersion = CommonHelper.getVersion();
			if(mPushService.getTokenID() == null){
				// A missing token is sent as empty bytes.
				req.mToken = ("").getBytes();
			}else{
				req.mToken = mPushService.getTokenID().getBytes();
			}
			req.mReportInfos.put("StablePingInterval", interval + "");
			mPushService.getNetworkTransceiver().sendRequest(25,req.marshall());
		}
	}
}
