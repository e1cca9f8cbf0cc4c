package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.PushTimeCalculator;

/**
 * Every minute, stretches the open rows of the state timelines (service running, network, link,
 * app running) to now; a changed app state opens a new row.
 */
public class PushStateCollectionTimerTask extends PushTimerTask {

	public PushStateCollectionTimerTask(long interval, boolean repeat) {
		super(interval, repeat);
	}

	@Override
	public void run(final PushService pushService) {
		final PushDBHelper db = pushService.getDB();
		if (db == null) {
			return;
		}
		PushThreadPool.getPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					long now = PushTimeCalculator.getCurrentTimeSecond();
					db.updatePushSvcRunningTime(now);
					db.updateNetworkStatusToTimeTable(now);
					db.updateTcpStatusToTimetable(now);
					int appState = AppPackageUtil.getAppRunningStatus(pushService);
					db.updateAppRunningStatusToTimeTable(now);
					if (appState != db.getLastAppRunningStatus()) {
						db.addAppRunningStatusToTimeTable(appState, now, now);
					}
				} catch (Throwable t) {
					PushLog.inst().log("PushStateCollectionTimerTask.run " + t);
				}
			}
		});
	}
}
