package com.yy.pushsvc.jni;

import com.yy.pushsvc.Marshallable;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.EventType;
import com.yy.pushsvc.util.PushLog;

/**
 * Decodes each native event into its message (EventType.newMessage) and posts it to the push
 * service's main thread; types without a message class are dropped.
 */
public class PushNativeEventHandler implements INativeEventHandler {
	private final PushService mService;

	public PushNativeEventHandler(PushService service) {
		mService = service;
	}

	@Override
	public void onEvent(int type, byte[] data) {
		Marshallable msg = EventType.newMessage(type);
		if (msg == null) {
			PushLog.inst().log("PushNativeEventHandler.onEvent unknown type=" + type);
			return;
		}
		try {
			msg.unmarshall(data);
		} catch (Throwable t) {
			PushLog.inst().log("PushNativeEventHandler.onEvent type=" + type + " unmarshall failed: " + t);
			return;
		}
		mService.sendEventToServiceOnMainThread(type, msg);
	}
}
