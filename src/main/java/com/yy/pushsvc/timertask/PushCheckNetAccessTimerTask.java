/*
 * Periodic task that, when the service is not connected but a network is available, probes
 * internet access on a pool thread and posts the result to the service's main thread as event 204.
 */
package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.StringUtil;

public class PushCheckNetAccessTimerTask extends PushTimerTask {
	/**
	 * Thirty minutes, in milliseconds.
	 */
	public static final long INTERVAL = 30 * 60 * 1000;

	public PushCheckNetAccessTimerTask(long delay, boolean one) {
		super(delay, one);
	}

	@Override
	public void run(final PushService pushService) {
		try {
			PushLog.inst().log("PushCheckNetAccessTimerTask.run, current state=" + pushService.getState().getName() + ", net=" + NetUtil.isNetworkAvailable(pushService));
			// Skips the probe when already connected or offline, so it runs only when a connection
			// is missing although a network is present.
			if (pushService.getState() instanceof StateConnected) {
				return;
			}

			if (!NetUtil.isNetworkAvailable(pushService)) {
				return;
			}

			// The probe runs on PushThreadPool rather than the calling thread, and its result
			// reaches the service only through sendEventToServiceOnMainThread. It catches its own
			// exceptions because the outer catch cannot see errors thrown on the pool thread.
			Runnable networkChecker = new Runnable() {
				@Override
				public void run() {
					PushLog.inst().log("PushCheckNetAccessTimerTask.run thread run, ping internet start");
					try {
						Thread.currentThread().setName("YY_Push_CheckNet");
						NetUtil.ENetworkAccess access = NetUtil.getAccessToCurrentNetwork(pushService.getApplicationContext());
						pushService.sendEventToServiceOnMainThread(204, access);
						PushLog.inst().log("PushCheckNetAccessTimerTask.run thread run, ping internet end, getAccessToCurrentNetwork=" + access.toString());
					} catch (Exception e) {
						PushLog.inst().log("PushCheckNetAccessTimerTask.run thread run, getAccessToCurrentNetwork has error: " + StringUtil.exception2String(e));
					}
				}
			};

			PushThreadPool.getPool().execute(networkChecker);

		}
		catch(Throwable e){
			PushLog.inst().log("PushCheckNetAccessTimerTask,getNotificationColorInternal ,erro =" + e);
		}
        }
}
