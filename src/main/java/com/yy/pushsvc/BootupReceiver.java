/*
 * Forwards every broadcast it receives to PushController.onBootup with the receiving context,
 * logging once first; the intent's action is never checked.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("YYPushTest", "bootup rcvr.");
        PushController.getInstance().onBootup(context);
    }
}
