/*
 * Routes broadcasts, tagged by their PushBroadcastType extra, to the PushService supplied through
 * setPushService. A clicked-notification type calls onClickNotification and an app-received type
 * calls onAppReceivedPushMsg, each with the MsgID extra. A null intent, a missing type or any
 * other type is ignored without logging.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.util.PushLog;

public class PushServiceBroadcastReceiver extends BroadcastReceiver {
	
	private PushService pushService = null;

	public void setPushService(PushService ps) {
		pushService = ps;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String broadcastType = intent.getStringExtra("PushBroadcastType");
		if (broadcastType == null) {
			return;
		}

		if (broadcastType.equals("ClickedNotificationMsgID")) {
			// -1 is the sentinel for a missing MsgID, so a message whose real ID is -1 is also
			// rejected and only logged.
			long msgID = intent.getLongExtra("MsgID", -1L);
			if (msgID != -1L) {
				PushLog.inst().log("PushServiceBroadcastReceiver.onReceive on clicked msgID=" + msgID);
				pushService.onClickNotification(msgID);
			} else {
				PushLog.inst().log("PushServiceBroadcastReceiver.onReceive on clicked failed");
			}
		} else if (broadcastType.equals("AppMsgReceived")) {
			long msgID = intent.getLongExtra("MsgID", -1L);
			if (msgID != -1L) {
				pushService.onAppReceivedPushMsg(msgID);
			} else {
				PushLog.inst().log("PushServiceBroadcastReceiver.onReceive on app received failed");
			}
		}
	}
}
