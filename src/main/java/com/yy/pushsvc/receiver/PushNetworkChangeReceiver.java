/*
 * Tracks connectivity broadcasts for the push service. Each broadcast first tells the service
 * whether a mobile or Wi-Fi link is up, then inspects the active network. On a connected Wi-Fi or
 * mobile network it sends a change request through the network transceiver only when the type
 * differs from the last one seen. With no network, or one that is disconnecting, it sends a
 * disabled notice once per transition. Each handled case is also written to a time table of
 * network states in the database, and mLastNetworkStatus, holding the last type or -1 for
 * disabled, is the only state carried between broadcasts.
 */
package com.yy.pushsvc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.pushsvc.HttpTaskMgr;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.PushReqNetworkChanged;
import com.yy.pushsvc.util.NetUtil.ENetworkState;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

public class PushNetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "PushNetworkChangeReceiver";
    private PushService mPushService = null;
	/**
	 * Starts at -100, which matches neither a ConnectivityManager type nor the -1 used for
	 * disabled, so the first broadcast always counts as a change and sends a request.
	 */
	private int mLastNetworkStatus = -100;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean _isNetworkAvailable = isNetworkAvailable();
        // The service is told about availability on every broadcast, before and independently of
        // the type checks below; 203 is the event code passed with it.
        mPushService.sendEventToServiceOnMainThread(203, _isNetworkAvailable);

        ConnectivityManager connectivityManager = (ConnectivityManager) mPushService.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null){
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // Only a CONNECTED active network reaches the type branches. A CONNECTING or SUSPENDED
            // one falls to the else branch and is then ignored, because that branch acts only on
            // null, DISCONNECTED or DISCONNECTING.
            if(netInfo != null && netInfo.getState() != null && netInfo.getState() == NetworkInfo.State.CONNECTED){
                if(mLastNetworkStatus != netInfo.getType())
                    PushLog.inst().log(TAG + ".onReceive Network type changed from " + mLastNetworkStatus + " to " + netInfo.getType());
				if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
					// Pending HTTP tasks are run on every Wi-Fi broadcast, even when the type has
					// not changed.
					HttpTaskMgr.instance().handleTasks();
                    if(mLastNetworkStatus != netInfo.getType()){
                        PushReqNetworkChanged req = new PushReqNetworkChanged();
                        req.mNetStatus = ENetworkState.WIFI.ordinal();
                        mPushService.getNetworkTransceiver().sendRequest(req);
                    }
                    updateNetworkStatusToDB(ENetworkState.WIFI);
                    // Stored only after the comparison above so that the change check sees the
                    // previous type. Example: two Wi-Fi broadcasts in a row send one request, not
                    // two.
                    mLastNetworkStatus = netInfo.getType();
					return;
				} else if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                    if(mLastNetworkStatus != netInfo.getType()){
                        PushReqNetworkChanged req = new PushReqNetworkChanged();
                        req.mNetStatus = ENetworkState.MOBILE.ordinal();
                        mPushService.getNetworkTransceiver().sendRequest(req);
                    }
                    updateNetworkStatusToDB(ENetworkState.MOBILE);
                    mLastNetworkStatus = netInfo.getType();
                    return;
				} else {
                    // Connected types other than Wi-Fi and mobile send no request, are written to
                    // the database as MOBILE, and still update the last seen type.
                    updateNetworkStatusToDB(ENetworkState.MOBILE);
					mLastNetworkStatus = netInfo.getType();
				}
            }else {
				if(netInfo == null || netInfo.getState() == NetworkInfo.State.DISCONNECTED
						|| netInfo.getState() == NetworkInfo.State.DISCONNECTING){
					// -1 marks the disabled state, so repeated disconnect broadcasts send the
					// NET_DISABLE request only once until a connection is seen again.
					if(mLastNetworkStatus != -1){
                        PushReqNetworkChanged req = new PushReqNetworkChanged();
                        req.mNetStatus = ENetworkState.NET_DISABLE.ordinal();
                        mPushService.getNetworkTransceiver().sendRequest(req);
					}
					PushLog.inst().log(TAG + ".onReceive Network disable");
                    updateNetworkStatusToDB(ENetworkState.NET_DISABLE);
                    mLastNetworkStatus = -1;
				}
            }
        } else {
			PushLog.inst().log(TAG + ".onReceive getSystemService failed");
        }
    }

    /**
     * Both branches refresh the time table with the current second. A new entry, with start and
     * end both set to now, is added only when the stored last status differs from currentState's
     * ordinal. Without a service, a database or a state, it only logs.
     */
    private void updateNetworkStatusToDB(ENetworkState currentState) {
        if (null != mPushService && null != mPushService.getDB() && null != currentState) {
            int lastState =  mPushService.getDB().getLastNetStatus();
            PushLog.inst().log(TAG + ".updateNetworkStatusToDB current net status=" + currentState.ordinal() +
                ", last net status=" + lastState);
            long currentTime = PushTimeCalculator.getCurrentTimeSecond();
            if (lastState == currentState.ordinal()) {
                mPushService.getDB().updateNetworkStatusToTimeTable(currentTime);
            } else {
                mPushService.getDB().updateNetworkStatusToTimeTable(currentTime);
                mPushService.getDB().addNetworkStatusToTimeTable(currentState.ordinal(), currentTime, currentTime);
            }
        } else {
            PushLog.inst().log(TAG + ".updateNetworkStatusToDB no db or svc");
        }
    }

	/**
	 * Returns false when there is no active network. Otherwise it returns true only if the mobile
	 * or Wi-Fi network reports connected, so an active network of another type yields false.
	 */
	public boolean isNetworkAvailable(){

		ConnectivityManager manager = (ConnectivityManager) mPushService.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager.getActiveNetworkInfo() == null)
			return false;
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())){
			PushLog.inst().log(TAG + ".isNetworkAvailable network available");
			return true;
		}

		PushLog.inst().log(TAG + ".isNetworkAvailable network not available");
		return false;
	}

	/**
	 * The same check as isNetworkAvailable restricted to Wi-Fi: it needs an active network and a
	 * connected Wi-Fi network.
	 */
	public boolean isWifi(){
		ConnectivityManager manager = (ConnectivityManager) mPushService.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager.getActiveNetworkInfo() == null)
			return false;

		NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiInfo != null && wifiInfo.isConnected()){
			PushLog.inst().log(TAG + ".isWifi is wifi");
			return true;
		}
		
		PushLog.inst().log(TAG + ".isWifi is not wifi");
		return false;
	}

    public PushNetworkChangeReceiver(PushService service) {
        mPushService = service;
    }
}
