/*
 * Reacts to connectivity-change broadcasts by running NetworkUtils.checkNetworkState on the
 * ThreadPool instead of the thread that delivers the broadcast. The receiver only hears these
 * broadcasts between register and unregister, and both of those return the receiver itself so
 * calls can be chained.
 */
package com.yy.yyudbsec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.thread.ThreadPool;

public class NetworkStateReceiver extends BroadcastReceiver implements ReceiverLifecycle {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.checkNetworkState();
                }
            });
        }
    }

    @Override
    public ReceiverLifecycle unregister(Context context) {
        // Android throws IllegalArgumentException here if this receiver is not currently
        // registered with the context.
        context.unregisterReceiver(this);
        return this;
    }

    public ReceiverLifecycle register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return this;
    }
}
