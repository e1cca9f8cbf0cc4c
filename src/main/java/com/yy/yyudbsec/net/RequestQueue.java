/*
 * Holds two FIFO queues: requests already sent and waiting for a reply, and requests held back
 * until direct mode. A TickThread started in the constructor calls onTick, which expires entries
 * older than timeoutSeconds from the head of each queue and reports TimeOut through ProtoManager.
 * Entries are appended in enqueueTime order, so a scan can stop at the first entry that is still
 * fresh.
 */
package com.yy.yyudbsec.net;

import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.ProtoError;
import com.yy.yyudbsec.utils.LogUtils2;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class RequestQueue implements TickThread.TickListener {
    /**
     * The same 30-second limit applies to both queues.
     */
    private int timeoutSeconds = 30;    // 默认超时时长
    private TickThread timer = null;
    private static class QueuedRequest {
        /**
         * Holds the service short name used for sending; the tracking id is the request's account.
         */
        String requestId;
        BaseReq request;
        ResultCallback callback;
        /**
         * Stamped when the entry is created, which is when it is enqueued.
         */
        long enqueueTime = System.currentTimeMillis();
    }

    private final Queue<QueuedRequest> timeoutQueue = new ConcurrentLinkedQueue<QueuedRequest>();
    private final Queue<QueuedRequest> resendQueue = new ConcurrentLinkedQueue<QueuedRequest>();

    RequestQueue() {
        // The tick thread runs from construction until stopTimer().
        timer = new TickThread();
        timer.setListener(this);
        timer.start();
    }

    void stopTimer(){
        timer.stopTicking();
    }

    void removeRequest(String requestId) {
        //因为操作会影响iterator，这里不能先remove(queuedreq)， 所以通过take过来之后直接remove
        if (requestId == null) {
            return;
        }
        synchronized (timeoutQueue) {
            Iterator<QueuedRequest> iterator = timeoutQueue.iterator();
            QueuedRequest queuedreq;
            while (iterator.hasNext()) {
                queuedreq = iterator.next();
                if (queuedreq != null
                        && queuedreq.request != null
                        && requestId.equals(queuedreq.request.getAccount())) {
                    iterator.remove();
                    return;
                }

            }
        }
    }

    void enqueueForResend(String shortName, BaseReq request, ResultCallback callback) {
        QueuedRequest queuedReq = new QueuedRequest();
        queuedReq.requestId = shortName;
        queuedReq.request = request;
        queuedReq.callback = callback;
        boolean ok;
        synchronized (resendQueue) {
            ok = resendQueue.offer(queuedReq);
        }

        if (!ok) {
            LogUtils2.error("IProtoManager", "resend queue is full");
            ProtoManager.getInstance().notifyError(request.getAccount(), ProtoError.ProtoMgr_Error);
        }
    }

    // resend queue 全部重发一次，当切换到直连模式时调用
    void resendAll(boolean directMode) {
        // false is a no-op. true drains the queue in FIFO order, and sendToNetwork moves each
        // entry into the timeout queue with a fresh enqueueTime.
        if (!directMode) {
            return;
        }
        while (!resendQueue.isEmpty()) {
            QueuedRequest queuedReq = null;
            synchronized (resendQueue) {
                // Polling and sending under the lock blocks enqueueForResend and onTick's resend
                // scan until each send returns.
                queuedReq = resendQueue.poll();
                if (queuedReq == null) {
                    break;
                }
                LogUtils2.warnFormat("IProtoManager", "Do Resend(%d)：%s",resendQueue.size(), queuedReq.request == null ? "null" : queuedReq.request.toString());
                ProtoManager.getInstance().sendToNetwork(queuedReq.requestId, queuedReq.request, queuedReq.callback);
            }
        }
    }

    int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    void enqueueForTimeout(String shortName, BaseReq request, ResultCallback callback) {
        QueuedRequest queuedReq = new QueuedRequest();
        queuedReq.requestId = shortName;
        queuedReq.request = request;
        queuedReq.callback = callback;
        boolean ok;
        synchronized (timeoutQueue) {
            ok = timeoutQueue.offer(queuedReq);
        }

        if (!ok) {
            LogUtils2.error("IProtoManager", "timeout queue is full");
            ProtoManager.getInstance().notifyError(request.getAccount(), ProtoError.ProtoMgr_Error);
        }
    }



    @Override
    public void onTick() {

        // This quick check skips all locking on idle ticks.
        if(!timeoutQueue.isEmpty() || !resendQueue.isEmpty()){

            QueuedRequest head = null;
            while(true){
                synchronized (timeoutQueue) {
                    head = timeoutQueue.peek();
                    if (head == null) {
                        break;
                    }else if (System.currentTimeMillis() - head.enqueueTime >= getTimeoutSeconds()*1000) {
                        timeoutQueue.poll();
                    }else{
                        break;
                    }

                }
                // Logging and the error notice run after the lock is released, so callbacks never
                // hold up the queue.
                LogUtils2.warnFormat("IProtoManager", "Timeout(%d)：%s", timeoutQueue.size(),head.request == null ? "null" : head.request.toString());
                ProtoManager.getInstance().notifyError(head.request.getAccount(), ProtoError.TimeOut);
            }

            while(true){
                synchronized (resendQueue) {
                    head = resendQueue.peek();
                    // Requests that are never switched to direct mode expire by the same rule and
                    // are reported as TimeOut.
                    if (head == null || System.currentTimeMillis() - head.enqueueTime < getTimeoutSeconds()*1000) {
                        break;
                    }
                    resendQueue.poll();
                }
                LogUtils2.warnFormat("IProtoManager", "resendTimeOut(%d)：%s", resendQueue.size(),head.request == null ? "null" : head.request.toString());
                ProtoManager.getInstance().notifyError(head.request.getAccount(), ProtoError.TimeOut);
            }
        }

    }
}
