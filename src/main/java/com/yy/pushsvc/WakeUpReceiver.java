/*
 * On any broadcast, initializes and starts WakeUpManager once, if it is not yet initialized; later
 * broadcasts do nothing. A null intent is allowed and is logged as "null".
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.util.Logger;

public class WakeUpReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
      if (!WakeUpManager.getInstance().isInitialized()) {
        WakeUpManager.getInstance().init();
        WakeUpManager.getInstance().start();
        Logger.getInstance().log(
        		"WakeUpReceiver.onReceive init intent action=" + ((intent == null) ? "null" : intent.getAction()));
      }
	}
}
