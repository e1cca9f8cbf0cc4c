/*
 * Coordinates log-flush requests for feedback uploads inside one process through the singleton
 * INSTANCE. init registers a FeedbackEventBroadcastreceiver for the three flush actions, and
 * sendNewLogUploadFeedback replaces the shared currentLogFlushTask with a new LogFlushTask and
 * starts it. The receiver later reads currentLogFlushTask and forwards only broadcasts whose task
 * id matches it, so once the task is replaced, replies meant for the old one are ignored.
 */
package tv.athena.feedback.hide;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import tv.athena.feedback.api.FeedbackData;
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver;
import tv.athena.feedback.hide.logflush.LogFlushTask;
import tv.athena.klog.api.KLog;

public final class FeedbackImpl {
    public static final FeedbackImpl INSTANCE;
    private static String TAG = "feedback_FeedbackImpl";
    public static boolean supportMultiProcessLog;
    /**
     * Shared with FeedbackEventBroadcastreceiver, which compares incoming task ids against it;
     * setting a new task here replaces the previous one, and this class does not stop the old
     * task.
     */
    public static LogFlushTask currentLogFlushTask;

    private FeedbackImpl() {

    }

    public final LogFlushTask getCurrentLogFlushTask() {
        return currentLogFlushTask;
    }

    public final boolean getSupportMultiProcessLog() {
        return supportMultiProcessLog;
    }

    public final String getTAG() {
        return TAG;
    }

    public final void init(Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        // The flag also acts as a once-only guard, so a second init call skips registration and
        // the process keeps a single receiver; clearing it with setSupportMultiProcessLog(false)
        // would let the next init register another receiver.
        if (!supportMultiProcessLog) {
            supportMultiProcessLog = true;
            registerReceiver(application);
        }
    }

    private final void registerReceiver(Application application) {
        IntentFilter intf = new IntentFilter();
        intf.addAction(FeedbackEventBroadcastreceiver.Companion.getFEEDBACK_START_FLUSH_LOG_ACTION());
        intf.addAction(FeedbackEventBroadcastreceiver.Companion.getFEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION());
        intf.addAction(FeedbackEventBroadcastreceiver.Companion.getFEEDBACK_END_FLUSH_LOG_ACTION());

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33){
            application.registerReceiver(new FeedbackEventBroadcastreceiver(), intf, Context.RECEIVER_NOT_EXPORTED);
        }else {
            application.registerReceiver(new FeedbackEventBroadcastreceiver(), intf);
        }
    }

    public final void sendNewLogUploadFeedback(FeedbackData feedbackData) {
        Intrinsics.checkParameterIsNotNull(feedbackData, "feedbackData");
        // The previous task is only logged as abandoned, with its id in the message.
        if (currentLogFlushTask != null) {
            String str = currentLogFlushTask.getTAG();
            StringBuilder sb = new StringBuilder();
            sb.append("currentLogFlushTask id ");
            LogFlushTask logFlushTask2 = currentLogFlushTask;
            sb.append(logFlushTask2 != null ? Integer.valueOf(logFlushTask2.getId()) : null);
            sb.append(" is abandoned");
            KLog.d(str, sb.toString());
        }
        currentLogFlushTask = new LogFlushTask(feedbackData);
        LogFlushTask logFlushTask = currentLogFlushTask;
        if (logFlushTask != null) {
            logFlushTask.excute();
        }
    }

    public final void setCurrentLogFlushTask(LogFlushTask logFlushTask) {
        currentLogFlushTask = logFlushTask;
    }

    public final void setSupportMultiProcessLog(boolean supportMultiProcessLog) {
        FeedbackImpl.supportMultiProcessLog = supportMultiProcessLog;
    }

    static {
        FeedbackImpl feedbackImpl = new FeedbackImpl();
        INSTANCE = feedbackImpl;
        TAG = "feedback_FeedbackImpl";
    }
}
