/*
 * Holds connection state shared across threads: a link failure counter with a fixed limit of 10,
 * the current ap ip and a reconnecting flag. The counter and ip are guarded by this object's lock.
 * The flag synchronizes on the Boolean object it holds.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;

public class PushState {
	private static PushState mInstance = null;

	private Integer mLinkFailedTimes = 0;
	private String mApIp = "";
	//是否连接别的连接，发生重连
	private Boolean mLinkConnecting = false;
	
	/**
	 * make it singleton
	 */
	private PushState() {
	}
	
	public static PushState getInstance() {
		if(mInstance == null) {
			mInstance = new PushState();
		}
		return mInstance;
	}
	
	public void increaseLinkFailedTimes() {
		synchronized(this) {
			// The logged value is the count after the increment, worked out before the increment
			// happens.
			PushLog.inst().log("PushState.increaseLinkFailedTimes failed times=" + (mLinkFailedTimes + 1));
			mLinkFailedTimes++;
		}
	}
	
	public int getLinkFailedTimes() {
		synchronized(this) {
			return mLinkFailedTimes;
		}
	}
	
	public void resetLinkFailedTimes() {
		synchronized(this) {
			mLinkFailedTimes = 0;
		}
	}
	
	public int getMaxLinkFailedTimes() {
		return 10;
	}
	
	public void setApIp(String apIp) {
		synchronized(this) {
			mApIp = apIp;
		}
	}
	
	public String getApIp() {
		synchronized(this) {
			return mApIp;
		}
	}

	/**
	 * 置连接正在重连状态
	 */
	public void setLinkConnecting(boolean is) {
		synchronized (mLinkConnecting) {
			mLinkConnecting = is;
		}
	}

	/**
	 * 是否正在发生重连
	 */
	public boolean isLinkConnecting() {
		synchronized (mLinkConnecting) {
			return mLinkConnecting.booleanValue();
		}
	}

}
