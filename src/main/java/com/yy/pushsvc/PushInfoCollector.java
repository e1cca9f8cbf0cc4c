/*
 * Keeps a once-only record of named error events, keyed by a string, with the time each was first
 * seen and whether it has been reported. Events come in through dbErrorHappened and
 * receiverBeDisabled. A reporter reads getAllUnreportedInfos, then calls setAllInfosReported. Each
 * name is therefore handed out at most once while this instance lives.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;
import com.yy.pushsvc.util.StringUtil;

import java.util.Map;
import java.util.TreeMap;

public class PushInfoCollector {
	public static class PushInfoOnceOnly {
		public long mHappenTime;
		public String mDetail;
		public boolean mIsReported=false;
	}
	
	private static PushInfoCollector mInstance=null;
	/**
	 * TreeMap keeps keys sorted, so results come back ordered by event name.
	 */
	private Map<String,PushInfoOnceOnly> mReportInfosOnceOnly=new TreeMap<String, PushInfoOnceOnly>();
	
	private PushInfoCollector(){
	}
	
	public static PushInfoCollector instance(){
		if(mInstance==null){
			mInstance=new PushInfoCollector();
		}
		return mInstance;
	}
	private void insertInfoToReportOnceOnly(String info){
		if(mReportInfosOnceOnly==null||StringUtil.isNullOrEmpty(info)){
			return;
		}
		// A repeated event keeps its first time and its reported flag.
		if(!mReportInfosOnceOnly.containsKey(info)){
			PushInfoOnceOnly laInfo=new PushInfoOnceOnly();
			laInfo.mHappenTime=PushTimeCalculator.getCurrentTimeSecond();
			mReportInfosOnceOnly.put(info, laInfo);
		}
	}
	
	private void setInfoReported(String info){
		if(mReportInfosOnceOnly==null||StringUtil.isNullOrEmpty(info)){
			return;
		}
		PushInfoOnceOnly laItemInfo=mReportInfosOnceOnly.get(info);
		if(laItemInfo!=null && !laItemInfo.mIsReported){
			laItemInfo.mIsReported=true;
			mReportInfosOnceOnly.put(info, laItemInfo);
		}
	}
	/**
	 * 获取全部未上报的信息
	 * @return Map<String,PushInfoOnceOnly>
	 */
	public Map<String,PushInfoOnceOnly> getAllUnreportedInfos(){
		if(mReportInfosOnceOnly==null){
			return null;
		}
		// The returned map is new but shares the entry objects, so changing their flags changes
		// this collector's state. null, not an empty map, means nothing is pending.
		Map<String,PushInfoOnceOnly> rst=new TreeMap<String, PushInfoOnceOnly>();
		for(Map.Entry<String,PushInfoOnceOnly> entry:mReportInfosOnceOnly.entrySet()){
			if(entry==null||entry.getValue()==null){
				continue;
			}
			String aKey=entry.getKey();
			Boolean aIsReported=entry.getValue().mIsReported;
			if(aKey!=null&&aIsReported!=null&&!aIsReported){
				rst.put(aKey, entry.getValue());
			}
		}
		if(rst.size()==0){
			return null;
		}else{
			return rst;
		}
	}
	/**
	 * 设置全部信息为已上报
	 */
	public void setAllInfosReported(){
		if(mReportInfosOnceOnly==null){
			return;
		}
		for(Map.Entry<String,PushInfoOnceOnly> entry:mReportInfosOnceOnly.entrySet()){
			if(entry==null||entry.getValue()==null){
				continue;
			}
			String aKey=entry.getKey();
			Boolean aIsReported=entry.getValue().mIsReported;
			if(aKey!=null&&aIsReported!=null&&!aIsReported){
				// put with an existing key only replaces the value and does not change the
				// TreeMap's structure, so it is allowed during this iteration.
				entry.getValue().mIsReported=true;
				mReportInfosOnceOnly.put(aKey, entry.getValue());
			}
		}
	}
	
	public void fileErrorHappened(){
	}
	
	public void dbErrorHappened(){
		PushLog.inst().log("PushInfoCollector.dbErrorHappened enter");
		insertInfoToReportOnceOnly("DBFailed");
	}
	
	public void receiverBeDisabled(){
		PushLog.inst().log("PushInfoCollector.receiverBeDisabled enter");
		insertInfoToReportOnceOnly("ReceiverDisable");
	}
}
