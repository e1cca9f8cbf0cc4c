/*
 * Passes boot-completed and user-present broadcasts to PushController.handleBootOrPresent.
 * Connectivity-change broadcasts are accepted with no action, and any other action is only logged
 * at debug level.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushSvcReceiver extends BroadcastReceiver
{
  private static final String logTag = PushSvcReceiver.class.getName();

  public PushSvcReceiver()
  {
  }

  public void onReceive(Context context, Intent intent)
  {
    Log.d(logTag, "MyReceiver onReceive - ");
    if ((intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) || (intent.getAction().equals("android.intent.action.USER_PRESENT"))) {
      PushController.getInstance().handleBootOrPresent(context);
    } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
    }
    else {
      Log.d(logTag, "MyReceiver Unhandled intent - ");
    }
  }
}
