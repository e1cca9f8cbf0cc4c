/*
 * Timer task that retries an app unbind over HTTP once the unbind is overdue, using the app ID and
 * account set beforehand; with either one unset, run only logs.
 */
package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.PushLog;

public class PushAppUnbindTimerTask extends PushTimerTask {
	/**
	 * Sixty seconds, in milliseconds.
	 */
	public static final long INTERVAL = 60 * 1000;

	private int mAppID = -1;
	private String mAccount = null;

	public PushAppUnbindTimerTask(long delay, boolean one) {
		super(delay, one);
	}
	
	@Override
	public void run(PushService pushService) {
		try {
			PushLog.inst().log("PushAppUnbindTimerTask.run appid=" + mAppID + ", account=" + mAccount);
			if (mAppID > 0 && mAccount != null) {
				// unbind timed out, retry over http
				pushService.setAppUnBindValuebyHttp(String.valueOf(mAppID), this.mAccount);
				// The timeout metric and event go out only while the service is still connected.
				// The account must parse as a long for the event; otherwise the catch below logs
				// the NumberFormatException after the HTTP retry has been sent.
				if (pushService.getState() instanceof StateConnected) {// still connected: report the unbind timeout

					PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindState", "appUnBindResTimeoutCnt");
					PushReporter.getInstance().newReportFailEvtToHiido(
							(Long.parseLong(mAccount)),
                            "AppUnBindResEventId", "0", null,pushService.getTokenID());
                }
            }
        }
        catch(Throwable e){
			PushLog.inst().log("PushAppUnbindTimerTask,getNotificationColorInternal ,erro =" + e);
		}
        }

	public void setAppID(int appid) {
		mAppID = appid;
	}

	public void setAccount(String account) {
		mAccount = account;
	}
}
