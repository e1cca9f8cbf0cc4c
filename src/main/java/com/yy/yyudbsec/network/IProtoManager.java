/*
 * Abstract base for sending protocol requests, with a lazily created singleton whose concrete type
 * is MobAgentProtoManager. Every sendReq overload ends in preSendReq: it gives the request a
 * context, registers it with the dispatcher, and then reports a network error, parks the request
 * in PlanManager's resend queue, or calls continueSendReq. That method packs the request, hands
 * the bytes to the subclass's transport, and on success adds a timeout plan. Responses return
 * through onResponse(byte[]), which clears the timeout plan before dispatching; failures go
 * through onResponse(context, error). init must run before sending, because the server time and
 * plan managers are created there.
 */
package com.yy.yyudbsec.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.yyudbsec.IContextGetter;
import com.yy.yyudbsec.protocol.pack.BaseError;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.IMarshallable;
import com.yy.yyudbsec.protocol.pack.Pack;
import com.yy.yyudbsec.protocol.pack.Unpack;
import com.yy.yyudbsec.utils.YLog;

public abstract class IProtoManager {
    public static final String TAG = "IProtoManager";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile IProtoManager instance = null;
    public static IProtoManager getInstance() {
        if(instance == null) {
            synchronized (IProtoManager.class) {
                if(instance == null) {
                    instance = new MobAgentProtoManager();
                }
            }
        }
        return instance;
    }
    
    protected IContextGetter mIContextGetter;
    protected ServerTimeManager mServerTimeManager;
    protected PlanManager mPlanManager;
    /**
     * Created with the object, unlike the other managers, which exist only after init.
     */
    protected ProtoDispatcher mProtoDispatcher = new ProtoDispatcher();

    /**
     * Must follow init, since the server time and plan managers are null before it.
     */
    public void destroy() {
        mProtoDispatcher.destroy();
        mServerTimeManager.destroy();
        mPlanManager.destroy();
    }

    public int init(IContextGetter context) {
        mIContextGetter = context;
        mServerTimeManager = new ServerTimeManager(context.getContext());
        mPlanManager = new PlanManager();
        return 0;
    }

    public final void sendReq(BaseReq req, OnResponseListener listener) {
        // A null request yields "" here and is then logged and dropped in preSendReq.
        String dstMod = (req == null) ? "" : req.getDstMod();
        sendReq(dstMod, req, listener);
    }

    public final void sendReq(final String serviceName, final BaseReq req) {
        sendReq(serviceName, req, null);
    }

    /**
     * All public overloads end here; subclasses may override this to change the send path.
     */
    public void sendReq(final String serviceName, final BaseReq req, final OnResponseListener listener) {
        preSendReq(serviceName, req, listener);
    }

    private void preSendReq(final String serviceName, final BaseReq req, final OnResponseListener listener) {
        if (req == null) {
            YLog.error(TAG, "preSendReq：Falied null!~");
            return;
        }
        // The dispatcher's context is written back onto the request, so cancel, timeout removal
        // and error dispatch all look it up by the same key.
        String context = mProtoDispatcher.makeupContext(req.getContext());
        req.setContext(context);

        // Registered before the network checks, so the immediate error below can still reach this
        // request's listener.
        mProtoDispatcher.addReq(req, listener);

        // 没有网络
        if (!isNetworkAvailable()) {
            onResponse(context, BaseError.NetWork_Unavailable);
            return;
        }
        else if (isNetworkAvailable() && !isAvailable()) {
            // 有网络，但协议不可用.
            mPlanManager.addReSendPlan(serviceName, req, listener); // 把请求已到重发队列中
            return;
        }
        continueSendReq(serviceName, req, listener);
    }

    void continueSendReq(final String serviceName, final BaseReq req, final OnResponseListener listener) {
        Pack pack = new Pack(100);

        YYProtoWrapper.writeToPack(pack, req, req.getUri());
        // The service name is encoded with the platform's default charset and passed as the
        // business type.
        int result = sendReq(serviceName.getBytes(), pack.data());
        // The subclass's NotReady code is reported on its own; any other negative result becomes
        // ProtoMgr_Error.
        if (result == BaseError.ProtoMgr_NotReady.getCode()) {
            onResponse(req.getContext(), BaseError.ProtoMgr_NotReady);
            return;
        }
        else if (result < 0) {
            onResponse(req.getContext(), BaseError.ProtoMgr_Error);
            return;
        }
        // Timeout tracking starts only after a successful send.
        mPlanManager.addTimeoutPlan(serviceName, req, listener);// 添加到等待回包队列
        YLog.debug(TAG, "SendReq：%s", req.toString());
    }

    /**
     * Results are read as: the ProtoMgr_NotReady code, a negative error, or success otherwise.
     */
    protected abstract int sendReq(byte[] busiType, byte[] data);

    public boolean cancelReq(String context) {
        return mProtoDispatcher.cancel(context);
    }

    final void onSyncServerTime(long nomalServerTime) {
        mServerTimeManager.syncServerSecTime(nomalServerTime);
    }

    /**
     * Server seconds times 1000 give milliseconds, for example 1700 becomes 1700000; with no
     * manager, or any negative result, the device clock is used.
     */
    public final long getServerTime() {
        long serverTime;
        if(mServerTimeManager == null) {
            serverTime = -2;
        } else {
            serverTime = mServerTimeManager.getServerSecTime() * 1000;
        }
        return serverTime >= 0 ? serverTime : System.currentTimeMillis();
    }

    /**
     * Only BaseRes messages are dispatched; the timeout plan is removed first so a later tick
     * won't also report this request as timed out.
     */
    final void onResponse(byte[] data) {
        Unpack unpack = new Unpack(data);

        IMarshallable msg = YYProtoWrapper.readFromPack(unpack);
        YLog.debug(TAG, "onResponse：%s", msg == null ? "null" : msg.toString());
        if (msg instanceof BaseRes) {
            BaseRes res = (BaseRes) msg;
            mPlanManager.removeTimeoutPlan(res.getContext());
            mProtoDispatcher.dispatch(res);

        }
        else {
            YLog.error(TAG, "onResponse Unsupported response %s", msg == null ? "" : msg.toString());
        }
    }

    void onResponse(final String context, final BaseError error) {
        mProtoDispatcher.dispatch(context, error.getCode(), error.getDesc());
    }

    final void onConnectionChanged(boolean connected) {
        mPlanManager.onConnectionChanged(connected);
    }

    /** 设置请求超时时间(单位：秒) */
    public void setTimeout(int var) {
        mPlanManager.setTimeout(var);
    }

    public int getTimeout() {
        return mPlanManager.getTimeout();
    }

    /**
     * True if any network reports CONNECTED; any exception, or a missing service, gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) mIContextGetter.getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
                for (NetworkInfo info : networkInfos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public abstract void setDebugMode(String ip, String port);

    public abstract String getDebugInfo();

    public abstract String getLibName();

    public abstract String getLibVersion();

    public abstract boolean isAvailable();

    public void addGlobalListener(OnGlobalResponseListener listener){
        mProtoDispatcher.addGlobalListener(listener);
    }
    
    public void removeGlobalListener(OnGlobalResponseListener listener){
        mProtoDispatcher.removeGlobalListener(listener);
    }
}
