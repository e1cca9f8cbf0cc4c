/*
 * Runs a broadcast handshake between processes of the same app so that each one flushes its log
 * for an upload. When a start-flush broadcast arrives from another process, the receiver replies
 * with a response-start broadcast, flushes the log service on the IO dispatcher, and then
 * broadcasts end-flush whether the flush succeeds or fails. Replies and end notices carry the task
 * id and the replying process name. In the process whose FeedbackImpl.currentLogFlushTask has that
 * id, they are passed to the task's onProcessStartFlush and onProcessEndFlush. Action names and
 * extra keys are static strings that FeedbackImpl also reads through Companion to build its intent
 * filter.
 */
package tv.athena.feedback.hide.logflush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.Unit;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import tv.athena.core.axis.Axis;
import tv.athena.feedback.hide.FeedbackImpl;
import tv.athena.klog.api.ILogService;
import tv.athena.klog.api.KLog;
import tv.athena.util.ProcessUtils;
import tv.athena.util.taskexecutor.CoroutinesTask;

public final class FeedbackEventBroadcastreceiver extends BroadcastReceiver {
    public static final Companion Companion;
    /**
     * In the broadcasts built here, EXTRA_SEND_PROCESS holds the broadcasting process name,
     * EXTRA_ORIGIN_PROCESS names the process whose start broadcast is being answered, and
     * EXTRA_FLUSH_TASK_ID echoes the requester's task id.
     */
    public static String EXTRA_FLUSH_TASK_ID;
    public static String EXTRA_ORIGIN_PROCESS;
    public static String EXTRA_SEND_PROCESS;
    public static String FEEDBACK_END_FLUSH_LOG_ACTION;
    public static String FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION;
    public static String FEEDBACK_START_FLUSH_LOG_ACTION;
    private final String TAG = "feedback_FeedbackEventBroadcastreceiver";

    public final String getTAG() {
        return this.TAG;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        KLog.d(this.TAG, "onReceive action " + intent + ".action");
        KLog.d(this.TAG, "getMyProcessName " + ProcessUtils.currentProcessName() + " EXTRA_SEND_PROCESS " + intent.getStringExtra(EXTRA_SEND_PROCESS));
        // Broadcasts this process sent itself are skipped; the others are handled when the sender is
        // a process of the same app (the name before ':' is the same).
        if (intent.getStringExtra(EXTRA_SEND_PROCESS) != null && !Intrinsics.areEqual((Object) ProcessUtils.currentProcessName(), (Object) intent.getStringExtra(EXTRA_SEND_PROCESS))) {
            // A sender name without ':' splits into a single part, so get(0) is the whole name.
            List originParts = StringsKt.split(String.valueOf(intent.getStringExtra(EXTRA_SEND_PROCESS)), new char[]{':'}, false, 0);
            String myProcessName = ProcessUtils.currentProcessName();
            // A null current process name throws a NullPointerException here instead of being
            // compared.
            if (myProcessName == null) {
                Intrinsics.throwNpe();
            }
            // For example, a sender "com.app:push" and this process "com.app" both yield
            // "com.app", so the broadcast is handled; a sender "com.other" is dropped without any
            // reply.
            if (Intrinsics.areEqual(originParts.get(0), (Object) StringsKt.split(myProcessName, new char[]{':'}, false, 0).get(0))) {
                String action = intent.getAction();
                if (Intrinsics.areEqual((Object) action, (Object) FEEDBACK_START_FLUSH_LOG_ACTION)) {
                    onReceiveStartFlush(context, intent);
                    return;
                } else if (Intrinsics.areEqual((Object) action, (Object) FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)) {
                    onReceiveResponseStartFlush(context, intent);
                    return;
                } else if (Intrinsics.areEqual((Object) action, (Object) FEEDBACK_END_FLUSH_LOG_ACTION)) {
                    onReceiveEndFlush(context, intent);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    private final void onReceiveStartFlush(Context context, Intent intent) {
        // The reply goes out before the flush starts, so the requester receives the response-start
        // before the matching end-flush.
        sendResponseStartFlush(context, intent);
        // Both the error callback and the response callback send end-flush, so an end notice
        // follows whether the flush fails or succeeds; the callbacks also run on the IO
        // dispatcher.
        new CoroutinesTask<>((Function1) FeedbackEventBroadcastreceiver$onReceiveStartFlush$1.INSTANCE)
                .runOn(Dispatchers.getIO()).resultOn(Dispatchers.getIO())
                .onError((Function1) new FeedbackEventBroadcastreceiver$onReceiveStartFlush$2(this, context, intent))
                .onResponse((Function1) new FeedbackEventBroadcastreceiver$onReceiveStartFlush$3(this, context, intent)).run();
    }

    private final void onReceiveResponseStartFlush(Context context, Intent intent) {
        String stringExtra;
        KLog.d(this.TAG, "onReceiveResponseStartFlush");
        LogFlushTask currentLogFlushTask = FeedbackImpl.INSTANCE.getCurrentLogFlushTask();
        // The reply is accepted only for the current task. A missing id extra reads as 0, and a
        // different id, no current task or a missing sender name causes the reply to be ignored.
        if (currentLogFlushTask != null && currentLogFlushTask.getId() == intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0) && (stringExtra = intent.getStringExtra(EXTRA_SEND_PROCESS)) != null) {
            Intrinsics.checkExpressionValueIsNotNull((Object) stringExtra, "");
            currentLogFlushTask.onProcessStartFlush(stringExtra);
        }
    }

    private final void onReceiveEndFlush(Context context, Intent intent) {
        KLog.d(this.TAG, "onReceiveEndFlush");
        LogFlushTask currentLogFlushTask = FeedbackImpl.INSTANCE.getCurrentLogFlushTask();
        if (currentLogFlushTask != null) {
            // Uses the same id check as the response handler, but passes the sender name on even
            // when it is null.
            if (currentLogFlushTask.getId() == intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0)) {
                currentLogFlushTask.onProcessEndFlush(intent.getStringExtra(EXTRA_SEND_PROCESS));
            }
        }
    }

    private final void sendResponseStartFlush(Context context, Intent intent) {
        KLog.d(this.TAG, "sendResponseStartFlush");
        Intent intent2 = new Intent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION);
        // Restricting the intent to this package keeps the broadcast inside the app; onReceive
        // then filters it further by process-name prefix.
        intent2.setPackage(context.getPackageName());
        intent2.putExtra(EXTRA_SEND_PROCESS, ProcessUtils.currentProcessName());
        // The start sender becomes the origin, and the received task id is echoed (0 if it was
        // missing), so the requester can match the reply to its current task.
        intent2.putExtra(EXTRA_ORIGIN_PROCESS, intent.getStringExtra(EXTRA_SEND_PROCESS));
        intent2.putExtra(EXTRA_FLUSH_TASK_ID, intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0));
        context.sendBroadcast(intent2);
    }

    private final void sendEndFlush(Context context, Intent intent) {
        KLog.d(this.TAG, "sendEndFlush");
        Intent intent2 = new Intent(FEEDBACK_END_FLUSH_LOG_ACTION);
        intent2.setPackage(context.getPackageName());
        intent2.putExtra(EXTRA_SEND_PROCESS, ProcessUtils.currentProcessName());
        // Built the same way as the response-start intent; only the action differs.
        intent2.putExtra(EXTRA_ORIGIN_PROCESS, intent.getStringExtra(EXTRA_SEND_PROCESS));
        intent2.putExtra(EXTRA_FLUSH_TASK_ID, intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0));
        context.sendBroadcast(intent2);
    }

    /**
     * Accessors for the action and extra names, which FeedbackImpl uses to build its intent
     * filter.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getFEEDBACK_START_FLUSH_LOG_ACTION() {
            return FeedbackEventBroadcastreceiver.FEEDBACK_START_FLUSH_LOG_ACTION;
        }

        public final String getFEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION() {
            return FeedbackEventBroadcastreceiver.FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION;
        }

        public final String getFEEDBACK_END_FLUSH_LOG_ACTION() {
            return FeedbackEventBroadcastreceiver.FEEDBACK_END_FLUSH_LOG_ACTION;
        }

        public final String getEXTRA_FLUSH_TASK_ID() {
            return FeedbackEventBroadcastreceiver.EXTRA_FLUSH_TASK_ID;
        }

        public final String getEXTRA_SEND_PROCESS() {
            return FeedbackEventBroadcastreceiver.EXTRA_SEND_PROCESS;
        }

        public final String getEXTRA_ORIGIN_PROCESS() {
            return FeedbackEventBroadcastreceiver.EXTRA_ORIGIN_PROCESS;
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    // Flushes the log service of this process, waiting at most one second.
    static final class FeedbackEventBroadcastreceiver$onReceiveStartFlush$1 extends Lambda<Unit> implements Function1<CoroutineScope, Unit> {
        public static final FeedbackEventBroadcastreceiver$onReceiveStartFlush$1 INSTANCE = new FeedbackEventBroadcastreceiver$onReceiveStartFlush$1();

        FeedbackEventBroadcastreceiver$onReceiveStartFlush$1() {
            super(1);
        }

        @Override
        public final Unit invoke(CoroutineScope scope) {
            Intrinsics.checkParameterIsNotNull(scope, "");
            ILogService logService = (ILogService) Axis.Companion.getService(ILogService.class);
            // Returns null instead of Unit when no ILogService is registered, and nothing is
            // flushed in that case.
            if (logService != null) {
                logService.flushBlocking(1000L);
                return Unit.INSTANCE;
            }
            return null;
        }
    }

    // On a failed flush the end of the flush is still reported.
    static final class FeedbackEventBroadcastreceiver$onReceiveStartFlush$2 extends Lambda implements Function1 {
        private final FeedbackEventBroadcastreceiver receiver;
        private final Context context;
        private final Intent receiveIntent;

        FeedbackEventBroadcastreceiver$onReceiveStartFlush$2(FeedbackEventBroadcastreceiver receiver, Context context, Intent receiveIntent) {
            super(1);
            this.receiver = receiver;
            this.context = context;
            this.receiveIntent = receiveIntent;
        }

        @Override
        public Object invoke(Object value) {
            invoke((Throwable) value);
            return Unit.INSTANCE;
        }

        public final void invoke(Throwable throwable) {
            receiver.sendEndFlush(context, receiveIntent);
        }
    }

    // Reports the end of the flush once it has completed.
    static final class FeedbackEventBroadcastreceiver$onReceiveStartFlush$3 extends Lambda implements Function1 {
        private final FeedbackEventBroadcastreceiver receiver;
        private final Context context;
        private final Intent receiveIntent;

        FeedbackEventBroadcastreceiver$onReceiveStartFlush$3(FeedbackEventBroadcastreceiver receiver, Context context, Intent receiveIntent) {
            super(1);
            this.receiver = receiver;
            this.context = context;
            this.receiveIntent = receiveIntent;
        }

        @Override
        public Object invoke(Object value) {
            invoke((Unit) value);
            return Unit.INSTANCE;
        }

        public final void invoke(Unit result) {
            receiver.sendEndFlush(context, receiveIntent);
        }
    }

    static {
        // Each action name and extra key equals its field name; Companion is created last, after
        // the strings it exposes are set.
        EXTRA_FLUSH_TASK_ID = "EXTRA_FLUSH_TASK_ID";
        EXTRA_ORIGIN_PROCESS = "EXTRA_ORIGIN_PROCESS";
        EXTRA_SEND_PROCESS = "EXTRA_SEND_PROCESS";
        FEEDBACK_END_FLUSH_LOG_ACTION = "FEEDBACK_END_FLUSH_LOG_ACTION";
        FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION = "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION";
        FEEDBACK_START_FLUSH_LOG_ACTION = "FEEDBACK_START_FLUSH_LOG_ACTION";
        Companion = new Companion(null);
    }
}
