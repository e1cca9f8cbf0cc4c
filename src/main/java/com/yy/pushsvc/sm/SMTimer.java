package com.yy.pushsvc.sm;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.SMTimerEvent;

import java.util.TimerTask;

/**
 * A state-machine timer (State.scheduleTimer): when it fires it hands its event to the service's
 * main thread as event 202.
 */
public class SMTimer extends TimerTask {
	private final PushService mPushSvc;
	private final SMTimerEvent mEvent;

	public SMTimer(PushService pushSvc, SMTimerEvent event) {
		mPushSvc = pushSvc;
		mEvent = event;
	}

	@Override
	public void run() {
		State.stopTimer(mEvent.key);
		mPushSvc.sendEventToServiceOnMainThread(202, mEvent);
	}
}
