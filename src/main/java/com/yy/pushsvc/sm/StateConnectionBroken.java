/*
 * Event handler for the state after a connected link has dropped. Network-quality events switch
 * connectivity on or off. A failed login schedules a 60 s reconnect timer, and that timer, or the
 * force-out timer, restarts connectivity by turning it off and on. Channel state 1 re-registers
 * every known app key and moves to StateConnected. Login request, result and timeout events are
 * also counted in metrics.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushEvtCtlInfo;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;

/**
 * The link broke after it was up. Network changes turn connectivity off and on; when the link is
 * back (channel state 1) the cared apps are registered again and the state is StateConnected.
 */
public class StateConnectionBroken extends State {

	public StateConnectionBroken() {
		PushLog.inst().log("StateConnectionBroken push service connection is broken.");
	}

	public void handleEvent(PushService pushSvc, int what, Object msg) {
		if (what == 203) {
			Boolean goodConnection = (Boolean) msg;
			// The event value maps straight through: true turns connectivity on and false turns it
			// off.
			pushSvc.resumeConnectivity(goodConnection.booleanValue());
		} else if (what == 99) {
			PushChannelState channelState = (PushChannelState) msg;
			PushLog.inst().log("StateConnectionBroken.handleEvent channel state=" + channelState.state);
			if (channelState.state == 1) {
				RegCaredApp regApp = new RegCaredApp();
				for (Map.Entry<Integer, byte[]> appKeyTicket : pushSvc.getAllRegisterAppKeysToTickets().entrySet()) {
					// App key 0 is never re-registered.
					if (appKeyTicket.getKey() == 0) {
						continue;
					}
					if (appKeyTicket.getValue() != null) {
						regApp.appkeyTicket.put(appKeyTicket.getKey(), appKeyTicket.getValue());
					} else {
						regApp.appKeys.add(appKeyTicket.getKey());
					}
				}
				// Nothing is sent when no key other than 0 is known, but the move to
				// StateConnected below happens in either case.
				if (regApp.appKeys.size() > 0 || regApp.appkeyTicket.size() > 0) {
					pushSvc.getNetworkTransceiver().sendRequest(11, regApp.marshall());
				}
				pushSvc.setState(new StateConnected());
			}
		} else if (what == 1) {
			PushLoginRes loginRes = (PushLoginRes) msg;
			PushLog.inst().log("StateConnectionBroken.handleEvent login res=" + loginRes.resCode);
			if (loginRes.resCode == 200) {
				PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResSucCnt");
				pushSvc.getDB().savePushDeviceInfo(new PushDBHelper.PushDeviceInfo(
						loginRes.tokenID == null ? "" : new String(loginRes.tokenID),
						pushSvc.getCurrentDeviceID(),
						pushSvc.getCurrentMac()));
			} else {
				PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResFailCnt");
				SMTimerEvent timerEvent = new SMTimerEvent();
				timerEvent.key = SM_TIMER_KEY_500_RECONNECT;
				// A failed login retries after 60 * 1000 = 60,000 ms, through event 202 with this
				// key.
				scheduleTimer(pushSvc, timerEvent, 60 * 1000);
			}
		} else if (what == 202) {
			SMTimerEvent timerEvent = (SMTimerEvent) msg;
			// Only the reconnect and force-out keys act here; any other timer key is ignored
			// without a log.
			if (SM_TIMER_KEY_500_RECONNECT.equals(timerEvent.key) || SM_TIMER_KEY_FORCEOUT_TIMER.equals(timerEvent.key)) {
				PushLog.inst().log("StateConnectionBroken.handleEvent timer " + timerEvent.key + " fired, reconnect");
				// Turning connectivity off before turning it on forces a fresh link rather than
				// keeping a half-open one.
				pushSvc.resumeConnectivity(false);
				pushSvc.resumeConnectivity(true);
			}
		} else if (what == 24) {
			PushEvtCtlInfo ctlInfo = (PushEvtCtlInfo) msg;
			pushSvc.onReceivedCtlMsg(ctlInfo.mCliVersion, ctlInfo.mCtlInfos, ctlInfo.mForce);
		} else if (what == 50) {
			PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushReqCnt");
		} else if (what == 51) {
			PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResTimeOutCnt");
		} else {
			PushLog.inst().log("StateConnectionBroken.handleEvent event type=" + what + " is not handled");
		}
	}

	@Override
	public String getName() {
		return "StateConnectionBroken";
	}
}
