/*
 * Ignores every broadcast it receives, and its unregister leaves any registration in place,
 * returning the receiver itself.
 */
package com.yy.yyudbsec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AccountChangeReceiver extends BroadcastReceiver implements ReceiverLifecycle {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public ReceiverLifecycle unregister(Context context) {
        return this;
    }
}
