/*
 * Timer task that retries an app bind over HTTP when the bind has not completed in time. The owner
 * sets the app ID and ticket before it runs; until both are set, run only logs.
 */
package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.util.PushLog;

public class PushAppBindTimerTask extends PushTimerTask {
	/**
	 * Not final, so the 30-second default in milliseconds can be reassigned at runtime.
	 */
	public static long INTERVAL = 30 * 1000;

	private int mAppID = -1;
	private TicketInfo mTicketInfo;

	public PushAppBindTimerTask(long delay, boolean one) {
		super(delay, one);
	}

	@Override
	public void run(PushService pushService) {
		try {
			PushLog.inst().log("PushAppBindTimerTask.run appid=" + mAppID + ", account=" + mTicketInfo);
			if (mAppID > 0 && mTicketInfo != null) {
				// bind timed out, retry over http
				pushService.setAppBindValuebyHttp(pushService, String.valueOf(mAppID), this.mTicketInfo);
				// The timeout is reported only while the service is still connected, but the HTTP
				// retry happens either way. A non-numeric uid makes parseLong throw, which the
				// Throwable catch logs after the retry has already been sent.
				if (pushService.getState() instanceof StateConnected) {// still connected: report the bind timeout

					PushReporter.getInstance().reportReturnCodeToMetrics("AppBindState", "appBindResTimeoutCnt");
					PushReporter.getInstance().newReportFailEvtToHiido(
							(Long.parseLong(mTicketInfo.uid)),
                            "AppBindResEventId", "0", null,pushService.getTokenID());
                }
            }
        }
        catch(Throwable e){
			PushLog.inst().log("PushAppBindTimerTask,getNotificationColorInternal ,erro =" + e);
		}
        }

	public void setAppID(int appid) {
		mAppID = appid;
	}

	/**
	 * Also persists the ticket through PushMgr, so this setter has an effect beyond this task.
	 */
	public void setAccount(TicketInfo tik) {
		mTicketInfo = tik;
		PushMgr.getInstace().savePushAccountToPersistence(mTicketInfo);
	}
}
