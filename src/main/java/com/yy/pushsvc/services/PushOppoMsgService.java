package com.yy.pushsvc.services;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.d.a_2;
import com.heytap.mcssdk.d.b_2;
import com.heytap.mcssdk.d.e;

public class PushOppoMsgService extends PushService {
    private static final String TAG="PushOppoMsgService";

    @Override
    public void processMessage(Context context, a_2 message) {
        super.processMessage(context, message);
        Log.e(TAG, "processMessage, AppMessage:" + message.a());
    }

    @Override
    public void processMessage(Context context, e message) {
        super.processMessage(context, message);
        Log.e(TAG, "processMessage, SptDataMessage:" + message.c());
    }

    @Override
    public void processMessage(Context context, b_2 message) {
        super.processMessage(context, message);
        Log.e(TAG, "processMessage, CommandMessage:" + message.c() + ", command:" + message.a() + ",params = " + message.e());
    }
}
