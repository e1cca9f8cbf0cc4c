/*
 * Drives periodic push-service jobs from one java.util.Timer whose one-shot TimerTask only posts a
 * HANDLER_FLAG message to a main-looper Handler, so onTimer and every PushTimerTask.run execute on
 * the main thread. Each onTimer pass runs the due tasks in mTaskList, drops non-repeating ones,
 * merges tasks queued by addTaskInTask, then schedules the next one-shot fire. The next delay
 * comes from six per-kind countdowns in timerTaskExecuteNeedTime: each pass subtracts the elapsed
 * period, refills expired ones from the matching task's interval, and picks the smallest. The two
 * screen methods rewrite the keep-alive countdown and reschedule mid-period.
 */
package com.yy.pushsvc.timertask;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.pushsvc.PushService;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class PushTimerWorker {
	
	private PushService mPushService;
	/**
	 * Message what value marking a timer tick; onTimer ignores any other value.
	 */
	private static final int HANDLER_FLAG = 123454321;

	private ArrayList<PushTimerTask> mTaskList = null;
	/**
	 * Holds tasks added from inside a running task; they join mTaskList only after the onTimer
	 * loop, since adding to mTaskList during its for-each would throw
	 * ConcurrentModificationException.
	 */
	private ArrayList<PushTimerTask> mTaskToAddList = null;
	private ArrayList<PushTimerTask> mTaskToRemovedList = null;
	
	
	private Handler mHandler = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private static final long TIMER_INTERVAL = 1000;
	private long timerIntervalFlag = TIMER_INTERVAL; //定时器当前的时间间隔
	/**
	 * Indices 0 to 5 map to the task classes matched in getCurrentTimerTaskInterval, in the same
	 * order as the assignments in the constructor.
	 */
	private long [] timerTaskExecuteNeedTime = new long[6]; //按照定时器任务需要多长时间被执行一次来计算,
	                                                        //通过定时器任务多长时间被执行一次来设置定时器下一次使用的interval  
	private long timerStartTime = 0;//timer开始记时时间
	/**
	 * Cleared at the start of each onTimer and set again once the next fire is scheduled, so
	 * screenFromOnToOffReCalculateNextTimerPeriod only subtracts elapsed time when timerStartTime
	 * belongs to the pending fire.
	 */
	private boolean bIsCalculatedStartTime = false;//表明timerStartTime是否设置了,false,未设置,true,设置了
	
	public PushTimerWorker(PushService service){
		mTaskList =  new ArrayList<PushTimerTask>();//default 10
		mTaskToAddList = new ArrayList<PushTimerTask>();//default 10
		mTaskToRemovedList = new ArrayList<PushTimerTask>();//default 10
        // Bound to the main looper, so the Timer thread only posts messages and all task work runs
        // on the main thread.
        mHandler = new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg){
				if(msg != null){
					PushTimerWorker.this.onTimer(msg.what);
				}
			}
		};
		mTimer = new Timer();
		mPushService = service;
		// A TimerTask cannot be scheduled twice, so this first instance is used only by start and
		// later passes build new ones.
		mTimerTask = new TimerTask(){
			public void run(){
				Thread.currentThread().setName("YY_Push_Timer");
				Message msg = PushTimerWorker.this.mHandler.obtainMessage();
				msg.what = HANDLER_FLAG;
				PushTimerWorker.this.mHandler.sendMessage(msg);
			}
		};
		timerTaskExecuteNeedTime[0] = 60000; //发送信息到native层
		timerTaskExecuteNeedTime[1] = 60000; //收集Push库的状态信息
		timerTaskExecuteNeedTime[2] = 30000; //保持与服务器连接的心跳维持信息包即保活信息
		timerTaskExecuteNeedTime[3] = 5000;  //增加批量上传语义的状态信息
		timerTaskExecuteNeedTime[4] = 30*60000; //检查网络接入状态的变化，无需更改timer redo
		timerTaskExecuteNeedTime[5] = 30*60000; //监控连接状态
	}
	
	public void start(){
		PushLog.inst().log("PushTimerWorker.start enter, sdk ver="+Build.VERSION.SDK);
		// With the default countdowns the smallest is 5000, so the first tick comes five seconds
		// after start.
		timerIntervalFlag = calculateRealTimerPeriod(); //挑选所有定时器任务中间隔执行时间最短的一个并启动定时器
		PushLog.inst().log("PushTimerWorker.onTimer, FirstTimerPeriod = "+timerIntervalFlag);
		mTimer.schedule(mTimerTask, timerIntervalFlag);
	}
	
	public void stop(){
		PushLog.inst().log("PushTimerWorker.stop enter");
		// A cancelled Timer discards the pending fire and throws IllegalStateException on any
		// later schedule.
		mTimer.cancel();
	}

	private void onTimer(int type){
		final String tag = "onTimer";
		PushLog.inst().log("PushTimerWorker."+tag+", "+"currentTimerPeriod is = "+timerIntervalFlag);
		bIsCalculatedStartTime = false;
		switch (type) {
		case HANDLER_FLAG:
			if(mTaskList != null){
				synchronized(mTaskList){
					try{
						if(mTaskList != null && mTaskList.size() > 0){
							long currentDate = PushTimeCalculator.getCurrentTimeMillis();
							//判断每个定时器任务到了执行的时间没有
							if(mTaskToRemovedList == null){
								mTaskToRemovedList = new ArrayList<PushTimerTask>();	
							}
							else{
								mTaskToRemovedList.clear();
							}
							for (PushTimerTask task : mTaskList) {
								if (task != null){
									//为每个task计算是否可以马上执行的时间时，加入2%的余地
									if(currentDate-task.getLastActiveTime() >= task.getInterval()* 0.98){
										task.run(mPushService);
										// currentDate is read once before the loop, so every task
										// run in this pass gets the same lastActiveTime.
										task.setLastActiveTime(currentDate); //update time

										if(!task.getRepeat()){
											mTaskToRemovedList.add(task);
										}	
									}else{
										// After the clock is set back the elapsed time stays
										// negative until it catches up; resetting lastActiveTime
										// restarts the wait from now instead.
										if(currentDate < task.getLastActiveTime()){//时钟被往回调了
											PushLog.inst().log("PushTimerWorker."+tag+", "+task.getClass().getName()+" current time < last active time");
											task.setLastActiveTime(currentDate);
										}
									}
								}
							}
							
							//remove task after this onTimer
							for (PushTimerTask task : mTaskToRemovedList) {
								// ArrayList.remove(Object) drops the first element equal to task.
								if(!mTaskList.remove(task)){									
									PushLog.inst().log("PushTimerWorker."+tag+", remove task="+task.getClass().getName()+" failed");
								}
							}
							mTaskToRemovedList.clear();
							
							//add task after this onTimer
							for (PushTimerTask task : mTaskToAddList) {
								// Pending additions are merged only when mTaskList was non-empty
								// on this tick; otherwise they stay queued.
								if(!mTaskList.add(task)){
									PushLog.inst().log("PushTimerWorker."+tag+", add task="+task.getClass().getName()+" failed");
								}							
							}
							mTaskToAddList.clear();
						}
						
						// A fresh TimerTask is needed because the one that just fired cannot be
						// scheduled again.
						mTimerTask = new TimerTask(){
							public void run(){
								Message msg = PushTimerWorker.this.mHandler.obtainMessage();
								msg.what = HANDLER_FLAG;
								PushTimerWorker.this.mHandler.sendMessage(msg);
							}
						};
						// Countdowns are reduced by the old timerIntervalFlag before it is
						// replaced. With defaults after the first 5000 ms tick, entries become
						// 55000, 55000, 25000, 0, and index 3 is refilled from the upload task's
						// interval, or 1000 if none is listed.
						reCalculateAllTimerTasksExecuteNeedTime();
						timerIntervalFlag = calculateRealTimerPeriod();
						mTimer.schedule(mTimerTask, timerIntervalFlag);
						// Recorded after scheduling so the screen-change path can subtract time
						// already waited.
						timerStartTime = PushTimeCalculator.getCurrentTimeMillis();
						bIsCalculatedStartTime = true;
					}catch(Exception e){
						PushLog.inst().log("PushTimerWorker."+tag+", error: "+StringUtil.exception2String(e));
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	public void addTask(PushTimerTask task){
		if (task != null && mTaskList != null) {
			PushLog.inst().log("PushTimerWorker.addTask enter, task=" + task.getClass().getName() + ", interval=" + task.getInterval() + ", repeat=" + task.getRepeat());
			synchronized(mTaskList){
				if(mTaskList != null){
					// Starting lastActiveTime at now means a new task first runs one interval
					// after being added, not on the next tick.
					task.setLastActiveTime(PushTimeCalculator.getCurrentTimeMillis()); // init for lastActiveTime
					mTaskList.add(task);
				}	
			}
		}
 
	}
	
	/**
	 * 在定时器运行的一个task的run中动态增加task
	 * @param task
	 */
	public void addTaskInTask(PushTimerTask task){
		if (task != null && mTaskToAddList != null) {
			PushLog.inst().log("PushTimerWorker.addTaskInTask enter, task=" + task.getClass().getName() + ", interval=" + task.getInterval() + ", repeat=" + task.getRepeat());
			synchronized(mTaskToAddList){
				if(mTaskToAddList != null){
					task.setLastActiveTime(PushTimeCalculator.getCurrentTimeMillis()); // init for lastActiveTime
					mTaskToAddList.add(task);
				}	
			}
		}
	}
	
	/**
	 * 移除一种类型的task，不修改定时器的timerPeriod
	 * @param taskClassName
	 */
	public void removeThisKindOfTask(String taskClassName){
		PushLog.inst().log("PushTimerWorker.removeThisKindOfTask enter, task=" + taskClassName);
		if(taskClassName != null && mTaskList != null){
			synchronized(mTaskList){
				if(mTaskList != null){
					Iterator<PushTimerTask> iter = mTaskList.iterator();
					while(iter.hasNext()){
						PushTimerTask task = iter.next();
						// Matching is by fully qualified class name; the countdown array is left
						// unchanged.
						if(task != null && task.getClass().getName().equals(taskClassName)){
							PushLog.inst().log("PushTimerWorker.removeThisKindOfTask do remove");
							iter.remove();
						}
					}
				}
			}
		}
	}
	
	public boolean hasThisKindOfTask(String taskClassName){
		boolean hasTask = false;
		
		if(taskClassName != null){
			synchronized(mTaskList){
				for(PushTimerTask task : mTaskList){
					if(task.getClass().getName().equals(taskClassName)){
						hasTask = true;
						break;
					}
				}
			}
		}
		
		return hasTask;
	}

	/**
	 * if has the same kind task , not include myself, return true, o.w. return false
	 * 
	 * if the task == null , return false;
	 * 
	 * @param task
	 * @return
	 */
	public boolean hasThisKindOfTaskNotMyself(PushTimerTask task){
		boolean hasTask = false;
		
		if(task != null){
			synchronized(mTaskList){
				for(PushTimerTask tmpTimer: mTaskList){
					if(tmpTimer.getClass().getName().equals(task.getClass().getName())){
						// Identity comparison, so another instance of the same class counts even
						// if it equals task.
						if(tmpTimer != task){
							hasTask = true;
							break;
						}	
					}
				}
			}
		}
		return hasTask;
	}

	
	/**
	 * 收到pong后，变换ping的时间间隔，并重新计算定时器下一次timerPeriod
	 * @param intervalMillis
	 */
	public void screenOffReceivePongReCalculateNextTimerPeriod(long intervalMillis){
		// Intervals of 30000 ms or less are only logged and change nothing.
		if(intervalMillis > 30000){
			mTimerTask.cancel();
			mTimerTask = new TimerTask(){
				public void run(){
					Message msg = PushTimerWorker.this.mHandler.obtainMessage();
					msg.what = HANDLER_FLAG;
					PushTimerWorker.this.mHandler.sendMessage(msg);
				}
			};
			
			// Read before setInterval below, so this is still the keep-alive task's old interval;
			// a shorter new interval leaves the countdown as is.
			if(intervalMillis > getCurrentTimerTaskInterval(2, mTaskList)){//新间隔更长，则延长剩余等待时间
				timerTaskExecuteNeedTime[2] += intervalMillis-getCurrentTimerTaskInterval(2, mTaskList);
			}
			timerIntervalFlag = calculateRealTimerPeriod();
			// The full period is used here, without subtracting time already waited since the last
			// tick.
			mTimer.schedule(mTimerTask, timerIntervalFlag); //下一次定时器触发将在timerIntervalFlag之后，该timer不是repeat的		
			for(PushTimerTask task: mTaskList){
				if(task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushLinkKeepAliveTimerTask")){
					task.setInterval(intervalMillis);
				}
			}
		}else{
			PushLog.inst().log("PushTimerWorker.ReceivePongChangePingTaskInterval, pingtaskperiod = "+intervalMillis);
		}		
	}
	
	/**
	 * 在前台切后台的时候，改变ping的时间间隔,并计算定时器下一次触发的时间timerPeriod
	 * @param intervalMillis
	 */
	public void screenFromOnToOffReCalculateNextTimerPeriod(long intervalMillis){
		
		if(intervalMillis > 30000){//只有大于三十秒才调整
			long currentTime = PushTimeCalculator.getCurrentTimeMillis();
			// Example: with a 30000 ms keep-alive and 20000 ms left, a new 60000 ms interval makes
			// the countdown 50000; if the countdown equals the old interval it simply becomes
			// 60000.
			if(timerTaskExecuteNeedTime[2] == getCurrentTimerTaskInterval(2, mTaskList)){//ping任务的等待时间刚好等于其间隔，直接使用新的间隔
				timerTaskExecuteNeedTime[2] = intervalMillis;
			}else if(intervalMillis > getCurrentTimerTaskInterval(2, mTaskList)){//新间隔更长，则延长剩余等待时间
				timerTaskExecuteNeedTime[2] += intervalMillis-getCurrentTimerTaskInterval(2, mTaskList);
			}
			
			if(bIsCalculatedStartTime){//只有当已经开始计时时才去重新计算下一次timerPeriod
				
				mTimerTask.cancel();
				mTimerTask = new TimerTask(){
					public void run(){
						Message msg = PushTimerWorker.this.mHandler.obtainMessage();
						msg.what = HANDLER_FLAG;
						PushTimerWorker.this.mHandler.sendMessage(msg);
					}
				};
				
				timerIntervalFlag = calculateRealTimerPeriod();
				if(currentTime-timerStartTime >= 0){
					if(timerIntervalFlag > 0){//间隔<=0时不重新调度
						// Elapsed time is floored to whole seconds: period 30000 with 12345 ms
						// elapsed gives 12000 and a delay of 18000.
						if(timerIntervalFlag - (((currentTime-timerStartTime)/(long)1000)*(long)1000) > 0){ //now需要等待的时间
							mTimer.schedule(mTimerTask, timerIntervalFlag - (((currentTime-timerStartTime)/(long)1000)*(long)1000));
						}else{//已经过了间隔，直接重新计时
							mTimer.schedule(mTimerTask, timerIntervalFlag);
							PushLog.inst().log("PushTimerWorker.screenFromOnToOffReCalculateNextTimerPeriod, timerStartTime is calculated, but would not happen this, usedtime = "+(currentTime-timerStartTime)+", timerIntervalFlag = "+timerIntervalFlag);
						}		
					}
				}else{//current time < timerStartTime,不该有这种情况
					mTimer.schedule(mTimerTask, timerIntervalFlag);
					PushLog.inst().log("PushTimerWorker.screenFromOnToOffReCalculateNextTimerPeriod,timerStartTime is calculated, but would not happen this, usedtime < 0, usedtime = "+(currentTime-timerStartTime)+", timerIntervalFlag = "+timerIntervalFlag);				
				}
			}
			for(PushTimerTask task: mTaskList){
				if(task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushLinkKeepAliveTimerTask")){
					task.setInterval(intervalMillis);
				}
			}
		}
	}
		
	/**
	 * 计算定时器的调度必须每隔多长时间执行一次，这里选择所有定时器任务中间隔执行时间最短的一个作为定时器
	 * 的定时时间间隔
	 * @return 下一次定时器执行需要的等待时间
	 */
	public long calculateRealTimerPeriod(){
		// Starting at 30 minutes caps the result, so no returned delay exceeds 30*60000 ms.
		long tmp = 30*60000;
		
		for(int i=0 ; i< 6 ; ++i){
			if(timerTaskExecuteNeedTime[i] < tmp){
				tmp = timerTaskExecuteNeedTime[i];
			}
		}
		
		return tmp;
	}
	
	/**
	 * 每一个定时器执行完后计算距离下一次该定时器执行需要等待多长时间,每隔timerIntervalFlag(当前定时器执行的period)更新一次
	 */
	public void reCalculateAllTimerTasksExecuteNeedTime(){
		for(int i=0 ; i<6 ; ++i){
			timerTaskExecuteNeedTime[i]-=timerIntervalFlag;
			if(timerTaskExecuteNeedTime[i] <= 0){//当前定时器任务已经被执行过了，所以设置为当前定时器任务的的间隔interval
				// An expired countdown restarts at the kind's current interval; any overshoot
				// below zero is discarded.
				timerTaskExecuteNeedTime[i] = getCurrentTimerTaskInterval(i, mTaskList);
			}
		}
	}
	
	
	
	/**
	 * i 可能值是0，1，2，3，4，5，分别对应一种定时器任务
	 * @param i
	 * @param currentTaskList 当前所有的timertasklist
	 * @return 相应timertask class的interval
	 */
	public long getCurrentTimerTaskInterval(int i, ArrayList<PushTimerTask> currentTaskList){
		// Returns 1000 when no task of the kind is listed; if several match, the last one in the
		// list wins.
		long tmp = TIMER_INTERVAL;
		for(PushTimerTask task : currentTaskList){
			if(i == 0 && task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushSendInfoToNativeTimerTask")){
				tmp = task.getInterval();
			}else if(i == 1 && task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushStateCollectionTimerTask")){
				tmp = task.getInterval();
			}else if(i == 2 && task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushLinkKeepAliveTimerTask")){
				tmp = task.getInterval();
			}else if(i == 3 && task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushUploadCollectedStatesTimerTask")){
				tmp = task.getInterval();
			}else if(i == 4 && task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushCheckNetAccessTimerTask")){
				tmp = task.getInterval();
			}else if(i == 5 && task != null && task.getClass().getName().equals("com.yy.pushsvc.timertask.PushLinkMonitorTimerTask")){
				tmp = task.getInterval();
			}
		}
		return tmp;	
	}
}
