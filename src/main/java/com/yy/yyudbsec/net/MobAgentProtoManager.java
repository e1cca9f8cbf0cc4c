/*
 * Sends through the MobAgentClient singleton SDK and receives its callbacks. init runs the base
 * setup on the calling thread, then starts the SDK on a background thread and returns 0 at once.
 * The SDK's onData bytes go to onResponse, and its server time goes to the shared TimeSync.
 * setMode switches between the queued mode and direct mode 2; entering direct mode flushes the
 * resend queue.
 */
package com.yy.yyudbsec.net;

import android.content.Context;

import com.yy.mobagentsdk.MobAgentClient;
import com.yy.mobagentsdk.MobAgentListener;
import com.yy.yyudbsec.ContextProvider;
import com.yy.yyudbsec.protocol.pack.ProtoError;
import com.yy.yyudbsec.utils.LogUtils2;

class MobAgentProtoManager extends ProtoManager implements MobAgentListener {

    // 2 means direct connection mode
    private int mode = 1;

    private String filesDir = null;
    private String appId = null;
    private String channel = null;

    private static final String[] hosts = {
            "203.0.113.10"
    };
    private static final int[] ports = {
            443
    };

    @Override
    public int init(final ContextProvider context) {

        // The base init has to run first: it creates the timer and resend queue that onServerTime
        // and setMode later use.
        super.init(context);

        final Context ctx = context.getContext();

        // The SDK starts off the calling thread, so the listener is attached and filesDir is set
        // only some time after init has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {

                int status = MobAgentClient.getInstance().init(ctx, appId, "YOUR_MOBAGENT_APP_KEY");

                MobAgentClient.getInstance().setListener(MobAgentProtoManager.this);

                if (status != 0) {
                    LogUtils2.warnFormat("IProtoManager", "MobAgentSDK init failed, code = %d", status);
                }
                filesDir = ctx.getFilesDir().getAbsolutePath();
            }
        }).start();
        return 0;
    }


    @Override
    public int sendBytes(byte[] shortName, byte[] contents) {
        int retcode = MobAgentClient.getInstance().send(shortName, contents);
        // Maps SDK codes: -9 becomes ProtoMgr_NotReady, any other negative becomes ProtoMgr_Error,
        // and zero or positive values are returned unchanged.
        if (retcode == -9) {
            return ProtoError.ProtoMgr_NotReady.getCode();
        } else if (retcode < 0) {
            return ProtoError.ProtoMgr_Error.getCode();
        }
        return retcode;
    }

    @Override
    public void onServerTime(int second) {
        // Passes the SDK's second count straight to TimeSync.setServerTime.
        setTimeoutMillis(second);
    }

    @Override
    public void onData(byte[] response) {
        onResponse(response);
    }

    @Override
    public void shutdown() {
        super.shutdown();
        MobAgentClient.getInstance().release();
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
        // Setting mode 2 sends every queued request at once; any other mode leaves them waiting in
        // the resend queue.
        setResendEnabled(isDirectMode());
    }

    @Override
    public String getIdentity() {
        StringBuilder identity = new StringBuilder();
        // Builds "appId:channel" and writes nulls as empty, so two null parts give ":".
        identity.append(appId == null ? "" : appId).append(":").append(channel == null ? "" : channel);
        return identity.toString();
    }

    @Override
    public boolean isDirectMode() {
        return mode == 2;
    }
}
