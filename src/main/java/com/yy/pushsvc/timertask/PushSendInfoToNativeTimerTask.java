package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.PushLog;

/**
 * Every minute while the link is not up, gives the native core the device, channel and token
 * facts again, so its next login uses fresh ones.
 */
public class PushSendInfoToNativeTimerTask extends PushTimerTask {

	public PushSendInfoToNativeTimerTask(long interval, boolean repeat) {
		super(interval, repeat);
	}

	@Override
	public void run(PushService pushService) {
		try {
			if (!(pushService.getState() instanceof StateConnected)) {
				pushService.setPushInfo2JNI();
			}
		} catch (Throwable t) {
			PushLog.inst().log("PushSendInfoToNativeTimerTask.run " + t);
		}
	}
}
