/*
 * Unpacks push deliveries. A payload extra goes to PayloadDispatcher together with its uid, after
 * which PushController is told the MsgID. A token extra goes separately to dispatchToken. One
 * intent may carry both, and each is handled.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class YYPushReceiver extends BroadcastReceiver {

	public YYPushReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("YYPushTest", "received msg in receiver.");
		if (intent.hasExtra("payload")) {
			Log.i("YYPushTest", "intent contens payload.");
			// A missing uid defaults to 0, as does the MsgID reported below.
			long uid = intent.getLongExtra("uid", 0);
			PayloadDispatcher.getInstance().dispatchPayload(uid, intent.getByteArrayExtra("payload"));
			PushController.getInstance().onMsgReceived(intent.getLongExtra("MsgID", 0));
		}
		if (intent.hasExtra("token")) {
			Log.i("YYPushTest", "intent contains token.");
      PayloadDispatcher.getInstance().dispatchToken(intent.getByteArrayExtra("token"));
		}
	}

}
