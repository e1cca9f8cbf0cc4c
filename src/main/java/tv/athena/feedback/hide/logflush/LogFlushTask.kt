package tv.athena.feedback.hide.logflush

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask

class LogFlushTask(internal var feedbackData: FeedbackData) {

    /**
     * Carried in the flush broadcast as EXTRA_FLUSH_TASK_ID. startUpload compares it with the
     * current task's id.
     */
    val id = this.hashCode()

    val TAG = "feedback_LogFlushTask"

    val processNameList = LinkedList<String>()

    val mainHandler = Handler(Looper.getMainLooper())

    val myProcessName = ProcessUtils.currentProcessName()

    val DELAY_TIME = 500L

    var hasForceUpload = false

    val DELAY_FORCE_TIME = 3000L

    val tryStartUploadRunnable = object : Runnable {
        override fun run() {
            // Rechecks the list because a process may have started flushing during the delay. It
            // skips the upload when the forced upload has already run, and schedules the forced
            // fallback again while a process is still pending.
            if (processNameList.size == 0 && !hasForceUpload) {
                startUpload()
            } else if (!hasForceUpload) {
                mainHandler.postDelayed(forceStartUploadRunnable, DELAY_FORCE_TIME)
            }
        }
    }

    // Fallback: upload even if not every process has reported its flush in time
    val forceStartUploadRunnable = object : Runnable {
        override fun run() {
            KLog.w(TAG, "forceStartUploadRunnable")
            hasForceUpload = true
            startUpload()
        }
    }

    private fun sendStartFlushAction(context: Context) {
        val flushIntent =
            Intent(FeedbackEventBroadcastreceiver.FEEDBACK_START_FLUSH_LOG_ACTION)
        flushIntent.putExtra(
            FeedbackEventBroadcastreceiver.EXTRA_SEND_PROCESS,
            myProcessName
        )
        flushIntent.putExtra(
            FeedbackEventBroadcastreceiver.EXTRA_ORIGIN_PROCESS,
            myProcessName
        )
        flushIntent.putExtra(
            FeedbackEventBroadcastreceiver.EXTRA_FLUSH_TASK_ID,
            id
        )
        context.sendBroadcast(flushIntent)
    }

    private fun startUpload() {
        FeedbackImpl.currentLogFlushTask?.let { currentLogFlushTask ->
            KLog.i(TAG, "准备执行打包上传逻辑 this.id: ${id} it.id: ${currentLogFlushTask.id}")
            // Only the task still registered as current uploads. Clearing it afterwards turns a
            // later call from the other runnable into a no-op, so the upload happens once.
            if (id == currentLogFlushTask.id) {
                KLog.i(TAG, "开始执行打包上传逻辑")
                val uploadTask = LogUploadTask(feedbackData)

                uploadTask.excute()
                FeedbackImpl.currentLogFlushTask = null
            }
        }
    }

    private fun tryStartUpload() {
        if (processNameList.size == 0) {
            // Once no process is pending, the forced fallback is cancelled and the upload waits
            // DELAY_TIME (500 ms). Each new report restarts that wait. The delayed check posts the
            // forced fallback again if a process is pending by then.
            mainHandler.removeCallbacks(tryStartUploadRunnable)
            mainHandler.removeCallbacks(forceStartUploadRunnable)
            mainHandler.postDelayed(tryStartUploadRunnable, DELAY_TIME)
        }
    }

    fun excute() {
        if (FeedbackImpl.supportMultiProcessLog) {
            // Posted before the broadcast. It uploads after 3000 ms even if some process never
            // reports its end.
            mainHandler.postDelayed(forceStartUploadRunnable, DELAY_FORCE_TIME)
            sendStartFlushAction(RuntimeInfo.getSAppContext())
        }
        CoroutinesTask { it: CoroutineScope ->
            KLog.w(TAG, "反馈前的最后一条日志")
            val logService = Axis.getService(ILogService::class.java)
            logService?.flushBlocking(1000)
            KLog.w(TAG, "flushBlocking 完成")
        }.runOn(Dispatchers.IO).onResponse {
            KLog.w(TAG, "supportMultiProcessLog ${FeedbackImpl.supportMultiProcessLog}")
            if (!FeedbackImpl.supportMultiProcessLog) {
                startUpload()
            } else {
                // This process reports its own end like any other. That may start the upload when
                // no other process is pending.
                onProcessEndFlush(myProcessName)
            }
        }.run()

    }

    fun onProcessEndFlush(processName: String?) {
        // Removing a name that was never added, or null, leaves the list unchanged.
        processNameList.remove(processName)
        tryStartUpload()
    }

    fun onProcessStartFlush(processName: String) {
        processNameList.add(processName)
    }

}
