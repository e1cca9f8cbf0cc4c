/*
 * Activity whose creation notifies GTServiceManager and starts the push service through
 * PushMgr.init, with a null second argument and an empty string. It then initialises PushReporter
 * with itself and reports the start both to metrics and as an event. An Exception at any step is
 * logged and skips the steps after it; nothing in this code finishes the activity.
 */
package com.yy.pushsvc.keeplive.activity;

import android.app.Activity;
import android.os.Bundle;

import com.igexin.sdk.GTServiceManager;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

public class KeepAliveActivity extends Activity {
	private static final String TAG = "KeepAliveActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			GTServiceManager.getInstance().onActivityCreate(this);

			PushLog.inst().log("KeepAliveActivity, onCreate: start pushservice from KeepAliveActivity.");
			PushMgr.getInstace().init(this, null, "");

			PushLog.inst().log("KeepAliveActivity, onCreate: has already start pushservice");
			PushReporter.getInstance().init(this);
			PushReporter.getInstance().newReportReturnCodeToMetrics("GeTuiStartActivityState", "StartActivitySuccess");
			PushReporter.getInstance().newReportSucEvtToHiido(0L, "StartActivityEventId", null);
		} catch (Exception e) {
			PushLog.inst().log("KeepAliveActivity.onCreate, exception:" + StringUtil.exception2String(e));
		}
	}
}
