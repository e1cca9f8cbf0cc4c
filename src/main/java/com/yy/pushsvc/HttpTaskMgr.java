package com.yy.pushsvc;

import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP tasks the server hands down as messages of type 10000: the body is an https URL that is
 * posted this device's tag ("TOKEN-" + token). They wait until the device is on Wi-Fi.
 */
public class HttpTaskMgr {
    private static final HttpTaskMgr sInstance = new HttpTaskMgr();

    private final List<PushMessage> mTasks = new ArrayList<PushMessage>();
    private volatile String mTag = "";

    public static HttpTaskMgr instance() {
        return sInstance;
    }

    private HttpTaskMgr() {
    }

    public void setTag(String tag) {
        mTag = tag == null ? "" : tag;
    }

    public void addTask(PushMessage msg) {
        if (msg == null || msg.msgBody == null) {
            return;
        }
        synchronized (mTasks) {
            mTasks.add(msg);
        }
    }

    /** Runs every queued task once, on the pool. */
    public void handleTasks() {
        final List<PushMessage> tasks;
        synchronized (mTasks) {
            if (mTasks.isEmpty()) {
                return;
            }
            tasks = new ArrayList<PushMessage>(mTasks);
            mTasks.clear();
        }
        final String tag = mTag;
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                for (PushMessage task : tasks) {
                    String url = new String(task.msgBody).trim();
                    try {
                        PushHttpUtil.PushHttpResp resp = PushHttpUtil.post("HttpTaskMgr", url, tag, false);
                        PushLog.inst().log("HttpTaskMgr.handleTasks msgid=" + task.msgID + ", " + resp);
                    } catch (Throwable t) {
                        PushLog.inst().log("HttpTaskMgr.handleTasks msgid=" + task.msgID + " failed: " + t);
                    }
                }
            }
        });
    }
}
