package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.APPing;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.PushLog;

/**
 * Pings the server while the link is up (every 30 s, longer once PushPingMgr has probed a stable
 * interval). When three pings in a row went unanswered the link is taken as dead and reconnected.
 */
public class PushLinkKeepAliveTimerTask extends PushTimerTask {
	private static final int MAX_UNANSWERED_PINGS = 3;

	public PushLinkKeepAliveTimerTask(long interval, boolean repeat) {
		super(interval, repeat);
	}

	@Override
	public void run(PushService pushService) {
		try {
			if (!(pushService.getState() instanceof StateConnected)) {
				return;
			}
			if (pushService.getSendPingTimes() - pushService.getRecvPongTimes() >= MAX_UNANSWERED_PINGS) {
				PushLog.inst().log("PushLinkKeepAliveTimerTask.run no pong for " + MAX_UNANSWERED_PINGS + " pings, reconnect");
				pushService.currentLinkReconnect();
				return;
			}
			pushService.getNetworkTransceiver().sendRequest(new APPing());
			pushService.increaseSendPingTimes();
			StateConnected.onPingSent();
		} catch (Throwable t) {
			PushLog.inst().log("PushLinkKeepAliveTimerTask.run " + t);
		}
	}
}
