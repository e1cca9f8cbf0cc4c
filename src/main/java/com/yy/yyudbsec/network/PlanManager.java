/*
 * Holds two queues of pending work: timeout plans for requests already sent, and resend plans held
 * until the protocol is ready. A TickerThread started in the constructor calls onTick, which
 * expires plans from the head of each queue once they are older than the timeout and reports
 * TimeOut through the IProtoManager singleton. When onConnectionChanged(true) arrives, the resend
 * queue is drained through continueSendReq; a successful resend becomes a new timeout plan with a
 * fresh start time. The queues are shared between the ticker thread and callers, so each
 * check-and-remove step locks on the queue itself.
 */
package com.yy.yyudbsec.network;

import com.yy.yyudbsec.protocol.pack.BaseError;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.utils.YLog;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class PlanManager implements TickerThread.OnTickListener {
    private static final int DEFAULT_TIME_OUT = 30;
    /**
     * startTime is set when the plan is created, that is when it is queued, and is never
     * refreshed.
     */
    private static class Plan {
        String serviceName;
        BaseReq req;
        OnResponseListener listener;
        long startTime = System.currentTimeMillis();
    }

    /**
     * In seconds; onTick multiplies by 1000, so 30 means 30000 ms.
     */
    private int mTimeOut = DEFAULT_TIME_OUT;
    private TickerThread mTickerThread = null;

    private final Queue<Plan> mTimeoutPlanQueue = new ConcurrentLinkedQueue<Plan>();
    
    private final Queue<Plan> mResendPlanQueue = new ConcurrentLinkedQueue<Plan>();
    
    PlanManager() {
        // Each PlanManager owns a running ticker thread until destroy stops it.
        mTickerThread = new TickerThread();
        mTickerThread.setOnTickListener(this);
        mTickerThread.start();
    }

    void destroy() {
        mTickerThread.stopTicker();
    }

    /** 设置请求超时时间(单位：秒) */
    void setTimeout(int var) {
        mTimeOut = var;
    }

    int getTimeout() {
        return mTimeOut;
    }

    void addTimeoutPlan(String serviceName, BaseReq req, OnResponseListener listener) {
        Plan plan = new Plan();
        plan.serviceName = serviceName;
        plan.req = req;
        plan.listener = listener;
        boolean success = false;
        synchronized (mTimeoutPlanQueue) {
            success = mTimeoutPlanQueue.offer(plan);
        }
        if (!success) {
            YLog.error(IProtoManager.TAG, "timeout queue is full");
            IProtoManager.getInstance().onResponse(req.getContext(), BaseError.ProtoMgr_Error);
        }
    }

    void addReSendPlan(String serviceName, BaseReq req, OnResponseListener listener) {
        Plan plan = new Plan();
        plan.serviceName = serviceName;
        plan.req = req;
        plan.listener = listener;
        boolean success = false;
        synchronized (mResendPlanQueue) {
            success = mResendPlanQueue.offer(plan);
        }
        if (!success) {
            YLog.error(IProtoManager.TAG, "resend queue is full");
            IProtoManager.getInstance().onResponse(req.getContext(), BaseError.ProtoMgr_Error);
        }
    }
    
    /**
     * Removes only the first plan whose request context matches; a null context does nothing.
     */
    void removeTimeoutPlan(String context) {
        if (context == null) {
            return;
        }

        synchronized (mTimeoutPlanQueue) {
            Iterator<Plan> itr = mTimeoutPlanQueue.iterator();
            while (itr.hasNext()) {
                Plan hlr = itr.next();
                if (hlr != null && hlr.req != null && context.equals(hlr.req.getContext())) {
                    itr.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void onTick() {
        if (mTimeoutPlanQueue.isEmpty() && mResendPlanQueue.isEmpty()) {
            return;
        }

        // 检查等待回包队列
        while (true) {
        	//检查超时
        	Plan plan = null; 
            synchronized (mTimeoutPlanQueue) {
                plan = mTimeoutPlanQueue.peek();
                // Only the head is checked, which relies on plans being queued in start-time
                // order: with a 30 s timeout, a head queued 31000 ms ago is removed and reported,
                // while one queued 29000 ms ago ends the loop.
                if (plan == null || System.currentTimeMillis() - plan.startTime < getTimeout() * 1000) {
                    break;
                }
                mTimeoutPlanQueue.poll();
            }
            // Logging and dispatch happen outside the lock, so listener code does not run while
            // the queue is held.
            YLog.error(IProtoManager.TAG, "Timeout(%d)：%s", mTimeoutPlanQueue.size(), plan.req == null ? "null" : plan.req.toString());
            IProtoManager.getInstance().onResponse(plan.req.getContext(), BaseError.TimeOut);
        }
        

        // 检查待重发队列
        while (true) {
            Plan plan = null; 
            synchronized (mResendPlanQueue) {
                plan = mResendPlanQueue.peek();
                // Parked requests expire on the same timeout as sent ones, even if they were never
                // sent.
                if (plan == null || System.currentTimeMillis() - plan.startTime < getTimeout() * 1000) {
                    break;
                }
                mResendPlanQueue.poll();
            }
            YLog.error(IProtoManager.TAG, "resendTimeOut(%d)：%s", mResendPlanQueue.size(), plan.req == null ? "null" : plan.req.toString());
            IProtoManager.getInstance().onResponse(plan.req.getContext(), BaseError.TimeOut);
        }
    }

    // 恢复网络连接状态，继续执行发送为完成请求
    void onConnectionChanged(boolean connected) {
        if (!connected) {
            return;
        }
        // 检查待重发队列
        while (!mResendPlanQueue.isEmpty()) {
            synchronized (mResendPlanQueue) {
                Plan plan = mResendPlanQueue.poll(); // 已出队，后续可能断网
                if (plan == null) {
                    break;
                }
                YLog.error(IProtoManager.TAG, "Do Resend(%d)：%s", mResendPlanQueue.size(), plan.req == null ? "null" : plan.req.toString());
                IProtoManager.getInstance().continueSendReq(plan.serviceName, plan.req, plan.listener);
            }
        }
    }
}
