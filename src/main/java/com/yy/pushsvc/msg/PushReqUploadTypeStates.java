/*
 * Builds the request that uploads statistics grouped by type, where each type holds a list of
 * timed state records. It encodes the request as a start key, the app id set and a type-keyed map
 * of lists. splitBySize breaks one large request into several: it regroups every record by start
 * time, walks the times in ascending order, and starts a new request when the next time's records
 * would push the current one past the limit. Records sharing a start time always travel together,
 * so one request can exceed the limit when many records share a time.
 */
package com.yy.pushsvc.msg;

import android.util.Pair;

import com.yy.pushsvc.Marshallable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

//申请上传多种状态至ac
public class PushReqUploadTypeStates extends Marshallable {
	
	/*
	 上传的类型:
	 1:推送Service存活时长统计
	 2:网络变化时间列表
	 3:TCP链接断开次数统计
	 4:app运行app包名和时长
	 5:流量统计
	 6:ping rtt
	*/
	public static final int PUSH_SVC_RUNNING_TIME_TABLE = 1;
	public static final int PUSH_NET_TIME_TABLE = 2;
	public static final int PUSH_TCP_TIME_TABLE = 3;
	public static final int PUSH_APP_RUNNING_TIME_TABLE = 4;
	public static final int PUSH_NET_ACCESS_TIME_TABLE = 5;
	public static final int PUSH_PING_RTT = 6;
	
	//单个包内最大的state记录数目
	public static final int MAX_STATE_LIMIT = 50;
	
	/**
	 * In requests produced by splitBySize this holds the largest start time they contain, since
	 * each added time group overwrites it in ascending order.
	 */
	public long mKey; //start time of the states
	public Set<Integer> mAppID = new TreeSet<Integer>();  //appid set
	/**
	 * TreeMap keeps types ascending, so marshall and toString emit them in a fixed order;
	 * splitBySize groups by each list's mType, not by this map key.
	 */
	public Map<Integer, PushReqTypeStateList> mTypeStateMap = new TreeMap<Integer, PushReqTypeStateList>();  //使用map放state， 可以合并同type的state  , key=type
	
	public PushReqUploadTypeStates(){
		// Every instance carries type 35, including the parts made by splitBySize, since they are
		// built through this constructor.
		this.setType(EventType.EVENT_UPLOAD_PUSH_STATE);
	}
	
	public String toString() {
		String desc = "{key=" + mKey + ", size=" + containStateSize() + "; appid=(";
		if (mAppID != null) {
			for (Iterator<Integer> iter = mAppID.iterator(); iter.hasNext();) {
				desc += " " + iter.next();
			}
		}
		desc += " ); ";
		if (mTypeStateMap != null) {
			for (Map.Entry<Integer, PushReqTypeStateList> iter : mTypeStateMap.entrySet()) {
				desc += (iter.getValue() == null) ? "null" : iter.getValue().toString();
				desc += "; ";
			}
		}
		desc +="}";
		return desc;
	}

	@Override
	public byte[] marshall() {
		marshallInit();
		// The push order is the wire order: the key, then the app id set, then the type map with
		// each value encoded by PushReqTypeStateList.
		pushInt64(mKey);
		pushCollection(mAppID, Integer.class);
        pushMap(mTypeStateMap, PushReqTypeStateList.class);
		return super.marshall();
	}
	
	public int containTypeSize() {
		return (mTypeStateMap != null) ? mTypeStateMap.size() : 0;
	}
	
	/**
	 * Sums record counts over all types and skips null lists; e.g. type 1 with 3 records and type
	 * 6 with 2 records give 5.
	 */
	public int containStateSize() {
		int count = 0;
		
		//遍历数组， 求state的总和
		for (Map.Entry<Integer, PushReqTypeStateList> iter : mTypeStateMap.entrySet()) {
			if (iter != null && iter.getValue() != null && iter.getValue().mStateList != null) {
				count += iter.getValue().mStateList.size();
			}
		}
		return count;
	}
	
	//把不同的state按时间顺序拆开(map为时间), 构成不同的包, 按singleSize的限制个数, 拆开放入ArrayList
	public ArrayList<PushReqUploadTypeStates> splitBySize(int singleSize) {
		// Returns null when the limit is below the number of types, e.g. 4 types with singleSize
		// 3; a negative limit always lands here.
		if (singleSize < containTypeSize()) {
			com.yy.pushsvc.util.PushLog.inst().log("PushReqUploadTypeStates.splitBySize, invalid size=" + singleSize + ", while type size=" + containTypeSize());	
			return null;
		} 
		ArrayList<PushReqUploadTypeStates> newList = new ArrayList<PushReqUploadTypeStates>();
		// Keyed by start time, so iteration runs in ascending time order; each value keeps its
		// (type, record) pairs in the order the types were visited, ascending by type.
		TreeMap<Long, ArrayList<Pair<Integer, PushReqState>>> sortMap = new TreeMap<Long, ArrayList<Pair<Integer, PushReqState>>>(); //把所有的state按时间顺序放一起
		
		//把所有的state按时间放到同一个数组里， 然后按大小拆开
		for (Map.Entry<Integer, PushReqTypeStateList> iter : mTypeStateMap.entrySet()) {  	// 遍历所有的type
			PushReqTypeStateList stateList = iter.getValue();
			if (stateList != null && stateList.mStateList != null) {  						//遍历所有的state
				int type = stateList.mType;
				for (PushReqState state : stateList.mStateList) {
					ArrayList<Pair<Integer, PushReqState>> list = sortMap.get(state.mStartTime);  //取出同样时间的数组
					if (list == null) {
						list = new ArrayList<Pair<Integer, PushReqState>>(); 
					}
					list.add(new Pair<Integer, PushReqState>(type, state));
					sortMap.put(state.mStartTime, list);
				}
			}
		}
		
		// log the states sorted by start time
		for (Map.Entry<Long, ArrayList<Pair<Integer, PushReqState>>> iter : sortMap.entrySet()) {
			String log = "start=" + iter.getKey() + "; ";
			for (Pair<Integer, PushReqState> pair : iter.getValue()) {
				log += "(type=" + pair.first + ", start=" + pair.second.mStartTime + ") ";
			}
			com.yy.pushsvc.util.PushLog.inst().log("PushReqUploadTypeStates.splitBySize " + log);
		}
		
		
		// Each part copies the app id set but keeps mKey at 0 until a time group is added to it.
		PushReqUploadTypeStates states = new PushReqUploadTypeStates();
		states.mAppID.addAll(mAppID);
		//遍历数组， 拆开, 按照大小拆开
		Iterator<Map.Entry<Long, ArrayList<Pair<Integer, PushReqState>>>> iter =  sortMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, ArrayList<Pair<Integer, PushReqState>>> entry = iter.next();
			Long key = (Long) entry.getKey();
			ArrayList<Pair<Integer, PushReqState>> list = (ArrayList<Pair<Integer, PushReqState>>) entry.getValue();
			if (key != null && list != null) {
				// A new part starts only when the current one is non-empty, so a time group larger
				// than singleSize still goes into a part of its own. Example with singleSize 3 and
				// groups of 2, 2 and 4: part one takes 2; the next 2 would make 4, so part two
				// starts with 2; then 4 would make 6, so part three holds all 4.
				if (states.containStateSize() > 0 && states.containStateSize() + list.size() > singleSize) {  //超过单个包里的最大限制, 新建一个包
					newList.add(states);
					states = new PushReqUploadTypeStates();
					states.mAppID.addAll(mAppID);
				}
				states.mKey = key; //放入新的包
				for (Pair<Integer, PushReqState> pair : list) {
					Integer type = (Integer) pair.first;
					PushReqState state = (PushReqState) pair.second;
					if (type == null || state == null) {
						continue;
					}
					//放入数组
					PushReqTypeStateList typeList = states.mTypeStateMap.get(type);
					if (typeList == null) {
						typeList = new PushReqTypeStateList();
						typeList.mType = type;
						states.mTypeStateMap.put(type, typeList);
					}
					// Parts hold the same PushReqState objects as this request, not copies.
					typeList.mStateList.add(state);
				}
			}
		}	
		//剩余的加进去
		newList.add(states);
		
		return newList;
	}
	
	//state列表
	public static class PushReqState extends Marshallable {
		public int mState; //状态(可以因不同type而不同)
		public long mStartTime; //开始时间
		public long mEndTime; //结束时间
		
		/**
		 * Both marshall forms write state, start and end in the same order, so a record encodes
		 * the same way on its own or inside a shared buffer.
		 */
		public byte[] marshall() {
			marshallInit();
			pushInt(mState);
			pushInt64(mStartTime);
			pushInt64(mEndTime);
			return super.marshall();
  		}
		
		public String toString() {
			return "(state: " + mState + ", start=" + mStartTime + ", end=" + mEndTime + ")";
		}
		
		public void marshall(final ByteBuffer bf) {
			super.marshall(bf);
			pushInt(mState);
			pushInt64(mStartTime);
			pushInt64(mEndTime);
		}
	}
	
	//列表
	public static class PushReqTypeStateList extends Marshallable {
		/**
		 * Holds the type code that splitBySize uses for grouping and that marshall writes ahead of
		 * the records.
		 */
		public int mType;  
		public ArrayList<PushReqState> mStateList = new ArrayList<PushReqState>();  //state对象列表
		
		public String toString() {
			String typeState = "[type=" + mType + " :";
			if (mStateList != null) {
				for (PushReqState state : mStateList) {
					if (state != null) {
						typeState += " " + state.toString();
					}
				}
			}
			typeState  += "]";
			return typeState;
		}
		
		public byte[] marshall() {
			marshallInit();
			pushInt(mType);
			pushCollection(mStateList, PushReqState.class);
			return super.marshall();
  		}
		
		/**
		 * Mirrors marshall() field for field, but writes into a buffer the caller supplies.
		 */
		public void marshall(final ByteBuffer bf) {
			super.marshall(bf);			
			pushInt(mType);
			pushCollection(mStateList, PushReqState.class);
		}
	}
}
