package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.PushLog;

/**
 * Once, after the back-off of a failed login: turns the link on again unless it is up meanwhile.
 */
public class PushReloginTimerTask extends PushTimerTask {

	public PushReloginTimerTask(long interval, boolean repeat) {
		super(interval, repeat);
	}

	@Override
	public void run(PushService pushService) {
		try {
			if (!(pushService.getState() instanceof StateConnected)) {
				PushLog.inst().log("PushReloginTimerTask.run relogin");
				pushService.resumeConnectivity(true);
			}
		} catch (Throwable t) {
			PushLog.inst().log("PushReloginTimerTask.run " + t);
		}
	}
}
