/*
 * Runs the request pipeline as a process-wide singleton, and that singleton is always a
 * MobAgentProtoManager. doSend gives each request a unique tracking id and registers it with
 * ResponseDispatcher. Outside direct mode it then parks the request in RequestQueue's resend
 * queue; in direct mode it packs and sends it and queues it for timeout. Incoming bytes go to
 * onResponse, which unpacks them, clears the timeout entry and hands the result to the dispatcher.
 * init must run before send, setMode or shutdown, because it creates the timer and queue they use.
 */
package com.yy.yyudbsec.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.yyudbsec.ContextProvider;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.Packable;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.ProtoError;
import com.yy.yyudbsec.utils.LogUtils2;

public abstract class ProtoManager {
    protected ContextProvider context = null;
    private static volatile ProtoManager instance = null;

    protected TimeSync timer = null;
    protected RequestQueue resendQueue = null;
    protected ResponseDispatcher dispatcher = new ResponseDispatcher();

    /**
     * Double-checked locking on the volatile field ensures only one instance is created.
     */
    public static ProtoManager getInstance() {
        if (null == instance) {
            synchronized (ProtoManager.class) {
                if (null == instance) {
                    instance = new MobAgentProtoManager();
                }
            }
        }
        return instance;
    }

    public int init(ContextProvider context) {

        this.context = context;
        timer = new TimeSync(context.getContext());
        resendQueue = new RequestQueue();
        return 0;
    }

    /**
     * Converts TimeSync seconds to milliseconds and falls back to the device clock when there is
     * no timer yet (the -2 sentinel) or the timer reports a negative value.
     */
    public final long getServerTime() {
        long currentTime = timer == null ? -2L : timer.getServerTime() * 1000L;
        if (currentTime < 0) {
            currentTime = System.currentTimeMillis();
        }
        return currentTime;
    }

    protected abstract int sendBytes(byte[] shortName, byte[] contents);

    final void setTimeoutMillis(long millis) {
        this.timer.setServerTime(millis);
    }

    /**
     * A null request goes on with an empty service, and doSend then logs it and drops it without
     * calling the callback.
     */
    public final void send(BaseReq req, ResultCallback callback) {
        sendTo(req == null ? "" : req.getService(), req, callback);
    }


    public void sendTo(String service, BaseReq req, ResultCallback callback) {
        doSend(service, req, callback);
    }

    void notifyError(String requestId, ProtoError error) {
        dispatcher.dispatchError(requestId, error.getCode(), error.getMessage());
    }

    final void setResendEnabled(boolean enable) {
        resendQueue.resendAll(enable);
    }

    public void shutdown() {
        dispatcher.shutdown();
        timer.unregister();
        resendQueue.stopTimer();
    }

    /**
     * The error codes are reported under the request's account, which doSend has already replaced
     * with the tracking id.
     */
    void sendToNetwork(String shortName, BaseReq req, ResultCallback callback) {


        PacketWriter pw = new PacketWriter(100);
        ProtoManager2.writeToPack(pw, req, req.getCommand());
        int retcode = sendBytes(shortName.getBytes(), pw.toByteArray());
        if (retcode == ProtoError.ProtoMgr_NotReady.getCode()) {
            notifyError(req.getAccount(), ProtoError.ProtoMgr_NotReady);

        } else if (retcode < 0) {
            notifyError(req.getAccount(), ProtoError.ProtoMgr_Error);
        }

        // The request joins the timeout queue even after a send error; by then notifyError has
        // removed its pending entry, so the later timeout is only logged.
        resendQueue.enqueueForTimeout(shortName, req, callback);

        LogUtils2.debug("IProtoManager", "SendReq：%s", req.toString());
    }

    public abstract String getIdentity();

    public abstract boolean isDirectMode();

    /**
     * Returns true if any network reports CONNECTED; any exception, such as a null context before
     * init, gives false.
     */
    public boolean isNetworkAvailable() { //判断当前网络是否可用
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] networks = cm.getAllNetworkInfo();
                for (NetworkInfo net : networks) {
                    if (net.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    private void doSend(String shortName, BaseReq req, ResultCallback callback) {
        if (req == null) {
            LogUtils2.error("IProtoManager", "preSendReq：Falied null!~");
            return;
        }
        // Adds a tracking suffix to the account, turning "acct" into "acct_sec5", and the response
        // is matched by it; ResponseDispatcher strips the suffix again before callbacks run.
        String trackAccount = dispatcher.generateRequestId(req.getAccount());
        req.setAccount(trackAccount);

        // Registration happens before the network check so that NetWork_Unavailable can still find
        // the entry and reach the callback.
        dispatcher.register(req, callback);

        if (!isNetworkAvailable()) {
            notifyError(trackAccount, ProtoError.NetWork_Unavailable);
            return;
        }


        // Outside direct mode the request is only queued: it goes out when setMode(2) flushes the
        // queue, or it times out after RequestQueue's timeout.
        if (isNetworkAvailable() && !isDirectMode()) {
            resendQueue.enqueueForResend(shortName, req, callback);

        } else {
            sendToNetwork(shortName, req, callback);
        }

    }

    /**
     * Unpacked data that is null or not a BaseRes is logged and dropped; a BaseRes first clears
     * its timeout entry, keyed by the tracking id it echoes back.
     */
    final void onResponse(byte[] strbuffer) {
        PacketReader rs = new PacketReader(strbuffer);

        Packable res = ProtoManager2.readFromPack(rs);
        LogUtils2.debug("IProtoManager", "onResponse：%s", res == null ? "null" : res.toString());

        if (res instanceof BaseRes) {
            BaseRes resp = (BaseRes) res;
            resendQueue.removeRequest(resp.getAccount());

            dispatcher.dispatch(resp);
        } else {
            LogUtils2.warnFormat("IProtoManager", "onResponse Unsupported response %s", res == null ? "" : res.toString());
        }
    }
}
