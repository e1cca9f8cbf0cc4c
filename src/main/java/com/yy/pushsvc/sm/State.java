package com.yy.pushsvc.sm;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.SMTimerEvent;

import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public abstract class State {
	private static Map<String, SMTimer>	timerTasks	= new TreeMap<String, SMTimer>();
	protected static String SM_TIMER_KEY_FORCEOUT_TIMER = "SM_FORCED_OUT_TIMER";
	protected static String SM_TIMER_KEY_500_RECONNECT = "SM_500_RECONNECT_TIMER";
	
    /*
     * 事件处理
     * @param pushSvc 当前服务类；
     * @param what    event的类型
     * @param msg     event携带的数据
     */ 
	public abstract void handleEvent(PushService pushSvc, int what, Object msg);
	
    /*
     * 获取当前状态的名称
     * @return 状态名称
     */ 	
	public abstract String getName();
	
	protected boolean scheduleTimer(PushService pushSvc, SMTimerEvent event, long delayMS) {

		if (event.key == null) {
			return false;
		}

		synchronized (timerTasks) {

			SMTimer timer = new SMTimer(pushSvc, event);
			SMTimer old = timerTasks.put(event.key, timer);
			if (old != null) {
				old.cancel();
			}
			(new Timer(true)).schedule(timer, delayMS);

		}

		return true;

	}

	public static void stopTimer(String key) {

		synchronized (timerTasks) {

			SMTimer task = timerTasks.remove(key);
			if (task != null) {

				task.cancel();

			}

		}

	}
}
