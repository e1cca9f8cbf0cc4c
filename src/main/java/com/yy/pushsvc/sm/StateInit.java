package com.yy.pushsvc.sm;

import com.yy.pushsvc.HttpTaskMgr;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.WakeUpHelper;
import com.yy.pushsvc.msg.PushEvtCtlInfo;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;

public class StateInit extends State {

	public StateInit() {
		
		PushLog.inst().log("StateInit PushService is initializing.");
		
	}
    /*
     * 事件处理
     * @param pushSvc 当前服务类；
     * @param what    event的类型
     * @param msg     event携带的数据
     */ 	
	public void handleEvent(PushService pushSvc, int what, Object msg) {
		
		//登录到服务器的回复
		if(what == 1) {

			PushLoginRes loginRes = ((PushLoginRes)msg);
			PushLog.inst().log("StateInit.handleEvent push service received login response, in init state. rescode = "+loginRes.resCode+", and token= "+(loginRes.tokenID == null ? null : new String(loginRes.tokenID)));
			if(loginRes.resCode == 200) {	//成功

				PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResSucCnt");
				if (loginRes.tokenID != null) {
					PushLog.inst().log("StateInit.handleEvent set tag to http task");
					HttpTaskMgr.instance().setTag("TOKEN-"+new String(loginRes.tokenID));
				}
				pushSvc.getDB().savePushDeviceInfo(new PushDBHelper.PushDeviceInfo(
						loginRes.tokenID == null ? "" : new String(loginRes.tokenID),
						pushSvc.getCurrentDeviceID(),
						pushSvc.getCurrentMac()));

				pushSvc.sendToken2App();

				//report success event
				PushReporter.getInstance().newReportSucEvtToHiido(pushSvc.getAccoutFromDB(), "LoginPushResEventId", pushSvc.getTokenID());

				//转向CONNECTING状态
				pushSvc.setState(new StateConnecting());
				if (WakeUpHelper.instance().getServiceAutoStart()) 	{
					PushLog.inst().log("StateInit.handleEvent service is waked up");
					WakeUpHelper.instance().resetServiceAutoStart();
				} else {
					PushLog.inst().log("StateInit.handleEvent service is not waked up");
				}
			} else { //失败

				PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResFailCnt");
				PushReporter.getInstance().newReportFailEvtToHiido(pushSvc.getAccoutFromDB(), "LoginPushResEventId",
						Integer.toString(loginRes.resCode), null, pushSvc.getTokenID());

				PushReporter.getInstance().reportReturnCodeToMetrics("YYTokenState", Integer.toString(loginRes.resCode));
				PushReporter.getInstance().newReportFailEvtToHiido(pushSvc.getAccoutFromDB(), "YyTokenResEventId",
						Integer.toString(loginRes.resCode), null, pushSvc.getTokenID());

				pushSvc.increaseLoginResNot200Times();
				PushLog.inst().log("StateInit.handleEvent push service login failed, start a timer to login again. times="
						+ pushSvc.getLoginResNot200Times());
				if (pushSvc.getLoginResNot200Times() == 3) {
					pushSvc.resetLoginResNot200Times();
					pushSvc.resetPushDeviceInfo();
					pushSvc.setPushInfo2JNI();
				}
				//启动定时器，在定时到号时重新发送登录请求
				SMTimerEvent timerEvent = new SMTimerEvent();
				timerEvent.key = SM_TIMER_KEY_500_RECONNECT;
				scheduleTimer(pushSvc, timerEvent, 60*1000);
			}
						
		} else if(what == 203) {
			
			Boolean goodConnection = (Boolean) (msg);

			pushSvc.resumeConnectivity(goodConnection.booleanValue());
				
		} else if(what == 202) { //定时器到号

			SMTimerEvent timerEvent = (SMTimerEvent)msg;
			
			if(timerEvent.key.equals(SM_TIMER_KEY_500_RECONNECT)) {
				PushLog.inst().log("StateInit.handleEvent timer fired, try to login again.");
				pushSvc.resumeConnectivity(false);
				pushSvc.resumeConnectivity(true);
			}
		
		} else if (what == 24) {  //控制信息
			
			PushEvtCtlInfo ctlInfo = ((PushEvtCtlInfo)msg);
			
			PushLog.inst().log("StateInit.handleEvent PushEvtCtlInfo ver="+ctlInfo.mCliVersion);
			pushSvc.onReceivedCtlMsg(ctlInfo.mCliVersion,ctlInfo.mCtlInfos,ctlInfo.mForce);
			
		} else if (what == 50) {
			PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushReqCnt");
			PushReporter.getInstance().reportReturnCodeToMetrics("YYTokenState", "YYTokenReqCnt");
		} else if (what == 51) {
			PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResTimeOutCnt");
			PushReporter.getInstance().newReportFailEvtToHiido(pushSvc.getAccoutFromDB(), "LoginPushResEventId",
						"0", null, pushSvc.getTokenID());
			PushReporter.getInstance().reportReturnCodeToMetrics("YYTokenState", "520");
			PushReporter.getInstance().newReportFailEvtToHiido(pushSvc.getAccoutFromDB(), "YyTokenResEventId",
						"0", null, pushSvc.getTokenID());
		} else {
			
			PushLog.inst().log("StateInit.handleEvent event type="+what+" is not handled");
		}
		
	}
	
	@Override
	public String getName() {
		
		return "StateInit";
	}

}
