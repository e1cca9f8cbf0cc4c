/*
 * Receives the three message kinds of the heytap mcssdk push service, lets the SDK base class
 * process each one first, and then logs its content at error level, adding the command and params
 * for command messages.
 */
package com.yy.pushsvc.services;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushOppoMsgService extends PushService {
    private static final String TAG="PushOppoMsgService";

    @Override
    public void processMessage(Context context, AppMessage message) {
        // Calling super first keeps the SDK's own handling; the log line runs only if that call
        // returns normally.
        super.processMessage(context, message);
        Log.e(TAG, "processMessage, AppMessage:" + message.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
        super.processMessage(context, message);
        Log.e(TAG, "processMessage, SptDataMessage:" + message.getContent());
    }

    @Override
    public void processMessage(Context context, CommandMessage message) {
        super.processMessage(context, message);
        Log.e(TAG, "processMessage, CommandMessage:" + message.getContent() + ", command:" + message.getCommand() + ",params = " + message.getParams());
    }
}
