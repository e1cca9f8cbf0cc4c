/*
 * Reports an alive event every five minutes on a dedicated HandlerThread while the task is
 * started. Each run checks whether the app is in the foreground. When that differs from
 * PushService's stored state, it stores the new state and asks for a new sub-session id before
 * reporting, then queues the next run. startTask recreates the thread if it has died and queues
 * the first report after one full delay; stopTask removes pending runs but leaves the thread
 * alive. The thread and handler are static, so every instance shares them.
 */
package com.yy.pushsvc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

class PushAliveTask {
	private static final String TAG = "PushAliveTask";

	/**
	 * 300000 ms, which is also the wait before the first report after startTask.
	 */
	private static final int DelayTime = 1000 * 60 * 5;  // 5分钟
	private static final int StartFlag = 0x01;

	private PushService context;

	private static HandlerThread reportAliveThread;
	private static Handler reportAliveHandler;

	public PushAliveTask(PushService instance) {
		context = instance;
		createTask();

	}

	private void createTask() {
		//独立线程，方便task的管理
		reportAliveThread = new HandlerThread("reportAliveThread");
		reportAliveThread.start();
		reportAliveHandler = new Handler(reportAliveThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == StartFlag) {
					try {
						//is foreground
						boolean isInFront = AppPackageUtil.isAppInFrontground(context.getApplicationContext(),
								context.getApplicationContext().getPackageName());

						int newState = 0;
						// 0 means foreground and 1 means background; this is the value kept in
						// PushService.mLastActivityState.
						newState = isInFront ? 0 : 1;

						if (PushService.mLastActivityState != newState) {
							PushService.mLastActivityState = newState;
							context.makeSubSessionid();
						}

						String aliveId = PushService.AliveSessionID;

						Log.d(TAG, "reportAlive: isInFront=" + isInFront + ",sid=" + aliveId + ",subsid:"
								+ PushService.mLastSubSessionid);

						PushReporter.getInstance().reportAliveEvent(!isInFront, aliveId, PushService.mLastSubSessionid,
								PushService.mLastActivityState, PushService.mLastActivityState, true);

						// The reschedule is inside the try, so a throw anywhere above ends the
						// periodic loop until startTask is called again.
						msg.getTarget().sendEmptyMessageDelayed(StartFlag, DelayTime);
					} catch (Throwable e) {
						PushLog.inst().log("PushAliveTask- reportAliveRunable: " + Log.getStackTraceString(e));
					}
				}
			}
		};
	}

	public void startTask() {
		// A thread that was never made or has quit is replaced with a new thread and handler
		// before any message is queued.
		if (reportAliveThread == null || !reportAliveThread.isAlive()) {
			createTask();
		}
		// Each call queues one more StartFlag message; stopTask's removeMessages clears all
		// pending ones at once.
		reportAliveHandler.sendEmptyMessageDelayed(StartFlag, DelayTime);
		PushLog.inst().log("PushAliveTask- startTask sid:" + PushService.AliveSessionID + ",subsid:"
				+ PushService.mLastSubSessionid);
	}

	public void stopTask() {
		PushLog.inst().log("PushAliveTask- stopTask sid:" + PushService.AliveSessionID + ",subsid:"
				+ PushService.mLastSubSessionid);
		if (reportAliveHandler != null) {
			reportAliveHandler.removeMessages(StartFlag);
		}
	}
}
