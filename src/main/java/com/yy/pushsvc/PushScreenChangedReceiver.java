/*
 * Handles screen broadcasts for a PushService supplied through setPushService, which must be
 * called before a broadcast arrives. Only SCREEN_ON acts: when the service's connection mode is a
 * PullMode, it sends a marshalled PushSvcScreenOnMsg through the push core as raw message type 2,
 * then wakes the connection. All other actions are only logged.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.mode.PullMode;
import com.yy.pushsvc.msg.PushSvcScreenOnMsg;
import com.yy.pushsvc.util.Logger;

public class PushScreenChangedReceiver extends BroadcastReceiver {
	
	private PushService pushService = null;

/**
 * The filter registers only SCREEN_OFF and SCREEN_ON, so the USER_PRESENT branch below runs only
 * if this receiver is registered with a different filter.
 */
public static IntentFilter createIntentFilter()
{
  IntentFilter filter = new IntentFilter();
  filter.addAction("android.intent.action.SCREEN_OFF");
  filter.addAction("android.intent.action.SCREEN_ON");
  return filter;
}

	public void setPushService(PushService ps) {
		pushService = ps;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("android.intent.action.SCREEN_ON".equals(action)) {
        Logger.getInstance().log("PushScreenChangedReceiver.onReceive screen on");
        if (pushService.getConnectionMode() instanceof PullMode) {
          PushSvcScreenOnMsg msg = new PushSvcScreenOnMsg();
          pushService.getPushCore().sendRawMessage(2, msg.marshall());

          pushService.wakeUpConnection();
        }
      }
      else if ("android.intent.action.SCREEN_OFF".equals(action)) {
        Logger.getInstance().log("PushScreenChangedReceiver.onReceive screen off");

      }
      else if ("android.intent.action.USER_PRESENT".equals(action)) {
        Logger.getInstance().log("PushScreenChangedReceiver.onReceive screen present");
      }
      else {
        Logger.getInstance().log("PushScreenChangedReceiver.onReceive others");
      }

    }
}
