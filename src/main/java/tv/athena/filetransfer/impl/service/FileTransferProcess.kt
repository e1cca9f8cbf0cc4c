/*
 * An Android Service that receives file-transfer commands through a Messenger binder and sends a
 * heartbeat back to its client. Commands arrive on IncomingHandler and go to the
 * ServiceMessageManager that onCreate builds. The manager's serviceMessenger also carries the
 * heartbeat. acquireCpuWakeLock and releaseCpuWakeLock share a counter, so a partial wake lock and
 * foreground mode follow the first acquire and the last release. onDestroy cancels the heartbeat
 * timer that onCreate starts.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import java.util.Timer
import java.util.TimerTask
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.util.ServiceForegroundHelper
import tv.athena.filetransfer.impl.util.ServiceMessageManager
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

class FileTransferProcess : Service(), IFileTransferProcessCallback {

    companion object {
        private const val TAG = "FileTransmissionService"
    }

    // 是否需要常驻，即开启前台Service
    private var mNeedSetServiceForeground = true
    private var serviceMessageManager: ServiceMessageManager? = null
    private var mCpuWakeLock: PowerManager.WakeLock? = null

    // 当前的置前Service引用
    private var mForegroundHelper: ServiceForegroundHelper? = null
    // WakeLock的获得引用
    private var mWakeLockCount = 0

    /**
     * onBind returns this binder, and every command a client sends lands in IncomingHandler.
     */
    private val mMessenger: Messenger = Messenger(IncomingHandler())

    // 心跳定时器
    private var mHeartTimer: Timer? = null

    private fun initManager() {
        serviceMessageManager = ServiceMessageManager(this)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The wake lock is only created here; the counted calls below acquire and release it.
        mCpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.javaClass.canonicalName)
    }

    /**
     * 是否需要提升为置前后台进程
     * 置前后台进程意味着即便当前App在后台，也不会有进程被杀的风险，同时在状态栏会有个通知提醒（依附于Service）
     */
    private fun setServiceForeground(start: Boolean) {
        // The helper is made once and reused, so stopping does nothing until a start has created
        // it.
        if (start) {
            if (mForegroundHelper == null) {
                mForegroundHelper = ServiceForegroundHelper(this)
            }
            mForegroundHelper?.startForeground(ForegroundAssistService::class.java)
        } else {
            mForegroundHelper?.stopForeground()
        }
    }

    override fun acquireCpuWakeLock() {
        // The counter goes up before the check, so only the move from 0 to 1 takes the lock. After
        // three acquires the count is 3 but acquire ran once. The lock expires after 1,800,000 ms
        // even if no release comes.
        mWakeLockCount++
        try {
            if (mWakeLockCount == 1) {
                val lockTimeInMs = 1000 * 60 * 30L // 30分钟锁定时间
                mCpuWakeLock?.acquire(lockTimeInMs)
                setServiceForeground(true)
            }
        } catch (e: Throwable) {
            KLog.e(TAG, "error ignore ${e.message}")
        }
    }

    override fun releaseCpuWakeLock() {
        // Only the drop to 0 releases the lock and leaves foreground. If that throws, the count
        // stays changed and the error is only logged.
        mWakeLockCount--
        try {
            if (mWakeLockCount == 0) {
                mCpuWakeLock?.release()
                setServiceForeground(false)
            }
        } catch (e: Throwable) {
            KLog.e(TAG, "error ignore ${e.message}")
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        KLog.i(TAG, "service bind:$intent")
        return mMessenger.binder
    }

    @SuppressLint("HandlerLeak")
    private inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            KLog.i(TAG, "收到文件传输命令")
            serviceMessageManager?.handleMessage(msg)
        }
    }

    override fun onCreate() {
        KLog.i(TAG, "FileTransmissionService onCreate")
        initManager()
        if (mNeedSetServiceForeground) {
            mNeedSetServiceForeground = false
            setServiceForeground(true)
        }
        Axis.getService(ILogService::class.java)?.config()?.apply()
        // This drops the foreground state set just above and removes its notification.
        stopForeground(true)

        // 定时向客户端发送心跳
        mHeartTimer = Timer()
        // Runs on the Timer thread with no delay, then every 2000 ms. A failed send is logged and
        // the timer keeps going.
        mHeartTimer?.schedule(object : TimerTask() {
            override fun run() {
                val data = Bundle()
                data.putInt("bundle_respond3", MessageDef.HEART)
                val message = Message.obtain()
                message.data = data
                try {
                    serviceMessageManager?.serviceMessenger?.send(message)
                } catch (e: Exception) {
                    KLog.w(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${e.message}")
                }
            }
        }, 0, 2000)
    }

    override fun onDestroy() {
        // The timer is cancelled first so its thread stops sending once the service is destroyed.
        mHeartTimer?.cancel()
        mHeartTimer = null
        super.onDestroy()
    }

}
