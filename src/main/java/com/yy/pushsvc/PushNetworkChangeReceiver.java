/*
 * Reacts to connectivity broadcasts on behalf of a PushService. Each broadcast first posts network
 * availability to the service as message 203. It then classifies the active network as wifi,
 * mobile or disabled. When the type differs from the previous broadcast, it sends a
 * NetStatusMessage to the push core. Every classified broadcast also records the status through
 * the service's database helper. lastNetworkType carries the previous ConnectivityManager type
 * between calls, so core messages fire only on transitions, while the database write compares
 * against the stored status instead.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.pushsvc.msg.NetStatusMessage;
import com.yy.pushsvc.util.Logger;
import com.yy.pushsvc.util.NetworkUtil.NetworkType;
import com.yy.pushsvc.util.TimeUtil;

public class PushNetworkChangeReceiver extends BroadcastReceiver  {

	private PushService pushService = null;
	/**
	 * -100 matches no ConnectivityManager type and is not the -1 used for "disabled", so the very
	 * first broadcast, connected or not, always counts as a change and sends a NetStatusMessage.
	 */
	private int lastNetworkType = -100;

	public PushNetworkChangeReceiver(PushService pushService_) {
		pushService = pushService_;
	}

	/**
	 * Statuses are stored by NetworkType ordinal. The last check time is refreshed on every call.
	 * A new status row, with both times set to now, is saved only when the ordinal differs from
	 * the stored one: for example, stored WIFI followed by MOBILE adds a row, while MOBILE twice
	 * only touches the check time.
	 */
	private void updateNetworkStatusToDB(NetworkType networkType) {
		if (pushService == null || pushService.getDbHelper() == null || networkType == null) {
			Logger.getInstance().log("PushNetworkChangeReceiver.updateNetworkStatusToDB no db or svc");
			return;
		}

		int lastNetStatus = pushService.getDbHelper().getLastNetStatus();
		Logger.getInstance().log("PushNetworkChangeReceiver.updateNetworkStatusToDB current net status=" + networkType.ordinal() + ", last net status=" + lastNetStatus);
		long now = TimeUtil.now();
		
		if (lastNetStatus == networkType.ordinal()) {
			pushService.getDbHelper().updateLastCheckTime(now);
		} else {
			pushService.getDbHelper().updateLastCheckTime(now);
			pushService.getDbHelper().saveNetStatus(networkType.ordinal(), now, now);
		}
	}

    /**
     * Returns true only when some network is active and the mobile or the wifi network is
     * connected, using the per-type lookups. An active network of any other type on its own yields
     * false.
     */
    public boolean isNetworkAvailable() {
    	ConnectivityManager connectivityManager = (ConnectivityManager)pushService.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivityManager.getActiveNetworkInfo() == null) {
    		return false;
    	}

    	NetworkInfo networkInfo = 
    			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if (networkInfo != null && networkInfo.isConnected()) {
    		Logger.getInstance().log("PushNetworkChangeReceiver.isNetworkAvailable network available");
    		return true;
    	}

    	networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if (networkInfo != null && networkInfo.isConnected()) {
    		Logger.getInstance().log("PushNetworkChangeReceiver.isNetworkAvailable network available");
    		return true;
    	}

    	Logger.getInstance().log("PushNetworkChangeReceiver.isNetworkAvailable network not available");
    	return false;
    }

    /**
     * Uses the same active-network gate as isNetworkAvailable, then returns true only when the
     * wifi network is connected.
     */
    public boolean isWifi() {
    	ConnectivityManager connectivityManager = (ConnectivityManager)pushService.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivityManager.getActiveNetworkInfo() == null) {
    		return false;
    	}
    	
    	NetworkInfo networkInfo = 
    			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if (networkInfo != null && networkInfo.isConnected()) {
    		Logger.getInstance().log("PushNetworkChangeReceiver.isWifi is wifi");
    		return true;
    	}

    	Logger.getInstance().log("PushNetworkChangeReceiver.isWifi is not wifi");
    	return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Availability is posted before any type checks, so the service receives it on every
    	// broadcast, including when getSystemService returns null below.
    	boolean isAvailable = isNetworkAvailable();
    	pushService.postMessage(203, Boolean.valueOf(isAvailable));
    	
    	ConnectivityManager connectivityManager = (ConnectivityManager)pushService.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivityManager == null) {
    		Logger.getInstance().log("PushNetworkChangeReceiver.onReceive getSystemService failed");
    		return;
    	}
    	
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	// Only a CONNECTED active network takes this branch. Its type is compared with
    	// lastNetworkType to decide whether the core is notified.
    	if (networkInfo != null && networkInfo.getState() != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
    	    if (lastNetworkType != networkInfo.getType()) {
    	      Logger.getInstance().log("PushNetworkChangeReceiver.onReceive Network type changed from " + lastNetworkType + " to " + networkInfo.getType());
    	    }

    	    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// The wifi handler is notified on every connected-wifi broadcast, not only when
				// the network type changes.
				WifiConnectHandler.getInstance().onWifiConnected();

				if (lastNetworkType != networkInfo.getType()) {
					NetStatusMessage msg = new NetStatusMessage();
					msg.netStatus = NetworkType.WIFI.ordinal();
					pushService.getPushCore().sendMessage(msg);
				}
				updateNetworkStatusToDB(NetworkType.WIFI);
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (lastNetworkType != networkInfo.getType()) {
					NetStatusMessage msg = new NetStatusMessage();
					msg.netStatus = NetworkType.MOBILE.ordinal();
					pushService.getPushCore().sendMessage(msg);
				}
				updateNetworkStatusToDB(NetworkType.MOBILE);
			} else {
				// Connected types other than wifi and mobile are recorded in the database as
				// MOBILE, but no core message is sent for them.
				updateNetworkStatusToDB(NetworkType.MOBILE);
			}

		      // Remembering the raw type suppresses the message for a repeat of the same type:
		      // wifi reported twice in a row sends one NetStatusMessage, although the database is
		      // updated both times.
		      lastNetworkType = networkInfo.getType();
		      return;
    	    }

    	    // Reached when no network is active or the active one is not connected. Only
    	    // DISCONNECTED or DISCONNECTING count as disabled; other states such as CONNECTING
    	    // fall through with nothing recorded.
    	    if (networkInfo == null || networkInfo.getState() == NetworkInfo.State.DISCONNECTED
    	        || networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
    	      if (lastNetworkType != -1) {
    	        NetStatusMessage msg = new NetStatusMessage();
    	        msg.netStatus = NetworkType.NET_DISABLE.ordinal();
    	        pushService.getPushCore().sendMessage(msg);
    	      }
    	      Logger.getInstance().log("PushNetworkChangeReceiver.onReceive Network disable");
    	      updateNetworkStatusToDB(NetworkType.NET_DISABLE);
    	      // -1 marks the disabled state, so repeated disconnect broadcasts send NET_DISABLE
    	      // only once. Any later connection differs from -1 and is announced.
    	      lastNetworkType = -1;
    	      return;
    	    }
      }
    }
