package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushConfigHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

/**
 * Checks every 5 s whether the collected states are due for upload (the interval the server set,
 * counted from the last upload) and uploads them while the link is up.
 */
public class PushUploadCollectedStatesTimerTask extends PushTimerTask {

	public PushUploadCollectedStatesTimerTask(long interval, boolean repeat) {
		super(interval, repeat);
	}

	@Override
	public void run(PushService pushService) {
		try {
			if (!(pushService.getState() instanceof StateConnected) || pushService.getDB() == null) {
				return;
			}
			PushDBHelper.PushCmdTime last = pushService.getDB().getCmdTime("PushCmdUploadCollectionInfo");
			long now = PushTimeCalculator.getCurrentTimeSecond();
			if (last == null || now - last.mTime >= PushConfigHelper.getInstance().getIntervalOfReportingCollectionStates()) {
				pushService.uploadPushStatesToServer();
			}
		} catch (Throwable t) {
			PushLog.inst().log("PushUploadCollectedStatesTimerTask.run " + t);
		}
	}
}
