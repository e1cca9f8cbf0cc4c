/*
 * Periodic link check run by the timer. In any state other than StateConnected, and while NetUtil
 * reports a network, it logs the current state name and calls linkReconnect. Every throwable is
 * caught and logged, so a failing check never escapes to the timer's caller.
 */
package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * Every 30 minutes, reconnects the link if it is down while a network is there.
 */
public class PushLinkMonitorTimerTask extends PushTimerTask {

	public PushLinkMonitorTimerTask(long interval, boolean repeat) {
		super(interval, repeat);
	}

	@Override
	public void run(PushService pushService) {
		try {
			if (!(pushService.getState() instanceof StateConnected) && NetUtil.isNetworkAvailable(pushService)) {
				PushLog.inst().log("PushLinkMonitorTimerTask.run link down in state " + pushService.getState().getName() + ", reconnect");
				pushService.linkReconnect();
			}
		} catch (Throwable t) {
			PushLog.inst().log("PushLinkMonitorTimerTask.run " + t);
		}
	}
}
