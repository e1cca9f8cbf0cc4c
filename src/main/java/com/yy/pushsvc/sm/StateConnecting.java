package com.yy.pushsvc.sm;

import android.content.Intent;
import android.util.Log;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.HttpTaskMgr;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.WakeUpHelper;
import com.yy.pushsvc.msg.PushChannelState;
import com.yy.pushsvc.msg.PushEvtCtlInfo;
import com.yy.pushsvc.msg.PushLoginRes;
import com.yy.pushsvc.msg.RegCaredApp;
import com.yy.pushsvc.msg.SMTimerEvent;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;

public class StateConnecting extends State {
	
	private static String TAG = "StateConnecting";

	public StateConnecting() {
		
		PushLog.inst().log("StateConnecting push service is connecting...");
		
	}

    /*
     * 事件处理
     * @param pushSvc 当前服务类；
     * @param what    event的类型
     * @param msg     event携带的数据
     */ 	
	public void handleEvent(PushService pushSvc, int what, Object msg) {
		
		//处理网络状态改变事件
		if(what == 99) {
		
			PushChannelState channelState = (PushChannelState) msg;
			PushLog.inst().log("StateConnecting.handleEvent channel changed. msg.state == "+channelState.state);
			if(channelState.state == 1) { //已经连接上了网络

				PushLog.inst().log("StateConnecting.handleEvent channel changed.. register apps.");				
				//注册关注应用
				RegCaredApp regApp = new RegCaredApp();
	    		for(Map.Entry<Integer, byte[]> appKeyTicket : pushSvc.getAllRegisterAppKeysToTickets().entrySet()) {

    				if(appKeyTicket.getKey() == 0) {
		
						continue;

					}
					if(appKeyTicket.getValue() != null) {

						regApp.appkeyTicket.put(appKeyTicket.getKey(), appKeyTicket.getValue());

					}else {
						
						regApp.appKeys.add(appKeyTicket.getKey());

					}
			
    			}

				if(regApp.appKeys.size() > 0 || regApp.appkeyTicket.size() > 0){
					
					pushSvc.getNetworkTransceiver().sendRequest(11, regApp.marshall());

				}

				//转向CONNECTED状态
				pushSvc.setState(new StateConnected());				
				return;
			}else if(channelState.state == 2) {  //网络出错

				PushLog.inst().log("StateConnecting.handleEvent Received connection error from underlying network, in connecting state.");

				//转向CONNECTION_BROKEN状态
				pushSvc.setState(new StateConnectionBroken());				
				return;
			}
						
		}else if(what == 1) { //登录到服务器的响应

			PushLoginRes loginRes = ((PushLoginRes)msg);
			
			if(loginRes.resCode == 200) {
				
				PushLog.inst().log("StateConnecting.handleEvent successfully login to push server, token = " + (loginRes.tokenID == null ? "" : new String(loginRes.tokenID)));
				if (loginRes.tokenID == null){
					Log.e(TAG,"handleEvent: tokenid = null");
				} else {
					Log.e(TAG,"handleEvent: tokenid = " + new String(loginRes.tokenID));
				}

				pushSvc.getDB().savePushDeviceInfo(new PushDBHelper.PushDeviceInfo(
						loginRes.tokenID == null ? "" : new String(loginRes.tokenID),
						pushSvc.getCurrentDeviceID(),
						pushSvc.getCurrentMac()));

				pushSvc.sendToken2App();
				
				//report return code
				PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResSucCnt");
				if (loginRes.tokenID != null) {
					PushLog.inst().log("StateConnecting.handleEvent set tag to http task");
					HttpTaskMgr.instance().setTag("TOKEN-"+new String(loginRes.tokenID));
				}
				
				//report success event
				PushReporter.getInstance().newReportSucEvtToHiido(pushSvc.getAccoutFromDB(), "LoginPushResEventId", pushSvc.getTokenID());

				PushLog.inst().log("StateConnecting.handleEvent RegCaredApp loginRes.resCode == 200");				
				//注册关注应用
				RegCaredApp regApp = new RegCaredApp();

				if (WakeUpHelper.instance().getServiceAutoStart()) 	{
					PushLog.inst().log("StateConnecting.handleEvent service is waked up");
					WakeUpHelper.instance().resetServiceAutoStart();
				} else {
					PushLog.inst().log("StateConnecting.handleEvent service is not waked up");
				}

	    		for(Map.Entry<Integer, byte[]> appKeyTicket : pushSvc.getAllRegisterAppKeysToTickets().entrySet()) {

    				if(appKeyTicket.getKey() == 0) {
    					
						continue;

					}
					if(appKeyTicket.getValue() != null) {
						
						regApp.appkeyTicket.put(appKeyTicket.getKey(), appKeyTicket.getValue());

					}else {
						
						regApp.appKeys.add(appKeyTicket.getKey());

					}
			
    			}

				if(regApp.appKeys.size() > 0 || regApp.appkeyTicket.size() > 0){
					PushLog.inst().log("StateConnecting.handleEvent RegCaredApp loginRes.resCode == 200 send req");
					pushSvc.getNetworkTransceiver().sendRequest(11, regApp.marshall());

				}

				if(pushSvc.getDB() != null && pushSvc.getAutoBindTimes() < 1) {
					//服务端登录成功后，自动绑定uid
		 			TicketInfo tiecketInfo = PushMgr.getInstace().getTiecketInfo();			
					if(tiecketInfo != null) {
						PushLog.inst().log("StateConnecting.handleEvent autoBind account = "+tiecketInfo);
						Intent tokenInoutCallbackIent = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
						tokenInoutCallbackIent.setPackage(pushSvc.getApplicationContext().getPackageName());
	    				tokenInoutCallbackIent.putExtra("AutoAppBindAccount",tiecketInfo.uid);
	    				pushSvc.sendBroadcast(tokenInoutCallbackIent);
					}
				
				}

			} else {
				
				PushReporter.getInstance().reportReturnCodeToMetrics("LoginPushState", "LoginPushResFailCnt");
				PushReporter.getInstance().newReportFailEvtToHiido(pushSvc.getAccoutFromDB(), "LoginPushResEventId",
						Integer.toString(loginRes.resCode), null, pushSvc.getTokenID());
				PushReporter.getInstance().reportReturnCodeToMetrics("YYTokenState", Integer.toString(loginRes.resCode));
				PushReporter.getInstance().newReportFailEvtToHiido(pushSvc.getAccoutFromDB(), "YyTokenResEventId",
						Integer.toString(loginRes.resCode), null, pushSvc.getTokenID());
				pushSvc.increaseLoginResNot200Times();
				PushLog.inst().log("StateConnecting.handleEvent login to the push server failed,start a timer and try again later."
						+ " times=" + pushSvc.getLoginResNot200Times());

				if (pushSvc.getLoginResNot200Times() == 3) {
					pushSvc.resetLoginResNot200Times();
					pushSvc.resetPushDeviceInfo();
					pushSvc.setPushInfo2JNI();
				}
				//启动定时器，在定时到号时重新发送登录请求
				SMTimerEvent timerEvent = new SMTimerEvent();
				timerEvent.key = SM_TIMER_KEY_500_RECONNECT;
				scheduleTimer(pushSvc, timerEvent, 60 * 1000);
			
			}
			
			return;
						
		} else if(what == 203) {
			
				Boolean goodConnection = (Boolean) (msg);
				pushSvc.resumeConnectivity(goodConnection.booleanValue());
				return;
		
		} else if(what == 202) { //定时器到号

			SMTimerEvent timerEvent = (SMTimerEvent)msg;
			
			if(timerEvent.key.equals(SM_TIMER_KEY_500_RECONNECT)) {
				PushLog.inst().log("StateConnecting.handleEvent timer fired in connecting state, try to login to push server again.");				
				pushSvc.resumeConnectivity(false);
				pushSvc.resumeConnectivity(true);
			}
			return;
		
		} else if (what == 24) {  //控制信息
			PushEvtCtlInfo ctlInfo = ((PushEvtCtlInfo)msg);
			PushLog.inst().log("StateConnecting.handleEvent PushEvtCtlInfo ver="+ctlInfo.mCliVersion);
			pushSvc.onReceivedCtlMsg(ctlInfo.mCliVersion, ctlInfo.mCtlInfos, ctlInfo.mForce);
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
			PushLog.inst().log("StateConnecting.handleEvent event type="+what+" is not handled");
		}
		
	}
    /*
     * 获取当前状态的名称
     * @return 状态名称
     */ 	
	@Override
	public String getName() {		
		return "StateConnecting";
	}

}
