/*
 * Concrete IProtoManager backed by the MobAgent SDK. init starts the SDK on a new thread and
 * registers this object as its listener, whose callbacks pass server time, response bytes and
 * connection events to the base class. Availability is tracked in mConnectionEvent, which starts
 * closed, so requests sent before the SDK reports ready go to the resend queue.
 */
package com.yy.yyudbsec.network;

import android.content.Context;

import com.yy.mobagentsdk.MobAgentListener;
import com.yy.mobagentsdk.MobAgentSdkManager;
import com.yy.yyudbsec.IContextGetter;
import com.yy.yyudbsec.protocol.pack.BaseError;
import com.yy.yyudbsec.utils.YLog;

class MobAgentProtoManager extends IProtoManager implements MobAgentListener {

    private static final String[] sDebugIp = { "203.0.113.85" };

    private static final int[] sDebugPort = { 443 };

    private static final int CONNECTION_EVENT_CLOSE = 1;
    private static final int CONNECTION_EVENT_READY = 2;
    /**
     * Starts closed, so isAvailable is false until a ready event arrives.
     */
    private int mConnectionEvent = CONNECTION_EVENT_CLOSE;

    private String mFileDir = null;
    private String mDebutIp = null;
    private String mDebutPort = null;

    @Override
    public int init(IContextGetter context) {
        super.init(context);
        final Context mContext = context.getContext();
        // init returns 0 at once, before the SDK is set up; an SDK failure is only logged, and
        // mFileDir is set on that thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The debug IP is read when this thread runs, so setDebugMode reaches the SDK only
                // if it is called before that.
                int rsp = MobAgentSdkManager.getInstance().init(mContext, mDebutIp, "YOUR_MOBAGENT_APP_ID");
                MobAgentSdkManager.getInstance().setListener(MobAgentProtoManager.this);
                if (rsp != 0) {
                    YLog.error(TAG, "MobAgentSDK init failed, code = %d", rsp);
                }
                mFileDir = mContext.getFilesDir().getAbsolutePath();
            }
        });
        t.start();
        return 0;
    }

    @Override
    public void destroy() {
        super.destroy();
        MobAgentSdkManager.getInstance().release();
    }

    @Override
    public int sendReq(byte[] busiType, byte[] data) {
        int result = MobAgentSdkManager.getInstance().sendData(busiType, data);
        // -9 becomes ProtoMgr_NotReady, any other negative becomes ProtoMgr_Error, and a
        // non-negative result passes through; for example -3 gives ProtoMgr_Error's code.
        return (result == -9) ? BaseError.ProtoMgr_NotReady.getCode() : // -9-协议不可用
                result < 0 ? BaseError.ProtoMgr_Error.getCode() : result;
    }

    @Override
    public void syncServerTime(int timestamp) {
        onSyncServerTime(timestamp);
    }

    @Override
    public void handleResponse(byte[] data) {
        onResponse(data);
    }

    @Override
    public void notifyEvent(int event) {
        // Every event is stored, and any value other than ready counts as unavailable; PlanManager
        // resends only when the flag is true.
        mConnectionEvent = event;
        onConnectionChanged(isAvailable());
    }

    @Override
    public boolean isAvailable() {
        return mConnectionEvent == CONNECTION_EVENT_READY;
    }

    @Override
    public void setDebugMode(String ip, String port) {
        mDebutIp = ip;
        mDebutPort = port;
    }

    @Override
    public String getDebugInfo() {
        // A missing part becomes empty, so ip "host" with no port gives "host:".
        return (mDebutIp == null ? "" : mDebutIp) + ":" + (mDebutPort == null ? "" : mDebutPort);
    }

    @Override
    public String getLibName() {
        return "MobAgentSDK";
    }

    @Override
    public String getLibVersion() {
        return MobAgentSdkManager.getVersion();
    }

    @Override
    public void setTimeout(int var) {
        super.setTimeout(var);
    }

}
