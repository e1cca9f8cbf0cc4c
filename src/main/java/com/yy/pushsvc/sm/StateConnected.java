/*
 * Event handler for the logged-in state, dispatching on the numeric event code. Server pushes are
 * handled as batches: fetch from the stored max broadcast id, handle each message, save the new
 * id, acknowledge, and repeat while the server reports more. Outbound bind, unbind and tag
 * requests are sent with metrics, and their results are sent back through PushService. The static
 * ping timestamp is shared with onPingSent, which stamps each ping, and it pairs with pong events
 * to produce RTT samples.
 */
package com.yy.pushsvc.sm;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushPingMgr;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.FetchPushMsg;
import com.yy.pushsvc.msg.FetchPushMsgAck;
import com.yy.pushsvc.msg.FetchPushMsgRes;
import com.yy.pushsvc.msg.ForceOut;
import com.yy.pushsvc.msg.InternalRegCaredAppKey;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushEvtCtlInfo;
import com.yy.pushsvc.msg.PushEvtDelTagRes;
import com.yy.pushsvc.msg.PushEvtRegPushAppResV2;
import com.yy.pushsvc.msg.PushEvtSetTagRes;
import com.yy.pushsvc.msg.PushEvtUnRegPushAppResV2;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushMsgDirect;
import com.yy.pushsvc.msg.PushReqUploadTypeStates;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.RegCaredAppRes;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.msg.UnregPushApp;
import com.yy.pushsvc.msg.UnregPushAppRes;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.timertask.PushAppBindTimerTask;
import com.yy.pushsvc.timertask.PushAppUnbindTimerTask;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

/**
 * The link is up and logged in. Messages the server announces are fetched and acknowledged, each
 * one goes to PushService.handlePushMessage; pongs feed the ping bookkeeping; bind, unbind and tag
 * results go back to the app; the requests the binder posts (19, 21, 27, 29) go down the link; a
 * broken channel, a lost network or a force-out leave for StateConnectionBroken.
 */
public class StateConnected extends State {

	/** When the last ping went out, for the round-trip time of its pong. */
	private static volatile long sPingSentAt = 0;

	/**
	 * Stamping the time on entry means the first pong after connecting is measured from the moment
	 * the state began.
	 */
	public StateConnected() {
		PushLog.inst().log("StateConnected push service is connected.");
		sPingSentAt = PushTimeCalculator.getCurrentTimeMillis();
	}

	/** Called whenever a ping is sent. */
	public static void onPingSent() {
		// Written from wherever pings are sent and read on the event path, which is why the field
		// is volatile.
		sPingSentAt = PushTimeCalculator.getCurrentTimeMillis();
	}

	public void handleEvent(PushService pushSvc, int what, Object msg) {
		switch (what) {
			case 3: {
				pushSvc.increaseRecvPongTimes();
				// The stamp is cleared after one sample, so a duplicate pong cannot add a second
				// RTT. Example: ping at 10,000 ms and pong at 10,180 ms adds 180; a later pong
				// without a new ping is skipped.
				if (sPingSentAt > 0) {
					pushSvc.addRTT(PushTimeCalculator.getCurrentTimeMillis() - sPingSentAt);
					sPingSentAt = 0;
				}
				PushPingMgr.getInstance().increasePingSuccTimes();
				break;
			}
			case 7: {
				FetchPushMsg fetch = new FetchPushMsg();
				// Fetching starts after the highest broadcast id already stored, so messages
				// handled earlier are not requested again.
				fetch.mMaxBroadId = PushConfig.getPushConfig().getMaxBroadId(pushSvc.getApplicationContext());
				PushLog.inst().log("StateConnected.handleEvent push notification, fetch from broad id " + fetch.mMaxBroadId);
				pushSvc.getNetworkTransceiver().sendRequest(fetch);
				break;
			}
			case 9: {
				FetchPushMsgRes res = (FetchPushMsgRes) msg;
				FetchPushMsgAck ack = new FetchPushMsgAck();
				// Each message is handled before its id is queued for the ack. An empty batch
				// still sends an ack with no ids.
				for (PushMessage pushMsg : res.getMsgs()) {
					pushSvc.handlePushMessage(pushMsg);
					ack.mMsgIDs.add(pushMsg.msgID);
				}
				// The new max id is saved before the follow-up fetch reads it. Without that order,
				// the next request would repeat this batch.
				PushConfig.getPushConfig().setMaxBroadId(pushSvc.getApplicationContext(), res.maxBroadId);
				pushSvc.getNetworkTransceiver().sendRequest(ack);
				// mRemainer keeps the fetch-ack-fetch loop going until the server reports nothing
				// left.
				if (res.mRemainer) {
					FetchPushMsg fetch = new FetchPushMsg();
					fetch.mMaxBroadId = PushConfig.getPushConfig().getMaxBroadId(pushSvc.getApplicationContext());
					pushSvc.getNetworkTransceiver().sendRequest(fetch);
				}
				break;
			}
			case 14: {
				// A directly pushed message is handled and acknowledged by itself, without a fetch
				// round.
				PushMessage pushMsg = ((PushMsgDirect) msg).msg;
				pushSvc.handlePushMessage(pushMsg);
				FetchPushMsgAck ack = new FetchPushMsgAck();
				ack.mMsgIDs.add(pushMsg.msgID);
				pushSvc.getNetworkTransceiver().sendRequest(ack);
				break;
			}
			case 20: {
				PushEvtRegPushAppResV2 res = (PushEvtRegPushAppResV2) msg;
				PushLog.inst().log("StateConnected.handleEvent bind res=" + res.mResCode + ", account=" + res.mAccount);
				// Removes the pending bind timeout tasks now that the server has answered.
				pushSvc.getTimerWorker().removeThisKindOfTask(PushAppBindTimerTask.class.getName());
				if (res.mResCode == 200) {
					PushReporter.getInstance().reportReturnCodeToMetrics("AppBindState", "appBindResSucCnt");
				} else {
					// A failure code becomes the metric key itself; for example, 403 is counted
					// under "403".
					PushReporter.getInstance().reportReturnCodeToMetrics("AppBindState", String.valueOf(res.mResCode));
				}
				pushSvc.regPushAppRes(res.mResCode, res.mAccount, res.mAppID);
				break;
			}
			case 22: {
				PushEvtUnRegPushAppResV2 res = (PushEvtUnRegPushAppResV2) msg;
				PushLog.inst().log("StateConnected.handleEvent unbind res=" + res.mResCode + ", account=" + res.mAccount);
				// Same pattern as the bind result: cancel the unbind timeout, count success under
				// a fixed key and failure under its code, then report to PushService.
				pushSvc.getTimerWorker().removeThisKindOfTask(PushAppUnbindTimerTask.class.getName());
				PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindState",
						res.mResCode == 200 ? "appUnBindResSucCnt" : String.valueOf(res.mResCode));
				pushSvc.unregPushAppRes(res.mAppID, res.mAccount, res.mResCode);
				break;
			}
			case 15: {
				UnregPushApp res = (UnregPushApp) msg;
				// Events 15 and 16 carry unbind results of other message types, and both take the
				// same path as event 22.
				pushSvc.unregPushAppRes(res.mAppID, res.mAccount, res.mResCode);
				break;
			}
			case 16: {
				UnregPushAppRes res = (UnregPushAppRes) msg;
				pushSvc.unregPushAppRes(res.mAppID, res.mAccount, res.mResCode);
				break;
			}
			case 26: {
				PushEvtSetTagRes res = (PushEvtSetTagRes) msg;
				pushSvc.setTagRes(res.mAppID, res.mResCode);
				break;
			}
			case 28: {
				PushEvtDelTagRes res = (PushEvtDelTagRes) msg;
				pushSvc.delTagRes(res.mAppID, res.mResCode);
				break;
			}
			case 12: {
				RegCaredAppRes res = (RegCaredAppRes) msg;
				PushLog.inst().log("StateConnected.handleEvent reg cared app res=" + res.mResCode + ", appid=" + res.mAppID);
				break;
			}
			case 36: {
				// Each event 36 sends at most one queued type-state upload. When nothing is
				// queued, the RTT samples are reset instead.
				PushReqUploadTypeStates next = pushSvc.popTypeStatesToUpload();
				if (next != null) {
					pushSvc.getNetworkTransceiver().sendRequest(next);
				} else {
					pushSvc.resetRTT();
				}
				break;
			}
			case 24: {
				PushEvtCtlInfo ctlInfo = (PushEvtCtlInfo) msg;
				pushSvc.onReceivedCtlMsg(ctlInfo.mCliVersion, ctlInfo.mCtlInfos, ctlInfo.mForce);
				break;
			}
			case 1: {
				PushLoginRes loginRes = (PushLoginRes) msg;
				PushLog.inst().log("StateConnected.handleEvent relogin res=" + loginRes.resCode);
				if (loginRes.resCode == 200) {
					// A successful relogin saves the token, or "" when there is none, together
					// with the current device id and MAC. Any other result is only logged.
					pushSvc.getDB().savePushDeviceInfo(new PushDBHelper.PushDeviceInfo(
							loginRes.tokenID == null ? "" : new String(loginRes.tokenID),
							pushSvc.getCurrentDeviceID(),
							pushSvc.getCurrentMac()));
				}
				break;
			}
			case 5: {
				ForceOut forceOut = (ForceOut) msg;
				PushLog.inst().log("StateConnected.handleEvent forced out, reason=" + forceOut.mReason);
				// The state is switched before connectivity is turned off, so events that follow
				// reach StateConnectionBroken.
				pushSvc.setState(new StateConnectionBroken());
				pushSvc.resumeConnectivity(false);
				break;
			}
			case 99: {
				PushChannelState channelState = (PushChannelState) msg;
				PushLog.inst().log("StateConnected.handleEvent channel state=" + channelState.state);
				// Only channel state 2 leaves this state. Unlike events 5 and 203, connectivity is
				// not turned off here.
				if (channelState.state == 2) {
					pushSvc.setState(new StateConnectionBroken());
				}
				break;
			}
			case 203: {
				Boolean goodConnection = (Boolean) msg;
				// Only a lost network breaks the state; a good-connection event is ignored while
				// connected.
				if (!goodConnection.booleanValue()) {
					pushSvc.setState(new StateConnectionBroken());
					pushSvc.resumeConnectivity(false);
				}
				break;
			}
			case 200: {
				InternalRegCaredAppKey appKeyInfo = (InternalRegCaredAppKey) msg;
				RegCaredApp regApp = new RegCaredApp();
				// An app key with a ticket goes in the ticket map, and one without goes in the
				// plain key list. The request is sent raw under URI 11.
				if (appKeyInfo.mTicket != null) {
					regApp.appkeyTicket.put(appKeyInfo.mAppKey, appKeyInfo.mTicket);
				} else {
					regApp.appKeys.add(appKeyInfo.mAppKey);
				}
				pushSvc.getNetworkTransceiver().sendRequest(11, regApp.marshall());
				break;
			}
			case 19:
				// Bind and unbind requests are counted in metrics before they are sent, so request
				// counts can be compared with the result counts of events 20 and 22.
				PushReporter.getInstance().reportReturnCodeToMetrics("AppBindState", "appBindReqCnt");
				pushSvc.getNetworkTransceiver().sendRequest((Marshallable) msg);
				break;
			case 21:
				PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindState", "appUnBindReqCnt");
				pushSvc.getNetworkTransceiver().sendRequest((Marshallable) msg);
				break;
			case 27:
			case 29:
				pushSvc.getNetworkTransceiver().sendRequest((Marshallable) msg);
				break;
			case 202: {
				SMTimerEvent timerEvent = (SMTimerEvent) msg;
				// Timers have no effect while connected; reconnect timers are acted on only by
				// StateConnectionBroken.
				PushLog.inst().log("StateConnected.handleEvent timer " + timerEvent.key + " needs nothing while connected");
				break;
			}
			default:
				PushLog.inst().log("StateConnected.handleEvent event type=" + what + " is not handled");
				break;
		}
	}

	@Override
	public String getName() {
		return "StateConnected";
	}
}
